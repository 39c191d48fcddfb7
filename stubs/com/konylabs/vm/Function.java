// Stand-in for the app runtime that loads the plug-in: a script function it hands in.
package com.konylabs.vm;

public interface Function {

    /** Runs the script function with these arguments. */
    void executeAsync(Object[] args);
}
