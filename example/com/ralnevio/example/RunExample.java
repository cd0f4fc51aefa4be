package com.ralnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.faceapi.FaceApiServer;
import com.ralnevio.facesdk.FaceCaptureActivity2;
import com.ralnevio.facesdk.FaceSdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

import views.OverlayView;

/**
 * Runs HostActivity under Robolectric: the Face API stand-in serves on loopback, and the camera
 * shadow is the phone, showing a person who holds still while the camera zooms in.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    /**
     * The test's application, used to grant permissions through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The face's height in frame pixels at no zoom, fixed once the person is in the first oval. */
    private float faceHeight;

    @Test
    public void run() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera turned 270 degrees, which frame() undoes when it places the face.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // The parameters are set on an opened camera, which is then released before the SDK opens
        // camera 0 itself.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("focal-length", "4");
        parameters.set("horizontal-view-angle", "120");
        parameters.set("vertical-view-angle", "100");
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        // Zoom ratios are percentages by zoom index 0 to 2. frame() divides them by 100, so full
        // zoom scales the face 2.13 times.
        parameters.set("zoom-ratios", "100,150,213");
        camera.setParameters(parameters);
        camera.release();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);

        FaceApiServer server = new FaceApiServer(0).start();
        try {
            FaceSdkManager.getInstance().setServiceUrl(server.getUrl());
            // setup runs onCreate, which starts the face capture session and so the first intent
            // that film follows.
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            film(host);
            // Cleared so the liveness screen's oval is measured anew. Until it is, frame() draws
            // an all-dark picture.
            faceHeight = 0;
            film(host);
            // the match result comes back on the main looper
            for (int i = 0; i < 500 && !host.done; i++) {
                idle(10);
            }
        } finally {
            server.stop();
        }
    }

    /** Opens the capture screen the SDK starts and shows the person to its camera until it closes. */
    private void film(HostActivity host) throws Exception {
        // The host's first started intent opens the permission screen. Building that screen from
        // the intent carries its extras forward.
        Intent permissions = shadowOf(host).getNextStartedActivity();
        Activity permissionScreen = Robolectric.buildActivity(CameraPermissionsActivity.class, permissions).setup().get();
        Intent capture = shadowOf(permissionScreen).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(capture.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, capture).setup();
        FaceCaptureActivity2<?> activity = (FaceCaptureActivity2<?>) screen.get();
        // Runs the main-looper tasks already posted, without advancing the clock.
        idle(0);
        // At most 400 frames. After each one the test waits up to 3 s of real time for the frame
        // processor to finish, then advances the looper 100 ms.
        for (int frame = 0; frame < 400 && !activity.isFinishing(); frame++) {
            shadowOf(activity.cameraFragment.camera).invokePreviewCallback(frame(activity));
            for (int i = 0; i < 300 && activity.frameProcessor.processing; i++) {
                Thread.sleep(10);
            }
            idle(100);
        }
        // as the system does with a finished screen
        screen.pause().stop().destroy();
    }

    /** An NV21 frame of the front camera (turned 270 degrees): a bright face with eyes and mouth on dark. */
    private byte[] frame(FaceCaptureActivity2<?> activity) {
        // Read on every frame, so a zoom the screen applied since the last frame is used.
        Camera.Parameters parameters = activity.cameraFragment.camera.getParameters();
        int width = parameters.getPreviewSize().width, height = parameters.getPreviewSize().height;
        OverlayView oval = activity.faceAreaView.overlay;
        // Measured once, after the oval has been laid out. A fixed share of the oval's height is
        // mapped back to frame pixels at no zoom.
        if (faceHeight == 0 && oval.previewHeight > 0) {
            faceHeight = 0.87f * oval.ovalRect.height() / oval.getScale() / oval.factorY();
        }
        // The current zoom index picks its ratio. For example, index 1 gives 150 / 100 = 1.5, so
        // the face is drawn 1.5 times taller.
        float zoom = parameters.getZoomRatios().get(parameters.getZoom()) / 100f;
        // The face is three quarters as wide as it is tall. The centre uses height for x and width
        // for y because the upright picture is the frame turned.
        float h = faceHeight * zoom, w = h * 0.75f, cx = height / 2f, cy = width / 2f;
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // ux and uy are coordinates in the upright picture, scaled so that the face
                // ellipse has radius 1. The frame's y becomes horizontal and its reversed x
                // becomes vertical, undoing the 270-degree turn.
                float ux = (y - cx) / (w / 2), uy = (width - 1 - x - cy) / (h / 2);
                boolean face = ux * ux + uy * uy <= 1;
                // Two small dark discs at ux = ±0.4 and uy = -0.3, each of radius about 0.14.
                boolean eye = sq(Math.abs(ux) - 0.4f) + sq(uy + 0.3f) < 0.02f;
                // A dark bar for the mouth, with |ux| below 0.35, lying within 0.06 of uy = 0.5.
                boolean mouth = Math.abs(ux) < 0.35f && Math.abs(uy - 0.5f) < 0.06f;
                // Writes the luma plane, indexed row by row as y * width + x: 220 inside the face
                // and 20 elsewhere.
                nv21[y * width + x] = (byte) (face && !eye && !mouth && faceHeight > 0 ? 220 : 20);
            }
        }
        // The interleaved chroma half of NV21 is set to 128, which carries no colour and leaves a
        // grey picture.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }

    private static float sq(float v) {
        return v * v;
    }

    private static void idle(long ms) throws InterruptedException {
        // A short real sleep before advancing the looper clock gives other threads time to post
        // their results.
        Thread.sleep(ms > 0 ? 5 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
