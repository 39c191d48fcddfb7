// Stand-in for the app runtime that loads the plug-in: its application and logger.
package com.konylabs.android;

import android.util.Log;

public class KonyApplication {

    private static final Logger LOGGER = new Logger();

    public static Logger getKonyLoggerInstance() {
        return LOGGER;
    }

    /** The runtime's logger: levels 0, 1 and 2 are written as debug, info and warning lines. */
    public static class Logger {
        public void ь044C044C044C044Cь044Cь(int level, String tag, String message) {
            Log.println(Log.DEBUG + level, tag, message);
        }
    }
}
