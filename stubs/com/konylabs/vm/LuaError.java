// Stand-in for the app runtime that loads the plug-in: an error raised to the script.
package com.konylabs.vm;

public class LuaError extends RuntimeException {

    private final int code;

    public LuaError(int code, String name, String message) {
        super(name + ": " + message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
