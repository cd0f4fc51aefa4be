package app.task;

/**
 * The producer side of a Task: whoever holds it completes the task once, with a result, an error
 * or cancellation.
 */
public class TaskCompletionSource<TResult> {
    /**
     * One task per source, created here and never replaced.
     */
    private final Task<TResult> task;

    public TaskCompletionSource() {
        this.task = new Task<>();
    }

    public Task<TResult> getTask() {
        return this.task;
    }

    /**
     * Each try method returns what Task reports for this attempt. The task completes only once.
     */
    public boolean trySetCancelled() {
        return this.task.trySetCancelled();
    }

    public boolean trySetResult(TResult result) {
        return this.task.trySetResult(result);
    }

    public boolean trySetError(Exception error) {
        return this.task.trySetError(error);
    }
}
