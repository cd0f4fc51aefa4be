/*
 * Runs the liveness capture against a local FaceApiServer under Robolectric. Each test sets a
 * front camera's parameters, starts liveness through FaceSdkManager, follows the permission screen
 * into LivenessCaptureActivity and feeds synthetic NV21 frames. A run has a first detection stage,
 * a zoomed stage whose frames are kept, then a second detection. The test writes bytes at the
 * video recorder's output path itself so that uploads can be checked by tag, session and size.
 * Tests cover a pass, a liveness error retried to the limit, a timeout retry, cancel, a camera
 * without zoom and an unreachable service.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.faceapi.FaceApiServer;
import com.ralnevio.facesdk.capture.result.CaptureFrame;
import com.ralnevio.facesdk.codes.FaceCaptureError;
import com.ralnevio.facesdk.codes.LivenessError;
import com.ralnevio.facesdk.codes.ProcessStatus;
import com.ralnevio.facesdk.options.MatchFacesOptions;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import views.OverlayView;

@RunWith(RobolectricTestRunner.class)
public class LivenessTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<CaptureFrame> results = new ArrayList<>();
    private FaceApiServer server;
    private LivenessCaptureActivity activity;
    /** Face height in upright frame pixels at zoom ratio 1: 0.85 of the first stage's oval. */
    private float faceHeight;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh manager pointed at its own server before any start.
        FaceSdkManager.instance = null;
        server = new FaceApiServer(0).start();
        FaceSdkManager.getInstance().setServiceUrl(server.getUrl());
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A front camera whose zoom (when it has one) enlarges the scene 2.12 times; starts the liveness capture. */
    private void start(MatchFacesOptions options, boolean zoom) throws Exception {
        // The parameters are set on a camera opened and released here, so the activity finds them
        // when it opens camera 0; zoom ratios are in hundredths, so 100 and 212 with max-zoom 1
        // allow exactly one step, to 2.12 times.
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        p.set("focal-length", "4");
        p.set("horizontal-view-angle", "120");
        p.set("vertical-view-angle", "120");
        if (zoom) {
            p.set("zoom-supported", "true");
            p.set("max-zoom", "1");
            p.set("zoom-ratios", "100,212");
        }
        camera.setParameters(p);
        camera.release();
        if (options == null) FaceSdkManager.getInstance().startLiveness(app, results::add);
        else FaceSdkManager.getInstance().startLivenessWithOptions(app, options, results::add);
        Robolectric.buildActivity(CameraPermissionsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = Robolectric.buildActivity(LivenessCaptureActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(0);
        feed(false);
        OverlayView oval = activity.faceAreaView.overlay;
        // Measured at zoom index 0, ratio 1, so feed can scale it by whatever ratio the camera
        // later uses.
        faceHeight = 0.85f * oval.ovalRect.height() / oval.getScale() / oval.factorY();
    }

    private void start(int retries) throws Exception {
        start(new MatchFacesOptions.MatchFacesOptionsBuilder().setRetries(retries).build(), true);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (at most a few seconds). */
    private void await(BooleanSupplier condition) throws Exception {
        // Each round sleeps so background work and server replies can progress, then runs what
        // they posted; 600 rounds of 10 ms bound the wait near six seconds.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * One 640x480 NV21 frame of the front camera (turned 270 degrees): dark, with a bright centred
     * ellipse when face is set, as large as the camera's current zoom ratio makes it.
     */
    private void feed(boolean face) throws Exception {
        Camera.Parameters p = activity.cameraFragment.camera.getParameters();
        // At zoom index 1 the ratio 212 makes the face 2.12 times faceHeight; with no zoom support
        // it stays at faceHeight.
        float h = faceHeight * (p.isZoomSupported() ? p.getZoomRatios().get(p.getZoom()) / 100f : 1), w = h * 0.75f;
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                float ux = (y - 240) / (w / 2), uy = (639 - x - 320) / (h / 2);
                // With face false every luma byte is dark.
                nv21[y * 640 + x] = (byte) (face && ux * ux + uy * uy <= 1 ? 220 : 20);
            }
        }
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        shadowOf(activity.cameraFragment.camera).invokePreviewCallback(nv21);
        // Waits up to five seconds, stopping early once the processor is finished as well as when
        // it is idle.
        for (int i = 0; i < 500 && activity.frameProcessor.processing && !activity.frameProcessor.finished; i++) {
            Thread.sleep(10);
        }
        idle(0);
    }

    /** A face kept in the oval for over a second: the detector finishes. */
    private void detect() throws Exception {
        // The second frame, after 1100 ms of looper time, is the one that finishes detection.
        feed(true);
        idle(1100);
        feed(true);
    }

    /** Ten frames in the zoomed stage (the tenth is kept, with a face or none), then the zoom starts. */
    private void keepFrame(boolean face) throws Exception {
        // keepFrame(false) is how the error test reaches its LOW_QUALITY result.
        for (int i = 0; i < 10; i++) feed(face);
        idle(1000);
    }

    @Test
    public void passesWhenTheZoomedFaceGrows() throws Exception {
        start(null, true);
        detect();
        assertTrue(activity.livenessRunning);
        File video = new File(activity.videoRecorder.outputPath);
        // These 1000 bytes must come back as the upload's size, and the file must be gone once
        // uploaded.
        Files.write(video.toPath(), new byte[1000]);
        keepFrame(true);
        // After the kept frames the camera has stepped to zoom index 1, ratio 2.12.
        assertEquals(1, activity.cameraFragment.camera.getParameters().getZoom());
        detect();
        await(() -> !results.isEmpty());

        CaptureFrame result = results.get(0);
        assertEquals(ProcessStatus.PASSED, result.getState());
        assertEquals(activity.sessionId, result.getLabel());
        assertEquals(2, result.images.length);
        assertTrue(activity.isFinishing());
        assertFalse(FaceSdkManager.getInstance().busy);
        await(() -> !video.exists());
        // Exactly one upload, tagged liveness_default, carrying the session id and the 1000 bytes
        // written above.
        assertEquals(Arrays.asList(new FaceApiServer.Upload("liveness_default", activity.sessionId, "1", 1000)), server.getUploads());
    }

    private FaceCaptureError error() {
        return results.get(0).getFace().getError();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The instructions screen shows these lines. */
    private void assertInstructions(int... ids) {
        StringBuilder text = new StringBuilder();
        // Each id becomes one line of "- " plus the string and a newline, so order and count must
        // match exactly.
        for (int id : ids) text.append("- ").append(activity.getString(id)).append('\n');
        assertEquals(View.VISIBLE, visibility(FaceViewIds.fragmentContainer));
        assertEquals(text.toString(), ((TextView) activity.findViewById(FaceViewIds.instructionsText)).getText().toString());
        assertTrue(results.isEmpty());
    }

    /** The primary button restarts at the first stage, the camera zoomed out. */
    private void retry() {
        // The first stage returns and, after a second of looper time, the zoom is back at index 0.
        activity.findViewById(FaceViewIds.primaryButton).performClick();
        assertEquals(View.VISIBLE, visibility(FaceViewIds.topFrame));
        assertEquals(View.INVISIBLE, visibility(FaceViewIds.fragmentContainer));
        idle(1000);
        assertEquals(0, activity.cameraFragment.camera.getParameters().getZoom());
    }

    @Test
    public void livenessErrorShowsInstructionsUntilTheRetryLimit() throws Exception {
        // One retry allowed: the first liveness error shows instructions, the second ends with a
        // result.
        start(1);
        detect();
        keepFrame(false);
        detect();
        // The server reply arrives on another thread, so the check waits until processing has
        // stopped.
        await(() -> !activity.processing);
        assertInstructions(FaceStrings.defaultHintFirst);

        retry();
        detect();
        keepFrame(false);
        detect();
        await(() -> !results.isEmpty());
        assertEquals(FaceCaptureError.PROCESSING_FAILED, error());
        assertEquals(LivenessError.LOW_QUALITY, results.get(0).getFace().getLivenessException().getError());
        // The retried attempt's metadata carries try_id 2.
        assertTrue(server.getLastLivenessMetadata().contains("\"try_id\":\"2\""));
        assertTrue(activity.isFinishing());
    }

    /** The zoomed stage records (the test writes the video) until the 20 s timeout stops and uploads it. */
    private void timeOut() throws Exception {
        // Advancing 20 s of looper time passes the timeout; the file's removal shows the upload
        // ran.
        detect();
        File video = new File(activity.videoRecorder.outputPath);
        Files.write(video.toPath(), new byte[10]);
        idle(20000);
        await(() -> !video.exists());
    }

    @Test
    public void timeoutOffersARetryThatPasses() throws Exception {
        start(1);
        timeOut();
        assertInstructions(FaceStrings.timeoutInstructionFirst, FaceStrings.timeoutInstructionSecond);

        retry();
        detect();
        keepFrame(true);
        detect();
        await(() -> !results.isEmpty());
        assertEquals(ProcessStatus.PASSED, results.get(0).getState());
        assertTrue(server.getLastLivenessMetadata().contains("\"try_id\":\"2\""));
        // Only the timeout video is uploaded, because the passing attempt wrote no file.
        assertEquals(Arrays.asList(new FaceApiServer.Upload("liveness_timeout", activity.sessionId, "1", 10)),
                server.getUploads());
    }

    @Test
    public void closeCancels() throws Exception {
        start(0);
        detect();
        File video = new File(activity.videoRecorder.outputPath);
        Files.write(video.toPath(), new byte[10]);
        // Closing during the zoomed stage gives CANCELLED; the 20 s idle afterwards shows the
        // timeout adds no second result, and the video goes up as liveness_aborted.
        activity.findViewById(FaceViewIds.closeButton).performClick();
        await(() -> !results.isEmpty());
        idle(20000);
        assertEquals(1, results.size());
        assertEquals(FaceCaptureError.CANCELLED, error());
        assertTrue(activity.isFinishing());
        assertFalse(FaceSdkManager.getInstance().busy);
        await(() -> !video.exists());
        assertEquals(Arrays.asList(new FaceApiServer.Upload("liveness_aborted", activity.sessionId, "1", 10)),
                server.getUploads());
    }

    @Test
    public void cameraWithoutZoomEndsThroughTheDialog() throws Exception {
        // Without zoom, start shows a dialog and no result until its positive button is pressed.
        start(new MatchFacesOptions.MatchFacesOptionsBuilder().build(), false);
        assertTrue(results.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(FaceCaptureError.ZOOM_NOT_SUPPORTED, error());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServiceIsFinal() throws Exception {
        // Binding and then closing a socket yields a local port with nothing listening, so the
        // service call cannot connect and API_CALL_FAILED ends the capture.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        FaceSdkManager.getInstance().setServiceUrl("http://127.0.0.1:" + closed.getLocalPort());
        start(0);
        detect();
        keepFrame(true);
        detect();
        await(() -> !results.isEmpty());
        assertEquals(FaceCaptureError.API_CALL_FAILED, error());
        assertTrue(activity.isFinishing());
    }
}
