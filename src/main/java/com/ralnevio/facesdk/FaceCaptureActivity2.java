/*
 * Runs a portrait face-capture screen. onCreate reads the options parcel from the launching
 * intent, picks a camera, attaches a camera fragment and a hint UI fragment, and builds the
 * FaceDetector2 frame processor. Preview frames arrive in onFrame: on the first one it pushes
 * preview geometry into the face area view and calls the subclass's onCameraReady, and it hands
 * copies of frames to a background DetectionTask, one at a time. The frameCompleted flag gates
 * that work: it starts true, onPermissionResult clears it, and showCaptureView and onRetry set it
 * again. Results leave through finishWithResult, which notifies the manager's callback and
 * finishes the activity.
 */
package com.ralnevio.facesdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.ralnevio.common.BaseCameraActivity;
import com.ralnevio.common.CameraCallback;
import com.ralnevio.common.CameraFragment;
import com.ralnevio.common.log.Logger;
import com.ralnevio.facesdk.analysis.CaptureException;
import com.ralnevio.facesdk.callbacks.ProcessCallback;
import com.ralnevio.facesdk.capture.result.CaptureOutcome;
import com.ralnevio.facesdk.codes.CaptureError;
import com.ralnevio.facesdk.options.CaptureOptionsBase;
import com.ralnevio.facesdk.r.HintUiFragment;
import com.ralnevio.facesdk.r.ThemedUiFragment;
import com.ralnevio.facesdk.view.FaceAreaView;

