// Stand-in for the app runtime that loads the plug-in: the base of a plug-in library.
package com.konylabs.libintf;

public abstract class JSLibrary {

    public abstract Object[] execute(String methodName, Object[] args);

    public abstract String getNameSpace();
}
