// Stand-in for the app runtime that loads the plug-in: the base of activity listeners.
package com.konylabs.ffi;

import android.content.Intent;

public class KonyActivityLifeCycleListener {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
