// Stand-in for Google Play services' task (com.google.android.gms.tasks.Task): the recognizer's
// pending result; here it is ready when returned.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public TResult getResult() {
        return result;
    }
}
