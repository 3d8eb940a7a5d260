package org.robovm.pods;

/**
 * A callback taking one argument.
 */
public interface Callback1<T> {
    void invoke(T value);
}
