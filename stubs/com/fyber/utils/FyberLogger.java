// Stand-in for Fyber's logger, which is not served: debug lines go to standard output.
package com.fyber.utils;

public final class FyberLogger {
    public static void d(String tag, String message) {
        System.out.println(tag + ": " + message);
    }
}
