package org.robovm.pods.android;

import android.content.Intent;

/**
 * Receives the activity events that the app passes on to AndroidConfig.
 */
public abstract class ActivityLifecycleListenerAdapter {
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
