// Stand-in for Google Play services' tasks (see Task).
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    /** The task's result, or its failure as an ExecutionException. */
    public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
        if (task.exception != null) {
            throw new ExecutionException(task.exception);
        }
        return task.result;
    }
}
