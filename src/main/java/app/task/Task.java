/*
 * Promise-style result holder that completes once, with a result, an error or cancellation.
 * Continuations registered before completion run when it completes, and those registered later run
 * at once. Completion state and the continuation list share one lock, and completing runs the
 * registered continuations while still holding it. Each registered continuation passes the user
 * continuation to its executor, by default the serial one, which usually runs it inline on the
 * completing thread. When an unobserved-exception handler is set, an error left unread during
 * completion gets a CancellationHandler, which getError disposes.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class Task<TResult> {
    public static final ExecutorService BACKGROUND_EXECUTOR = ExecutorHolder.getThreadPool();
    private static final Executor SERIAL_EXECUTOR = ExecutorHolder.getSerialExecutor();
    public static final Executor UI_EXECUTOR = ThreadPools.mainExecutor();
    /**
     * Overload resolution sends a primitive true to the boolean constructor, giving a cancelled
     * task, while the Boolean and null arguments below go to the result constructor.
     */
    private static Task<?> CANCELLED = new Task(true);
    private static Task<?> COMPLETED_NULL = new Task(null);
    private static Task<Boolean> FALSE_RESULT = new Task(Boolean.FALSE);
    private static Task<Boolean> TRUE_RESULT = new Task(Boolean.TRUE);
    /**
     * Volatile so that a handler set on one thread is seen by completions on other threads.
     */
    private static volatile UnobservedExceptionHandler unobservedHandler;
    private boolean cancelled;
    private CancellationHandler cancellationHandler;
    private boolean completed;
    /**
     * Nulled after completion; entries are added only while completed is false under the lock.
     */
    private List<Continuation<TResult, Void>> continuations;
    private Exception error;
    private boolean errorObserved;
    private final Object lock;
    private TResult result;

    Task() {
        this.lock = new Object();
        this.continuations = new ArrayList();
    }

    private Task(TResult result) {
        this();
        trySetResult(result);
    }

    private Task(boolean cancelled) {
        this();
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    public static <TResult> Task<TResult> callOn(Callable<TResult> callable, Executor executor) {
        return callAsync(callable, executor, null);
    }

    /**
     * The returned task completes when the callable finishes on the executor: its value becomes
     * the result, a CancellationException cancels it, and any other exception becomes its error.
     */
    public static <TResult> Task<TResult> callAsync(Callable<TResult> callable, Executor executor, final CancellationToken cancellationToken) {
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // a cancellation token is not supported here
                    if (cancellationToken != null) {
                        throw null;
                    }
                    try {
                        taskCompletionSource.trySetResult(callable.call());
                    } catch (CancellationException e) {
                        taskCompletionSource.trySetCancelled();
                    } catch (Exception e2) {
                        taskCompletionSource.trySetError(e2);
                    }
                }
            });
        } catch (Exception e2) {
            // If the executor throws on submission, the task fails with ExecutorFailure wrapping
            // that exception and nothing propagates to the caller.
            taskCompletionSource.trySetError(new ExecutorFailure(e2));
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Completes tcs from continuation.then(task) on the executor, mapping outcomes the same way
     * callAsync does.
     */
    private static <TContinuationResult, TResult> void runContinuation(final TaskCompletionSource<TContinuationResult> tcs, final Continuation<TResult, TContinuationResult> continuation, final Task<TResult> task, Executor executor, final CancellationToken ct) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // a cancellation token is not supported here
                    if (ct != null) {
                        throw null;
                    }
                    try {
                        tcs.trySetResult(continuation.then(task));
                    } catch (CancellationException e) {
                        tcs.trySetCancelled();
                    } catch (Exception e2) {
                        tcs.trySetError(e2);
                    }
                }
            });
        } catch (Exception e2) {
            tcs.trySetError(new ExecutorFailure(e2));
        }
    }

    public static <TResult> Task<TResult> forError(Exception exception) {
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        taskCompletionSource.trySetError(exception);
        return taskCompletionSource.getTask();
    }

    /**
     * Null and Boolean results reuse shared completed tasks, so callers get no distinct instance;
     * other values get a fresh task.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        if (result == null) {
            return (Task<TResult>) COMPLETED_NULL;
        }
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue() ? (Task<TResult>) TRUE_RESULT : (Task<TResult>) FALSE_RESULT;
        }
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        taskCompletionSource.trySetResult(result);
        return taskCompletionSource.getTask();
    }

    public static UnobservedExceptionHandler getUnobservedHandler() {
        return unobservedHandler;
    }

    public static void setUnobservedHandler(UnobservedExceptionHandler unobservedExceptionHandler) {
        unobservedHandler = unobservedExceptionHandler;
    }

    /**
     * Called by the trySet methods while they hold the lock; the list is nulled afterwards, which
     * is safe because completed is already true, so continueWithExecutor adds nothing more.
     */
    private void runContinuations() {
        synchronized (this.lock) {
            for (Continuation<TResult, Void> continuation : this.continuations) {
                try {
                    continuation.then(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e2) {
                    throw new RuntimeException(e2);
                }
            }
            this.continuations = null;
        }
    }

    /**
     * With the serial executor the continuation usually runs inline, on the completing thread or,
     * if this task is already complete, on the caller.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
        return continueWithExecutor(continuation, SERIAL_EXECUTOR, null);
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithExecutor(final Continuation<TResult, TContinuationResult> continuation, final Executor executor, final CancellationToken ct) {
        boolean alreadyCompleted;
        final TaskCompletionSource tcs = new TaskCompletionSource();
        synchronized (this.lock) {
            // Checking and registering under the completion lock means a continuation is either
            // queued before runContinuations takes the list or sees completed and runs directly.
            alreadyCompleted = isCompleted();
            if (!alreadyCompleted) {
                this.continuations.add(new Continuation<TResult, Void>() {
                    @Override
                    public Void then(Task<TResult> task) {
                        Task.runContinuation(tcs, continuation, task, executor, ct);
                        return null;
                    }
                });
            }
        }
        // An already completed task schedules the continuation outside the lock.
        if (alreadyCompleted) {
            runContinuation(tcs, continuation, this, executor, ct);
        }
        return tcs.getTask();
    }

    /**
     * Reading a non-null error marks it observed and disposes any pending CancellationHandler;
     * isFaulted goes through here, so it also counts as observing.
     */
    public Exception getError() {
        synchronized (this.lock) {
            if (this.error != null) {
                this.errorObserved = true;
                if (this.cancellationHandler != null) {
                    this.cancellationHandler.dispose();
                    this.cancellationHandler = null;
                }
            }
            return this.error;
        }
    }

    public TResult getResult() {
        synchronized (this.lock) {
            return this.result;
        }
    }

    public boolean isCancelled() {
        synchronized (this.lock) {
            return this.cancelled;
        }
    }

    public boolean isCompleted() {
        synchronized (this.lock) {
            return this.completed;
        }
    }

    public boolean isFaulted() {
        synchronized (this.lock) {
            return getError() != null;
        }
    }

    /**
     * The first completion wins: each trySet method returns false once completed is set, keeping
     * the earlier outcome.
     */
    boolean trySetCancelled() {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.cancelled = true;
            this.lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    boolean trySetError(Exception exception) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.error = exception;
            this.errorObserved = false;
            this.lock.notifyAll();
            runContinuations();
            // A continuation that ran inline and called getError or isFaulted has already set
            // errorObserved, so no handler is attached in that case.
            if (!this.errorObserved && getUnobservedHandler() != null) {
                this.cancellationHandler = new CancellationHandler(this);
            }
            return true;
        }
    }

    boolean trySetResult(TResult result) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.result = result;
            this.lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    public interface UnobservedExceptionHandler {
        void onUnobservedException(Task<?> task, UnobservedTaskException exception);
    }
}
