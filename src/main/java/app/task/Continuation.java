package app.task;

/**
 * Runs once the task it is attached to has completed. A CancellationException thrown here cancels
 * the continuation's task; any other exception faults it.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * Called with the already completed task, so its result or error can be read without waiting.
     */
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
