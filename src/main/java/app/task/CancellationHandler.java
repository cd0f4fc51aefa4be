package app.task;

/**
 * Attached to a task that faulted while nobody had read its error. Task.getError disposes it; if it
 * is collected with its task before that, the error goes to Task's UnobservedExceptionHandler.
 */
class CancellationHandler {
    private Task<?> task;

    CancellationHandler(Task<?> task) {
        this.task = task;
    }

    /**
     * The error is reported only if dispose never ran, and only when a handler is set.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Task<?> faulted = this.task;
            if (faulted != null) {
                Task.UnobservedExceptionHandler handler = Task.getUnobservedHandler();
                if (handler != null) {
                    handler.onUnobservedException(faulted, new UnobservedTaskException(faulted.getError()));
                }
            }
        } finally {
            // Runs in finally so that a throwing handler still reaches Object's finalize.
            super.finalize();
        }
    }

    void dispose() {
        // With the task cleared, a later finalize reports nothing.
        this.task = null;
    }
}