import app.face.DetectionTask;
import app.face.FaceDetector2;
import app.face.FrameFaceDetector;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FaceCaptureActivity2<T extends CaptureOptionsBase> extends BaseCameraActivity implements CameraCallback, HintUiFragment.HintListener, FaceDetector2.FrameCallback {
    /**
     * Static, so it is shared by every instance; in this class it guards only the reset of
     * firstFrame in onFrame.
     */
    public static final Object LOCK = new Object();
    public T configuration;
    public boolean finished = false;
    public FaceAreaView faceAreaView;
    /**
     * -1 means no camera chosen yet; onCreate replaces it with the configured mode or, failing
     * that, the first front-facing camera.
     */
    public int cameraId = -1;
    public int cameraCount;
    public int initialState = 0;
    public int tryId = 1;
    public float savedBrightness;
    public boolean lightOn;
    /**
     * While true, onFrame drops frames after forwarding them to frameCallback; it stays true until
     * onPermissionResult clears it.
     */
    public boolean frameCompleted = true;
    public HintUiFragment uiFragment;
    /**
     * onPermissionResult resets this to true, so the preview geometry is sent again and
     * onCameraReady runs again on the next frame.
     */
    public boolean firstFrame = true;
    /**
     * Bound to the main looper, so both runnables run on the UI thread; onDestroy removes
     * everything still pending on it.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public final String sessionId = UUID.randomUUID().toString();
    public FaceDetector2 frameProcessor;
    /**
     * Sets the hint and then reschedules itself through scheduleHintDisplay, so the hint is
     * refreshed every 500 ms until the callbacks are removed.
     */
    public final Runnable showHintRunnable = new Runnable() {
        @Override
        public void run() {
            uiFragment.setHint(getString(FaceStrings.hintText));
            scheduleHintDisplay();
        }
    };
    public final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleHintDisplay();
        }
    };

    public abstract float getMinFaceRatio();

    public abstract float getMaxFaceRatio();

    public abstract void onCameraReady();

    /**
     * Hides both frames, deactivates the face area and sets frameCompleted, so later frames are
     * ignored while the fragment container is shown.
     */
    public void showCaptureView() {
        findViewById(FaceViewIds.topFrame).setVisibility(View.INVISIBLE);
        findViewById(FaceViewIds.bottomFrame).setVisibility(View.INVISIBLE);

        faceAreaView.setActive(false);
        frameCompleted = true;

        findViewById(FaceViewIds.fragmentContainer).setVisibility(View.VISIBLE);
    }

    public void scheduleHintDisplay() {
        // Removing the pending post first keeps at most one showHintRunnable queued, however often
        // this is called.
        uiHandler.removeCallbacks(showHintRunnable);
        uiHandler.postDelayed(showHintRunnable, 500);
    }

    @Override
    public void onFrame(final byte[] data) {
        // The frame is forwarded to frameCallback before the completion gate, so that consumer
        // still receives frames after capture completes.
        if (frameCallback != null) {
            deliverFrame(data);
        }

        // ignore frames when the capture is already completed
        if (frameCompleted) {
            Logger.debug("onFrame: Preview frame when completed already, ignoring");
            return;
        }

        if (firstFrame) {
            Logger.debug("First frame arrived");
            synchronized (LOCK) {
                firstFrame = false;
            }

            // Puts the preview size in portrait order, with the smaller side as width; a 1280x720
            // preview gives width 720 and height 1280.
            int width, height;
            if (cameraFragment.getPreviewWidth() < cameraFragment.getPreviewHeight()) {
                width = cameraFragment.getPreviewWidth();
                height = cameraFragment.getPreviewHeight();
            } else {
                width = cameraFragment.getPreviewHeight();
                height = cameraFragment.getPreviewWidth();
            }
            int viewWidth = cameraFragment.getViewWidth();
            int viewHeight = cameraFragment.getViewHeight();
            int orientation = cameraFragment.getCameraOrientation();
            float scaleX = cameraFragment.getPreviewScaleX();
            float scaleY = cameraFragment.getPreviewScaleY();
            faceAreaView.faceFrame.setPreviewParameters(width, height, viewWidth,
                    viewHeight, orientation, scaleX,
                    scaleY);
            faceAreaView.overlay.setPreviewParameters(width, height, viewWidth,
                    viewHeight, orientation, scaleX,
                    scaleY);

            // Runs after both views have the new geometry, so the UI fragment gets the oval rect
            // in its updated position.
            uiFragment.onFaceRectChanged(faceAreaView.getOvalRectF());

            onCameraReady();
        }

        // This check comes after the first-frame setup, so geometry and onCameraReady are still
        // handled when the detector is no longer ready.
        if (!frameProcessor.detector.isReady()) {
            // ignore frames when the detector is released
            return;
        }

        if (cameraFragment.wrapFrame(data) != null) {
            Logger.debug("onFrame: put frame to Face Detector Module");
            // Wraps a copy of the bytes, so the background task works on its own array rather than
            // on the one passed in.
            ByteBuffer buffer = cameraFragment.wrapFrame(Arrays.copyOf(data, data.length));
            // Turns degrees into quarter turns: a rotation of 270 becomes 3.
            int rotation = cameraFragment.getFrameRotation() / 90;
            int frameWidth = cameraFragment.getPreviewWidth();
            int frameHeight = cameraFragment.getPreviewHeight();
            // only one frame is processed at a time
            if (!frameProcessor.processing) {
                FrameFaceDetector detector = frameProcessor.detector;
                if (detector != null && detector.isReady()) {
                    frameProcessor.processing = true;
                    // Creates a fresh single-thread executor for each task; calling shutdown right
                    // after execute still lets the submitted task run, and the thread then ends.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(
                            new DetectionTask(frameProcessor, buffer, frameWidth, frameHeight, rotation));
                    executor.shutdown();
                }
            }
        }
    }

    @Override
    public boolean isTorchOn() {
        // The torch counts as on for either the screen-light mode (lightOn) or the hardware flash.
        return (lightOn || cameraFragment.isFlashOn());
    }

    @Override
    public void onRetry() {
        Logger.debug("Click on swap button");
        uiFragment.setActionEnabled(false);

        applyTorch(false);

        // Steps the camera index downward and wraps: with cameraId 0 and cameraCount 2, the next
        // id is 1.
        cameraId--;
        if (cameraId < 0)
            cameraId = cameraCount - 1;

        // Frames are ignored during the switch until onPermissionResult clears the flag again.
        frameCompleted = true;

        cameraFragment.switchCamera(cameraId);
    }

    @Override
    public void onTorchChanged(boolean isOn) {
        applyTorch(isOn);
    }

    @Override
    public void finish() {
        super.finish();
        // onResume checks this flag and calls finish again instead of resuming.
        finished = true;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        firstFrame = true;
        if (granted) {
            scheduleHintDisplay();
        } else {
            // On denial it delivers a CAMERA_NO_PERMISSION outcome, releases the detector and
            // shows the denied text in the hint.
            CaptureException captureException = new CaptureException(CaptureError.CAMERA_NO_PERMISSION);
            CaptureOutcome result = new CaptureOutcome();
            result.detection = captureException;

            finishWithResult(result);
            frameProcessor.release();

            uiFragment.setHint(getString(FaceStrings.permissionDeniedText));
        }

        if (cameraFragment.getCameraType() == Camera.CameraInfo.CAMERA_FACING_BACK && !cameraFragment.hasFlash()) {
            uiFragment.setTorchVisibility(View.GONE);
        } else if (cameraFragment.getCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            uiFragment.setActionEnabled(true);
        }

        // These calls run after the camera-type checks, so the torch visibility set here is the
        // one that stays.
        uiFragment.setTorchVisibility(configuration.getMouthCheck() ? View.VISIBLE : View.INVISIBLE);
        uiFragment.setActionVisibility(configuration.getCloseEyesCheck() ? View.VISIBLE : View.INVISIBLE);
        uiFragment.setAuxVisibility(configuration.getAgeCheck() ? View.VISIBLE : View.INVISIBLE);

        // Cleared in both branches, which re-enables frame handling in onFrame.
        frameCompleted = false;
    }

    @Override
    public void onCancel() {
        Logger.debug("Click on close button");
        // The detector is released before finishCapture; onBackPressed does the same after first
        // telling the manager the activity closed.
        captureState = 1;
        frameProcessor.release();
        finishCapture();
    }

    @Override
    public void onBackPressed() {
        FaceSdkManager.getInstance().onActivityClosed(this);
        frameProcessor.release();
        captureState = 1;
        finishCapture();
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //do not invert camera preview in dark mode
            getWindow().getDecorView().getRootView().setForceDarkAllowed(false);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Intent intent = getIntent();

        if (intent != null) {
            // Both extras default to true, so an intent without them passes; each check can call
            // finishWithResult independently, and onCreate still continues afterwards.
            if (!intent.getBooleanExtra("PermissionGranted", true)) {
                CaptureException captureException = new CaptureException(CaptureError.CAMERA_NO_PERMISSION);
                CaptureOutcome result = new CaptureOutcome();
                result.detection = captureException;

                finishWithResult(result);
            }
            if (!intent.getBooleanExtra("AnyCameraAvailable", true)) {
                CaptureException captureException = new CaptureException(CaptureError.CAMERA_NOT_AVAILABLE);
                CaptureOutcome result = new CaptureOutcome();
                result.detection = captureException;

                finishWithResult(result);
            }

            configuration = intent.getParcelableExtra("configuration");
            if (configuration != null) {
                // The configured mode, when present, overrides the -1 default, so the front-camera
                // search below is skipped.
                cameraId = configuration.getMode();
            }
        }
        setContentView(FaceLayoutIds.faceLayoutMain);

        // Takes the lowest-numbered front camera; if there is none, cameraId stays -1.
        if (cameraId == -1) {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
        }

        faceAreaView = findViewById(FaceViewIds.faceAreaView);
        faceAreaView.setFaceViewVisibility(View.INVISIBLE);
        faceAreaView.setBackgroundOverlayTransparent(false);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Fragments are looked up by tag first, so an existing instance is reused instead of a
        // second one being added.
        cameraFragment = (CameraFragment) fragmentManager.findFragmentByTag("cameraFragmentTag");
        uiFragment = (HintUiFragment) fragmentManager.findFragmentByTag("uiTag");

        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("cameraID", cameraId);
            cameraFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(FaceViewIds.bottomFrame, cameraFragment, "cameraFragmentTag").commit();
        }

        if (uiFragment == null) {
            // The configured handler class is created through its public no-argument constructor;
            // reflective failures are only logged and fall through to ThemedUiFragment.
            if (configuration.getHandlerClass() != null) {
                try {
                    uiFragment = configuration.getHandlerClass().getConstructor().newInstance();
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                         InvocationTargetException e) {
                    Logger.error(e);
                }
            }

            if (uiFragment == null)
                uiFragment = new ThemedUiFragment();

            Bundle bundle = new Bundle();
            // The pitch-check option decides whether the UI fragment shows the help text
            // animation.
            bundle.putBoolean("showHelpTextAnimation", configuration.getPitchCheck());
            uiFragment.setArguments(bundle);

            fragmentManager.beginTransaction().add(FaceViewIds.topFrame, uiFragment, "uiTag").commit();
        }

        // This activity is passed as the FrameCallback, so the processor reports back here.
        frameProcessor = new FaceDetector2(getApplicationContext(), configuration.isUseStillImage(), this);

        cameraCount = Camera.getNumberOfCameras();
        previewMode = 0;
        cameraFragment.setFrameCallbackEnabled(true);
        cameraFragment.setPreviewSize(1280, 720);
        cameraFragment.setCaptureMode(3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        Logger.debug("onPause");
        super.onPause();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Writes back the brightness saved in onResume, undoing any screen-light change made while
        // the activity was visible.
        lp.screenBrightness = savedBrightness;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onResume() {
        Logger.debug("onResume");
        // An activity that already finished ends again here and skips the resume work and the
        // brightness capture.
        if (finished) {
            finish();
            return;
        }
        super.onResume();

        Logger.debug("screen brightness");
        // Captured on each resume, before any torch change, as the value that onPause and
        // applyTorch use.
        savedBrightness = getWindow().getAttributes().screenBrightness;
    }

    public void finishWithResult(CaptureOutcome result) {
        Logger.debug("Notify client and finish activity");

        final FaceSdkManager manager = FaceSdkManager.getInstance();
        // The callback is cleared after a single onResult call, and busy is reset, before the
        // activity finishes.
        ProcessCallback callback = manager.faceCallback;
        if (callback != null){
            callback.onResult(result);
        }
        manager.faceCallback = null;
        manager.busy = false;
        finish();
    }

    public final void applyTorch(boolean enable) {
        // Uses the hardware flash when there is one; otherwise it emulates a light by passing
        // savedBrightness to the UI fragment and switching the face area's light state.
        if (cameraFragment.hasFlash()) {
            cameraFragment.setFlash(enable);
        } else {
            lightOn = enable;
            uiFragment.setBrightness(savedBrightness);
            faceAreaView.setLightState(enable);
        }
    }
}
