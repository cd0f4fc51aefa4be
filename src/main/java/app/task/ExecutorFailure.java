package app.task;

/**
 * The error of a task whose executor refused to run it; the executor's exception is the cause.
 */
public class ExecutorFailure extends RuntimeException {
    public ExecutorFailure(Exception cause) {
        // The message is fixed, and the executor's own error is read through getCause.
        super("An exception was thrown by an Executor", cause);
    }
}
