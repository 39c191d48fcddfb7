// Stand-in for the app runtime that loads the plug-in: its value helpers.
package com.konylabs.api.util;

public class CommonUtil {

    /** The Java value of a script value read for a flag; script booleans are already Booleans. */
    public static Object ѡѡѡѡѡ0461ѡѡ(Object value) {
        return value;
    }
}
