/*
 * Exercises the Task library: callOn on an executor, continuations, faults, cancellation,
 * TaskCompletionSource and the handler for errors nobody read. Most checks wait through await,
 * which attaches a continuation that counts down a latch, so results are read only after
 * completion.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class TaskTest {
    /**
     * Returns the same task so it can wrap task creation, and fails if completion takes over two
     * seconds.
     */
    private static <T> Task<T> await(Task<T> task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        task.continueWith(t -> {
            done.countDown();
            return null;
        });
        assertTrue(done.await(2, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void callableRunsInBackgroundAndContinuesOnTheThreadThatCompletedIt() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        AtomicReference<Thread> worker = new AtomicReference<>();
        Task<String> found = Task.callOn(() -> {
            worker.set(Thread.currentThread());
            // The worker blocks here until the continuation is attached, so the worker itself
            // completes the task and runs the continuation, which is why the expected suffix is
            // true.
            go.await();
            return "face";
        }, Task.BACKGROUND_EXECUTOR);
        Task<String> continued = found.continueWith(t -> t.getResult() + (Thread.currentThread() == worker.get()));
        go.countDown();
        await(continued);
        assertNotSame(Thread.currentThread(), worker.get());
        assertEquals("facetrue", continued.getResult());
    }

    @Test
    public void errorsFaultTheTaskAndReachContinuations() throws Exception {
        IOException io = new IOException("no frame");
        Task<Object> failed = await(Task.callOn(() -> {
            throw io;
        }, Task.BACKGROUND_EXECUTOR));
        assertTrue(failed.isFaulted());
        assertSame(io, failed.getError());
        Task<Object> rethrown = failed.continueWith(t -> {
            throw t.getError();
        });
        assertSame(io, rethrown.getError());

        // An executor that rejects every runnable must still complete the task at once, since
        // getError is read with no wait, with the rejection wrapped in ExecutorFailure.
        Task<String> refused = Task.callOn(() -> "x", r -> {
            throw new RejectedExecutionException("full");
        });
        assertTrue(refused.getError() instanceof ExecutorFailure);
        assertTrue(refused.getError().getCause() instanceof RejectedExecutionException);
    }

    @Test
    public void cancellationCancelsWithoutErrorAndTheFirstCompletionWins() throws Exception {
        Task<Object> cancelled = await(Task.callOn(() -> {
            throw new CancellationException();
        }, Task.BACKGROUND_EXECUTOR));
        assertTrue(cancelled.isCancelled());
        assertFalse(cancelled.isFaulted());
        // A continuation that throws CancellationException cancels its own task instead of
        // faulting it, and this shows without waiting.
        Task<Object> next = Task.forResult("ok").continueWith(t -> {
            throw new CancellationException();
        });
        assertTrue(next.isCancelled());

        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // After cancellation, both later completion attempts return false and the result stays
        // null: the first completion wins.
        assertTrue(source.trySetCancelled());
        assertFalse(source.trySetResult("late"));
        assertFalse(source.trySetError(new IOException()));
        assertNull(source.getTask().getResult());
    }

    @Test
    public void onlyAnErrorNobodyReadIsReportedOnceItsTaskIsCollected() throws Exception {
        AtomicInteger reports = new AtomicInteger();
        AtomicReference<Throwable> cause = new AtomicReference<>();
        Task.setUnobservedHandler((task, e) -> {
            cause.set(e.getCause());
            reports.incrementAndGet();
        });
        try {
            // Reading getError marks the first error as observed; the second task is never read
            // and becomes garbage at once.
            Task.forError(new IOException("read")).getError();
            Task.forError(new IOException("lost"));
            // One GC call does not always collect and finalize, so collection is retried up to 50
            // times, 20 ms apart, until a report arrives; the extra pass afterwards gives a wrong
            // second report the chance to show in the count.
            for (int i = 0; i < 50 && reports.get() == 0; i++) {
                System.gc();
                System.runFinalization();
                Thread.sleep(20);
            }
            System.gc();
            System.runFinalization();
            assertEquals(1, reports.get());
            assertEquals("lost", cause.get().getMessage());
        } finally {
            // The handler is static, so it is cleared even on failure to keep it out of other
            // tests.
            Task.setUnobservedHandler(null);
        }
    }
}
