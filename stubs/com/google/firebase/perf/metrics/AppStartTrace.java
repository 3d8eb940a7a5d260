// Stand-in for Firebase Performance's app start trace, which is not served. It keeps the last
// time reported for each activity and stage, in milliseconds since boot.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppStartTrace {
    private static final Map<String, Long> times = new ConcurrentHashMap<>();

    public static void setLauncherActivityOnCreateTime(String activity) {
        times.put(activity + "#onCreate", SystemClock.uptimeMillis());
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        times.put(activity + "#onStart", SystemClock.uptimeMillis());
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        times.put(activity + "#onResume", SystemClock.uptimeMillis());
    }

    /** The time reported for the activity's stage, such as "onCreate", or null. */
    public static Long getTime(String activity, String stage) {
        return times.get(activity + "#" + stage);
    }
}
