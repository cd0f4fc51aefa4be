package app.task;

/**
 * Handed to Task's UnobservedExceptionHandler; its cause is the error nobody read.
 */
public class UnobservedTaskException extends RuntimeException {
    /**
     * The cause is the unread error, wrapped so the handler always gets one type.
     */
    public UnobservedTaskException(Throwable cause) {
        super(cause);
    }
}
