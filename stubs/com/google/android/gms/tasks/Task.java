// Stand-in for Google Play services' tasks, which are not served: a task that has already ended,
// with its result or its failure.
package com.google.android.gms.tasks;

public class Task<T> {
    final T result;
    final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
