/*
 * Runs a two-stage liveness check. The first face detection starts a zoom stage: the target face
 * area is enlarged, a 20 second timeout and a LivenessCaptureTask are scheduled, and onFrame keeps
 * a copy of a later frame. The second detection sends that kept frame and the new one to the
 * matching service with a LivenessResultCallback. Timeout and pause end through stopLiveness, and
 * cancel and back end through cancelProcess. These paths build a CaptureFrame error on a worker
 * thread, unless one is already pending, and then either offer a retry or hand the result to
 * notifyResult, which delivers it through the manager's callback, clears busy and finishes.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralnevio.common.log.Logger;
import com.ralnevio.common.video.CameraVideoRecorder;
import com.ralnevio.facesdk.analysis.FaceCaptureException;
import com.ralnevio.facesdk.callbacks.StatusCallback;
import com.ralnevio.facesdk.capture.result.CaptureFrame;
import com.ralnevio.facesdk.codes.FaceCaptureError;
import com.ralnevio.facesdk.connection.RequestConfigurer;
import com.ralnevio.facesdk.r.FaceInstructionsFragment;
import com.ralnevio.facesdk.r.InstructionFragment;
import com.ralnevio.facesdk.options.MatchFacesOptions;
import com.ralnevio.facesdk.service.ServiceFactory;
import com.ralnevio.facesdk.view.FaceAreaView;

import app.liveness.FaceSizeUpdater;
import app.liveness.LivenessCaptureTask;
import app.liveness.LivenessResultCallback;
import app.liveness.LivenessVideoUploader;

import imaging.ImageUtils;

import frames.ImageInput;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LivenessCaptureActivity extends FaceCaptureActivity2<MatchFacesOptions> implements InstructionFragment.ButtonListener {


    /**
     * Face id saved at the first detection; the second detection compares against it to tell
     * whether the face changed.
     */
    public Integer lastFaceId;
    /**
     * Set by the first detection, so that onFrame keeps a frame from the zoom stage.
     */
    public boolean awaitingFrame;
    /**
     * Advances only while awaitingFrame and is reset to 0 when a frame is kept.
     */
    public int frameCounter = 0;
    /**
     * Frame kept from the zoom stage; while set it raises the min face ratio and sends
     * handleFaceDetected down its second-stage branch.
     */
    public byte[] frameBytes;
    public boolean processing;
    public boolean livenessRunning;
    public ServiceFactory faceService;
    /**
     * Result waiting for delivery: prepareResult fills it before posting its step, and
     * cancelProcess delivers it directly when already set.
     */
    public CaptureFrame pendingResult;
    public InstructionFragment livenessFragment;

    public static String packageName;
    public static String versionLabel;

    /**
     * Static, so it outlives this activity; written only when liveness checking is on and a
     * location permission is granted.
     */
    public static Location lastLocation;

    /**
     * Setter that returns the value it stored; timeoutRunnable uses it to set state 2.
     */
    public static int setCaptureState(LivenessCaptureActivity activity, int state) {
        activity.captureState = state;
        return state;
    }

    public static boolean setLivenessRunning(LivenessCaptureActivity activity, boolean running) {
        activity.livenessRunning = running;
        return running;
    }

    @Override
    public float getMinFaceRatio() {
        // The lower bound rises from 0.7 to 0.75 once a zoom-stage frame is kept.
        return frameBytes == null ? 0.7f : 0.75f;
    }

    @Override
    public float getMaxFaceRatio() {
        return 0.95f;
    }

    @Override
    public void onCameraReady() {
        // Expected size 34 is used at the start; handleFaceDetected switches to 16 for the zoom
        // stage, which gives a wider area.
        float faceAreaSize = computeFaceAreaSize(34.0f);
        faceAreaView.setFaceAreaSize(faceAreaSize);
    }

    // Projects a face of the given size through the camera optics into preview pixels
    public final float computeFaceAreaSize(float expectedFaceSize) {
        // The factor maps preview pixels back to sensor pixels, using the larger side of each.
        float sensorFactor = ((float) Math.max(cameraFragment.getSensorWidth(), cameraFragment.getSensorHeight())) /
                Math.max(cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());

        int widthPx = cameraFragment.getPreviewWidth();
        float fieldOfView = cameraFragment.getFieldOfView();
        float focalLength = cameraFragment.getFocalLength();

        // Focal length cancels out, leaving widthPx * 23 / (expectedFaceSize * 2 * tan(fov/2)),
        // with fov read in degrees. For a 1280 px preview with a 60 degree field of view, that is
        // 29440 / 39.26, about 750, at size 34, and about 1593 at size 16, before sensorFactor.
        float sensorWidth = focalLength * 23f / expectedFaceSize;
        float viewWidth = (float) (Math.tan(fieldOfView / 180.0 * Math.PI / 2.0) * 2.0 * focalLength);
        float faceWidth = widthPx * sensorWidth / viewWidth;

        return sensorFactor * faceWidth;
    }

    public final void notifyResult(CaptureFrame result) {
        // The finished guard stops a late result from being delivered after the activity is done.
        if (finished) {
            Logger.debug("Notify with results to already finished activity");
            return;
        }

        Logger.debug("Notify with results, liveness: " + result.getState() +
                ", error: " + (result.getFace() == null ? "no error" : result.getFace().getError()));
        FaceSdkManager manager = FaceSdkManager.getInstance();
        // The callback and the busy flag are cleared even when the callback is null, so the
        // manager accepts a new start afterwards.
        StatusCallback callback = manager.livenessCallback;
        if (callback != null)
            callback.onStatus(result);
        manager.livenessCallback = null;
        manager.busy = false;

        finish();
    }

    public final void showResults(int[] strings) {
        if (finished) {
            Logger.debug("Skip show liveness results when activity has finished");
            return;
        }
        // processing is cleared because the service answer has arrived and the instructions now
        // replace the wait.
        processing = false;

        livenessFragment.showInstructions(strings);

        showCaptureView();
    }

    public final void runInBackground(final FaceCaptureError error, final Runnable callback) {
        // Each call creates a new single-thread executor; after shutdown its thread ends once the
        // task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> prepareResult(error, callback));
        executor.shutdown();
    }

    private void prepareResult(FaceCaptureError error, Runnable callback) {
        // Runs on the executor thread, so decoding the kept frame stays off the UI thread.
        String sessionId = this.sessionId;

        FaceCaptureException exception = new FaceCaptureException(error);
        Bitmap[] images = null;

        // Only a zoom-stage frame is attached; with none kept the result has no images.
        if (frameBytes != null) {
            Bitmap bitmap = ImageUtils.decodeFrame(frameBytes, cameraFragment.getPreviewWidth(),
                    cameraFragment.getPreviewHeight(), cameraFragment.getFrameRotation());
            images = new Bitmap[]{bitmap};
        }

        CaptureFrame result = new CaptureFrame();
        result.face = exception;
        result.label = sessionId;
        result.images = images;

        // Set before the callback is posted, so the posted step reads this result.
        pendingResult = result;
        uiHandler.post(callback);
    }

    public final void cancelProcess() {
        Logger.debug("Cancel process");
        // Removing the timeout and clearing livenessRunning stop stopLiveness from building a
        // second result after cancel.
        uiHandler.removeCallbacks(timeoutRunnable);
        stopVideoRecording();
        processing = false;
        livenessRunning = false;
        // A result that already exists, such as the zoom error from onPermissionResult, is
        // delivered as is; otherwise a CANCELLED result is built first.
        if (pendingResult != null)
            notifyResult(pendingResult);
        else
            runInBackground(FaceCaptureError.CANCELLED, this::showPendingResult);
    }

    private void showPendingResult() {
        notifyResult(pendingResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a 1280 by 960 preview; computeFaceAreaSize uses whatever size the fragment
        // reports.
        cameraFragment.setPreviewSize(1280, 960);

        // A configured fragment class needs a public no-argument constructor; any reflection
        // failure is logged and the default FaceInstructionsFragment is used.
        if (configuration.getMatchHandlerClass() != null) {
            try {
                livenessFragment = configuration.getMatchHandlerClass().getConstructor().newInstance();
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                Logger.error(e);
            }
        }

        if (livenessFragment == null) {
            livenessFragment = new FaceInstructionsFragment();
        }

        getSupportFragmentManager().beginTransaction().replace(FaceViewIds.fragmentContainer, livenessFragment).commitAllowingStateLoss();

        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            String versionCode = String.valueOf(info.versionCode);

            packageName = context.getPackageName();
            // The label reads as name followed by the code in brackets, for example "1.2 (34)".
            versionLabel = versionName + " (" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // getBestProvider with false may return a disabled provider; the fix is read only with
        // fine or coarse permission, and a null fix leaves the earlier static value.
        if (configuration.getCheckLiveness()) {
            LocationManager lm = ((LocationManager) (getSystemService(Context.LOCATION_SERVICE)));
            String provider = lm.getBestProvider(new Criteria(), false);
            if (provider != null && (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    LivenessCaptureActivity.lastLocation = location;
                }
            }
        }

        faceAreaView.useLightColors = true;

        Intent intent = getIntent();
        String serviceUrl = FaceSdkManager.getInstance().serviceUrl;
        if (intent != null) {
            // When an intent is present, its serviceUrl extra replaces the manager's URL.
            serviceUrl = intent.getStringExtra("serviceUrl");
        }

        boolean useStillImage = configuration.isUseStillImage();
        WeakReference<RequestConfigurer> weakRef = FaceSdkManager.getInstance().faceActivityRef;

        ServiceFactory factory = new ServiceFactory(serviceUrl, useStillImage);
        if (weakRef != null) {
            factory.connectionConfigurer = weakRef.get();
        }

        faceService = factory;
    }

    public final void resetSession() {
        // Clears everything tied to one attempt, so the next detection starts the first stage
        // afresh.
        frameBytes = null;
        recordLiveness = false;
        frameProcessor.reset();
        lastFaceId = null;
        pendingResult = null;
    }

    @Override
    public void onPermissionResult(boolean authorized) {
        // Cleared first, so the base handling starts with no kept frame or pending result.
        resetSession();

        super.onPermissionResult(authorized);

        float faceAreaSize = computeFaceAreaSize(34.0f);
        faceAreaView.setFaceAreaSize(faceAreaSize);

        if (cameraFragment.getCameraCount() == 1) {
            uiFragment.setActionVisibility(View.INVISIBLE);
        }

        // Without zoom the check cannot run: the content is hidden, frameCompleted is set, and a
        // ZOOM_NOT_SUPPORTED result is stored and delivered when OK is pressed on the dialog that
        // cannot be dismissed.
        if (!cameraFragment.isZoomSupported()) {
            ViewGroup group = findViewById(FaceViewIds.contentGroup);
            for (int i = 0; i < group.getChildCount(); ++i) {
                group.getChildAt(i).setVisibility(View.INVISIBLE);
            }

            frameCompleted = true;

            String sessionId = this.sessionId;

            FaceCaptureException exception = new FaceCaptureException(FaceCaptureError.ZOOM_NOT_SUPPORTED);
            CaptureFrame result = new CaptureFrame();
            result.face = exception;
            result.label = sessionId;

            pendingResult = result;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage("The device's camera doesn't support zoom. Liveness validation cannot be performed.");
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyResult(pendingResult);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void showTimeoutResult() {
        stopVideoRecording();
        // With retries left, the timeout instructions show and FaceSizeUpdater runs a second
        // later; otherwise the timeout result built by prepareResult is delivered.
        if (canRetry()) {
            Logger.debug("Show result by timeout");
            showResults(new int[]{FaceStrings.timeoutInstructionFirst, FaceStrings.timeoutInstructionSecond});
            uiHandler.postDelayed(new FaceSizeUpdater(this), 1000L);
        } else {
            notifyResult(pendingResult);
        }
    }

    public final boolean canRetry() {
        // tryId rises on every call, so each call counts an attempt. A limit of 0 or less allows
        // unlimited retries; with a limit of 2, calls that bring tryId to 1, 2 or 3 allow a retry
        // and the one that brings it to 4 does not.
        tryId++;

        int limit = configuration.getRetries();
        boolean ableToRetry = (limit <= 0) || (tryId <= limit + 1);

        Logger.debug("Do user has ability to retry: " + ableToRetry);
        return ableToRetry;
    }

    @Override
    public void onPrimaryAction() {
        Logger.debug("Restart liveness session");
        // Restart: state 0, hint back on, attempt state cleared, zoom reset, top and bottom frames
        // shown, fragment container hidden; frameCompleted false lets detection run again.
        captureState = 0;
        uiFragment.setHintEnabled(true);
        resetSession();
        cameraFragment.resetZoom();
        FrameLayout topBlock = findViewById(FaceViewIds.topFrame);
        topBlock.setVisibility(View.VISIBLE);
        FrameLayout bottomBlock = findViewById(FaceViewIds.bottomFrame);
        bottomBlock.setVisibility(View.VISIBLE);

        faceAreaView.setActive(true);
        frameCompleted = false;
        FrameLayout dialogView = findViewById(FaceViewIds.fragmentContainer);
        dialogView.setVisibility(View.INVISIBLE);
    }

    public final void stopLiveness() {
        // The flag is cleared right after this check, so timeout and pause together build at most
        // one result per running stage.
        if (!livenessRunning)
            return;

        Logger.debug("Stop liveness");
        frameCompleted = true;
        livenessRunning = false;

        runInBackground(FaceCaptureError.PROCESSING_TIMEOUT, this::showTimeoutResult);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!livenessRunning)
            return;

        Logger.debug("Stop liveness by timeout");
        // Pausing during the zoom stage ends it with state 3 through the same timeout result path.
        uiHandler.removeCallbacks(timeoutRunnable);
        captureState = 3;
        stopLiveness();
    }

    /**
     * The first detection posts it for 20 seconds; the second detection, cancel and pause remove
     * it. When it fires it sets state 2 and stops liveness.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("Stop liveness by timeout");
            LivenessCaptureActivity.setCaptureState(LivenessCaptureActivity.this, 2);
            LivenessCaptureActivity.this.stopLiveness();
        }
    };

    // Keeps a frame from the zoomed stage once enough frames have passed
    @Override
    public void onFrame(byte[] frame) {
        // The counter advances only while awaitingFrame, and the test sees the old value: from 0,
        // counts 0 to 8 fail, so the tenth frame is kept.
        if (awaitingFrame && frameCounter++ > 8) {
            // Arrays.copyOf keeps a separate array, so later writes to the passed frame do not
            // change it.
            frameBytes = Arrays.copyOf(frame, frame.length);
            awaitingFrame = false;
            frameCompleted = false;
            recordLiveness = true;
            frameCounter = 0;
            // The detector stopped judging at the first detection: it starts over for the second.
            frameProcessor.reset();
        }
        super.onFrame(frame);
    }

    @Override
    public void onSecondaryAction() {
        Logger.debug("Click on cancel button");
        // Both cancel buttons run the base cancel first, then deliver through cancelProcess.
        super.onCancel();
        cancelProcess();
    }

    @Override
    public void onCancel() {
        Logger.debug("Click on close button");
        super.onCancel();
        cancelProcess();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
        if (frameProcessor != null) {
            frameProcessor.release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelProcess();
    }


    @Override
    public void onDetectionFinished(final byte[] face) {
        Logger.debug("face detection complete");
        // handleFaceDetected changes views and handler state, so it is posted through uiHandler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                LivenessCaptureActivity.handleFaceDetected(LivenessCaptureActivity.this, face);
            }
        });
    }

    /**
     * frameBytes picks the stage: null means the first detection, which starts the zoom stage, and
     * set means the second, which submits both frames.
     */
    public static void handleFaceDetected(LivenessCaptureActivity activity, byte[] face) {
        FaceAreaView areaView = activity.faceAreaView;
        boolean sameFace = false;
        areaView.setFaceIntoFrame(false);
        if (activity.frameBytes != null) {
            Logger.debug("face detection complete: 1x");
            activity.recordLiveness = false;
            activity.uiFragment.clearHint();
            activity.uiHandler.removeCallbacks(activity.timeoutRunnable);
            activity.livenessFragment.showContent();

            activity.showCaptureView();
            activity.uiHandler.postDelayed(new FaceSizeUpdater(activity), 1000L);

            byte[] matchFrame = activity.frameBytes;
            // Same face only when exactly one face is tracked and its id equals the one saved at
            // the first detection; Integer.equals compares values.
            if (activity.frameProcessor.faceIds.size() == 1 && activity.frameProcessor.faceIds.get(0).equals(activity.lastFaceId)) {
                sameFace = true;
            }
            Logger.debug("Face not changed: " + sameFace);

            int width = activity.cameraFragment.getPreviewWidth();
            int height = activity.cameraFragment.getPreviewHeight();
            int rotation = activity.cameraFragment.getFrameRotation();

            ImageInput image1 = new ImageInput(width, height, rotation, matchFrame);
            ImageInput image2 = new ImageInput(width, height, rotation, face);

            activity.processing = true;
            ServiceFactory service = activity.faceService;
            WeakReference<RequestConfigurer> weakRef = FaceSdkManager.getInstance().faceActivityRef;
            if (weakRef != null) {
                service.connectionConfigurer = weakRef.get();
            }
            // The kept frame goes first and the new one second; frameBytes is cleared at once, so
            // a later detection starts from the first stage.
            activity.faceService.submitAsync(activity.getApplicationContext(), image1, image2, 1280, new LivenessResultCallback(activity, sameFace));
            activity.frameBytes = null;
            activity.stopVideoRecording();
        } else {
            // With quality checking on, a new recorder starts with an uploader tied to the current
            // try.
            if (activity.configuration.getCheckQuality()) {
                File residualDir = new File(activity.getFilesDir(), "FaceVideo");
                activity.videoRecorder = new CameraVideoRecorder(activity, false, residualDir.getPath());
                activity.startVideoRecording();
                int currentTryId = activity.tryId;
                if (activity.videoRecorder != null) {
                    activity.videoRecorder.setStopCallback(new LivenessVideoUploader(activity, currentTryId));
                }
            }

            activity.uiFragment.clearHint();
            activity.uiFragment.setHintEnabled(false);

            Logger.debug("face detection complete: smooth zoom");
            // Size 16 instead of 34 makes the target 34/16, about 2.1 times, wider.
            float faceAreaSize = activity.computeFaceAreaSize(16.0f);
            activity.faceAreaView.setFaceAreaSize(faceAreaSize);
            activity.awaitingFrame = true;
            // frameCompleted stays true until onFrame keeps a frame and sets it false again.
            activity.frameCompleted = true;
            activity.livenessRunning = true;
            List<Integer> faceIds = activity.frameProcessor.faceIds;
            // The last tracked id is saved for the same-face check at the second detection.
            activity.lastFaceId = faceIds.get(faceIds.size() - 1);

            // The timeout fires after 20 seconds and LivenessCaptureTask runs after 1 second.
            activity.uiHandler.postDelayed(activity.timeoutRunnable, 20000L);
            activity.uiHandler.postDelayed(new LivenessCaptureTask(activity), 1000L);
        }
    }

}
