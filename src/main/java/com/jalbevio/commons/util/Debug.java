/*
 * Logs "tag: message" lines to standard output or standard error, and exposes the testBilling flag
 * from CommonsConfig.
 */
package com.jalbevio.commons.util;

import com.jalbevio.commons.CommonsConfig;

public final class Debug {
    public static void log(String tag, String message) {
        System.out.println(tag + ": " + message);
    }

    public static void err(String tag, String message) {
        System.err.println(tag + ": " + message);
    }

    /**
     * Whether purchases are made against the store's test environment.
     */
    public static boolean shouldTestBilling() {
        // Read from the CommonsConfig singleton, so the value is fixed once the config has loaded.
        return CommonsConfig.getInstance().testBilling;
    }
}
