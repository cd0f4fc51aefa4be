/*
 * Provides the Android background pool and an executor that posts work to the main thread, kept in
 * an eagerly created singleton.
 */
package app.task;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPools {
    private static final ThreadPools INSTANCE = new ThreadPools();
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Sizes follow the CPU count, e.g. 4 processors give 5 core and 9 maximum threads.
     */
    static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private final Executor mainExecutorInstance;

    private ThreadPools() {
        this.mainExecutorInstance = new MainThreadExecutor();
    }

    @SuppressLint("NewApi")
    public static void allowCoreTimeout(ThreadPoolExecutor threadPoolExecutor, boolean value) {
        // The call is made only on Gingerbread and later; earlier releases keep idle core threads
        // alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            threadPoolExecutor.allowCoreThreadTimeOut(value);
        }
    }

    public static ExecutorService newThreadPool() {
        // With an unbounded LinkedBlockingQueue, extra tasks wait once all core threads are busy,
        // so the pool does not grow past CORE_POOL_SIZE; idle threads end after 1 second.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        allowCoreTimeout(threadPoolExecutor, true);
        return threadPoolExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        private MainThreadExecutor() {
        }

        @Override
        public void execute(Runnable runnable) {
            // Each call creates a new Handler on the main looper and posts to it, so runnables run
            // on the main thread in the order they were submitted.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static Executor mainExecutor() {
        return INSTANCE.mainExecutorInstance;
    }
}
