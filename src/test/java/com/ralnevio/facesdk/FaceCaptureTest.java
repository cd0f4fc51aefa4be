/*
 * Drives face capture end to end under Robolectric. FaceSdkManager starts the permission screen,
 * which starts the capture activity, and synthetic NV21 frames go in through the shadow camera's
 * preview callback. Before each test the manager singleton is reset and one front camera turned
 * 270 degrees is registered. The tests check the hint for each frame, the outcome delivered to the
 * callback, options and controls reaching the screen, and that each way of failing or ending a
 * capture adds its outcome and leaves the manager not busy.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.facesdk.capture.result.CaptureOutcome;
import com.ralnevio.facesdk.codes.CaptureError;
import com.ralnevio.facesdk.detector.huawei.HuaweiFaceDetectorModule;
import com.ralnevio.facesdk.options.FaceCaptureOptions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import views.OverlayView;

@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<CaptureOutcome> outcomes = new ArrayList<>();

    @Before
    public void frontCamera() {
        // A fresh singleton means no capture left from an earlier test still counts as running.
        FaceSdkManager.instance = null;
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Follows the started intents: the permission screen, then the capture screen it starts. */
    private ActivityController<FaceCaptureActivity> follow(boolean granted) {
        // The capture intent is only read after the permission screen has run, because that screen
        // starts it; denial is simulated by handing the permission screen a denied result for the
        // camera request.
        CameraPermissionsActivity perm = Robolectric.buildActivity(CameraPermissionsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        if (!granted) perm.onRequestPermissionsResult(CameraPermissionsActivity.CAMERA_REQUEST,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent capture = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FaceCaptureActivity.class, capture);
    }

    private FaceCaptureActivity start() {
        FaceSdkManager.getInstance().startFaceCapture(app, outcomes::add);
        return open();
    }

    private FaceCaptureActivity open() {
        // With the permission already held, the permission screen passes straight on to the
        // capture screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FaceCaptureActivity activity = follow(true).setup().get();
        // Running posted setup work first means frames reach a screen that is fully set up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Feeds one 640x480 NV21 frame of the front camera (turned 270 degrees) holding a bright
     * ellipse on dark: centre and height in the upright frame, relative to the oval's.
     */
    private void feed(FaceCaptureActivity activity, float dx, float size, long thenMs) throws Exception {
        OverlayView oval = activity.faceAreaView.overlay;
        // Converts the wanted height from view space to frame pixels by dividing out the overlay's
        // scale and vertical factor; size 0.87 makes the face 0.87 of the oval's height.
        float h = size * oval.ovalRect.height() / oval.getScale() / oval.factorY(), w = h * 0.75f;
        // The upright frame is 480x640, so (240, 320) is its centre; dx moves the face sideways by
        // dx face widths, half a width for 0.5.
        float cx = 240 + dx * w, cy = 320;
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                // Raw row y becomes upright x and raw column x becomes upright y as 639 - x, then
                // the point is tested against the ellipse; raw row 240, column 319 lands on the
                // centre (240, 320).
                float ux = (y - cx) / (w / 2), uy = (639 - x - cy) / (h / 2);
                nv21[y * 640 + x] = (byte) (ux * ux + uy * uy <= 1 ? 220 : 20);
            }
        }
        // The chroma bytes after the 640x480 luma plane are set to 128, the neutral NV21 value,
        // giving a grey picture.
        java.util.Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        shadowOf(activity.cameraFragment.camera).invokePreviewCallback(nv21);
        // Processing runs off the main thread, so this waits up to five seconds for it before
        // advancing the looper, letting the hint reflect this frame.
        for (int i = 0; i < 500 && activity.frameProcessor.processing; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMs));
    }

    private String hint(FaceCaptureActivity activity) {
        return ((TextView) activity.findViewById(FaceViewIds.hintText)).getText().toString();
    }

    @Test
    public void capturesFaceOnceItStaysInTheOval() throws Exception {
        FaceCaptureActivity activity = start();

        // A face at 0.4 of the oval asks to come closer and one shifted half a width asks to be
        // centred.
        feed(activity, 0, 0.4f, 300);
        assertEquals(activity.getString(FaceStrings.moveCloser), hint(activity));
        feed(activity, 0.5f, 0.87f, 300);
        assertEquals(activity.getString(FaceStrings.centerFace), hint(activity));
        // A centred face must hold: after 1100 ms of looper time there is still no outcome, and
        // the next centred frame completes the capture.
        feed(activity, 0, 0.87f, 1100);
        assertTrue(outcomes.isEmpty());
        feed(activity, 0, 0.87f, 0);

        assertEquals(1, outcomes.size());
        // A successful outcome is told apart from the error outcomes by its null detection.
        assertNull(outcomes.get(0).getDetection());
        assertEquals(360, outcomes.get(0).getImage().getBitmap().getWidth());
        assertEquals(480, outcomes.get(0).getImage().getBitmap().getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsReachTheScreenAndItsControlsWork() {
        // A back camera that offers torch flash gives the switch somewhere to go and lets the
        // torch button turn a real flash on.
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(1, info);
        Camera back = Camera.open(1);
        Camera.Parameters params = back.getParameters();
        // The parameters are stored on the shadow camera, which is released so the activity can
        // open it later.
        params.set("flash-mode-values", "off,torch");
        back.setParameters(params);
        back.release();
        FaceSdkManager.getInstance().startFaceCaptureWithOptions(app, new FaceCaptureOptions.FaceCaptureOptionsBuilder()
                .setMouthCheck(true).setCloseEyesCheck(true).setUseStillImage(true).setMode(-1).build(), outcomes::add);
        FaceCaptureActivity activity = open();
        // the options' still-image flag forces the Huawei modules through the parcel
        assertTrue(activity.frameProcessor.detector instanceof HuaweiFaceDetectorModule);

        // the front camera has no flash: the screen lights the face
        activity.findViewById(FaceViewIds.torchButton).performClick();
        // With no flash on the front camera, the torch sets the window to full brightness; after
        // the switch to the back camera the brightness goes back to a negative value, the
        // platform's no-override setting, and the torch lights the flash.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        activity.findViewById(FaceViewIds.actionButton).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, activity.cameraFragment.getCameraType());
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 0);
        activity.findViewById(FaceViewIds.torchButton).performClick();
        assertTrue(activity.cameraFragment.isFlashOn());
    }

    private CaptureError lastError() {
        return outcomes.get(outcomes.size() - 1).getDetection().getError();
    }

    @Test
    public void everyErrorEndsInOneOutcome() {
        FaceSdkManager manager = FaceSdkManager.getInstance();
        // With a null callback there is nowhere to report, so no screen starts; a null context is
        // reported through the callback instead.
        manager.startFaceCapture(app, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        manager.startFaceCapture(null, outcomes::add);
        assertEquals(CaptureError.CONTEXT_IS_NULL, lastError());

        FaceCaptureActivity activity = start();
        // A second start while the screen is open reports IN_PROGRESS_ALREADY, and the open screen
        // still takes the close button's cancel.
        manager.startFaceCapture(app, outcomes::add);
        assertEquals(CaptureError.IN_PROGRESS_ALREADY, lastError());
        activity.findViewById(FaceViewIds.closeButton).performClick();
        assertEquals(CaptureError.CANCEL, lastError());

        // Back press cancels as well; stopFaceCapture finishes its screen once the looper runs.
        start().onBackPressed();
        assertEquals(CaptureError.CANCEL, lastError());
        activity = start();
        manager.stopFaceCapture(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The count stays at four (null context, duplicate start, two cancels), so stopping
        // delivers no outcome.
        assertEquals(4, outcomes.size());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        manager.startFaceCapture(app, outcomes::add);
        // Only create runs on the capture screen after denial, and the last outcome is
        // CAMERA_NO_PERMISSION.
        follow(false).create();
        assertEquals(CaptureError.CAMERA_NO_PERMISSION, lastError());

        // With no camera registered, creating the screen reports CAMERA_NOT_AVAILABLE; six
        // outcomes in all and the manager no longer busy.
        ShadowCamera.clearCameraInfo();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        manager.startFaceCapture(app, outcomes::add);
        follow(true).create();
        assertEquals(CaptureError.CAMERA_NOT_AVAILABLE, lastError());
        assertEquals(6, outcomes.size());
        assertFalse(manager.busy);
    }
}
