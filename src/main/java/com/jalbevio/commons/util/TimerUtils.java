package com.jalbevio.commons.util;

import com.badlogic.gdx.utils.Timer;

public final class TimerUtils {
    /**
     * Runs {@code runnable} on the application's thread after {@code seconds}.
     */
    public static void schedule(final Runnable runnable, float seconds) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                runnable.run();
            }
        }, seconds);
    }
}
