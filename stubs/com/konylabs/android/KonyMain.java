// Stand-in for the app runtime that loads the plug-in: its main activity.
package com.konylabs.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.konylabs.ffi.KonyActivityLifeCycleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest created activity and the application context in static fields for the getters,
 * clears the activity on destroy only while still current, and forwards activity results to
 * registered listeners.
 */
public class KonyMain extends Activity {

    /** False: a release build. */
    public static boolean DEBUG = false;

    private static KonyMain current;
    private static Context appContext;

    private final List<KonyActivityLifeCycleListener> listeners = new ArrayList<>();

    public static KonyMain getActivityContext() {
        return current;
    }

    public static KonyMain getActContext() {
        return current;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void registerActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        listeners.add(listener);
    }

    public void unregisterActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        appContext = getApplicationContext();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy, as a listener may unregister itself while it handles the result.
        for (KonyActivityLifeCycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
