/*
 * Holds the process-wide executors in one eagerly created singleton: a background pool chosen by
 * runtime and a serial executor that runs work inline on the caller. Task reads both through the
 * static getters when its class is initialized.
 */
package app.task;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class ExecutorHolder {
    private static final ExecutorHolder INSTANCE = new ExecutorHolder();
    private final ExecutorService threadPool;
    private final ScheduledExecutorService scheduler;
    private final Executor serialExecutor;

    private ExecutorHolder() {
        // On Android the pool sized by ThreadPools is used; elsewhere a cached pool creates
        // threads on demand.
        this.threadPool = !isAndroid() ? Executors.newCachedThreadPool() : ThreadPools.newThreadPool();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.serialExecutor = new DepthLimitedExecutor();
    }

    public static ExecutorService getThreadPool() {
        return INSTANCE.threadPool;
    }

    static Executor getSerialExecutor() {
        return INSTANCE.serialExecutor;
    }

    /**
     * Detects Android from the java.runtime.name property; if the property is missing, the runtime
     * counts as not Android.
     */
    private static boolean isAndroid() {
        String property = System.getProperty("java.runtime.name");
        if (property == null) {
            return false;
        }
        return property.toLowerCase(Locale.US).contains("android");
    }

    // runs tasks inline on the calling thread until the nesting gets too deep
    private static class DepthLimitedExecutor implements Executor {
        /**
         * Nesting depth for each thread; a thread with no stored value is at depth 0.
         */
        private ThreadLocal<Integer> depth = new ThreadLocal<>();

        private DepthLimitedExecutor() {
        }

        private int decrementDepth() {
            Integer stored = this.depth.get();
            int currentDepth = 0;
            if (stored != null) {
                currentDepth = stored;
            }
            int newDepth = currentDepth - 1;
            // Removing the entry at zero leaves no per-thread value once a thread leaves its
            // outermost execute.
            if (newDepth == 0) {
                this.depth.remove();
            } else {
                this.depth.set(newDepth);
            }
            return newDepth;
        }

        private int incrementDepth() {
            Integer stored = this.depth.get();
            if (stored == null) {
                stored = 0;
            }
            int newDepth = stored + 1;
            this.depth.set(newDepth);
            return newDepth;
        }

        @Override
        public void execute(Runnable runnable) {
            // This call is counted first, so a task whose run synchronously calls execute again
            // nests inline for 15 levels and the 16th is handed to the thread pool, which caps
            // stack growth.
            int currentDepth = incrementDepth();
            try {
                if (currentDepth <= 15) {
                    runnable.run();
                } else {
                    ExecutorHolder.getThreadPool().execute(runnable);
                }
            } finally {
                // Runs even when the task throws, so a failing inline task does not leave the
                // depth raised.
                decrementDepth();
            }
        }
    }
}
