/*
 * Both methods look up KonyMain's current activity context at the moment of the call and register
 * or unregister the listener there. A register and a later unregister reach the same activity only
 * if the current activity has not changed between them.
 */
package app.lua.bridge;

import com.konylabs.android.KonyMain;
import com.konylabs.ffi.KonyActivityLifeCycleListener;

/**
 * Hands listeners to the runtime's current activity, which passes its activity results on to
 * them.
 */
final class ActivityListenerRegistry {

    static void registerListener(KonyActivityLifeCycleListener listener) {
        KonyMain.getActContext().registerActivityLifeCycleListener(listener);
    }

    static void unregisterListener(KonyActivityLifeCycleListener listener) {
        KonyMain.getActContext().unregisterActivityLifeCycleListener(listener);
    }
}
