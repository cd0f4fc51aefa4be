package app.task;

/**
 * Passed through Task's callAsync and continueWithExecutor; Task runs nothing with a non-null
 * token, so only null is ever handed in.
 */
public final class CancellationToken {
}
