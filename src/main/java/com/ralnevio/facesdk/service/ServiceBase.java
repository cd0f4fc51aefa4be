/*
 * Runs liveness and match requests off the calling thread and returns their results through a
 * Handler. Subclasses supply the processor and matcher through the two factory methods.
 * submitAsync and matchAsync each create a fresh one and run it on a new single-thread executor.
 * The outcome is posted back to the caller's looper, or to the main looper when the calling thread
 * has none.
 */
package com.ralnevio.facesdk.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.ralnevio.facesdk.capture.result.detail.FaceScan;
import com.ralnevio.facesdk.config.SessionConfig;

import frames.ImageInput;
import results.LivenessResult;
import results.ServiceError;
import imaging.ImageUtils;

public abstract class ServiceBase implements ServiceContract {
    public interface LivenessProcessor {
        LivenessResult process(Context context, Bitmap bitmap1, Bitmap bitmap2, int imgScale, String sessionId, int tryId, boolean cft);
    }

    public interface MatchExecutor {
        FaceScan execute(SessionConfig sessionConfig);
    }

    public abstract LivenessProcessor createProcessor();

    public abstract MatchExecutor createMatcher();

    /**
     * Runs on the worker thread: it decodes both raw frames into bitmaps and calls the processor
     * synchronously. It then wraps the result with the session id and both bitmaps and hands it to
     * params.deliver on mainHandler's thread.
     */
    public static void doWork(ImageInput image1, ImageInput image2,
                              LivenessProcessor service, Context context, int imgScale, RequestParams params, Handler mainHandler) {
        Bitmap b1 = ImageUtils.decodeFrame(image1.data, image1.width, image1.height, image1.rotation);
        Bitmap b2 = ImageUtils.decodeFrame(image2.data, image2.width, image2.height, image2.rotation);

        final LivenessResult livenessResult = service.process(context, b1, b2, imgScale, params.getSessionId(), params.getTryId(), params.isCft());
        ServiceError result = new ServiceError(params.getSessionId(), livenessResult, new Bitmap[]{b1, b2});
        mainHandler.post(() -> params.deliver(result));
    }

    public void submitAsync(Context context, ImageInput image1, ImageInput image2,
                            int imgScale, RequestParams params) {
        LivenessProcessor service = createProcessor();
        // Looper.myLooper() is null on a thread without a looper, and then results go to the main
        // thread.
        Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> doWork(image1, image2, service, context, imgScale, params, handler));
        // shutdown lets the task already submitted finish, then releases the executor's thread; no
        // further tasks are accepted.
        executor.shutdown();
    }

    public void matchAsync(SessionConfig config, ResultListener listener) {
        MatchExecutor service = createMatcher();
        Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
                    final FaceScan result = service.execute(config);
                    handler.post(() -> {
                        // The match runs even when listener is null; its result is then dropped.
                        if (listener != null)
                            listener.onResult(result);
                    });
                });
        executor.shutdown();
    }
}
