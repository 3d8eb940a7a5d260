package org.robovm.pods.android;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the activity that the app hands in and passes its results on to the registered listeners.
 */
public final class AndroidConfig {
    private static Activity activity;
    private static final List<ActivityLifecycleListenerAdapter> listeners = new CopyOnWriteArrayList<>();

    /**
     * Called by the app's activity in its onCreate.
     */
    public static void setActivity(Activity activity) {
        AndroidConfig.activity = activity;
    }

    /**
     * The same activity serves every API, whatever class asks for it.
     */
    public static Activity getActivity(Class<?> api) {
        return activity;
    }

    public static void registerActivityLifecycleListener(ActivityLifecycleListenerAdapter listener) {
        listeners.add(listener);
    }

    /**
     * Called by the app's activity from its own onActivityResult.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (ActivityLifecycleListenerAdapter listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
