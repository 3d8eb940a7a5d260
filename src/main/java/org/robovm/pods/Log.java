/*
 * Writes a message as one line to standard error.
 */
package org.robovm.pods;

public final class Log {
    public static void err(String message) {
        System.err.println(message);
    }
}
