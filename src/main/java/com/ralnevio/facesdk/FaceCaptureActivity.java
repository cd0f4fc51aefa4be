/*
 * Runs one still-face capture and reports 0.75 and 1.0 as its face ratio bounds. When detection
 * finishes, the frame is re-encoded and returned as a live ImageRequest, while cancel and back
 * return a CANCEL error instead. onCreate prepares the video recorder and reads whether liveness
 * is recorded, onPermissionResult starts recording when it is, and onDestroy attaches an uploader
 * before stopping.
 */
package com.ralnevio.facesdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ralnevio.common.log.Logger;
import com.ralnevio.common.video.CameraVideoRecorder;
import com.ralnevio.facesdk.analysis.CaptureException;
import com.ralnevio.facesdk.capture.ImageRequest;
import com.ralnevio.facesdk.capture.result.CaptureOutcome;
import com.ralnevio.facesdk.codes.CaptureError;
import com.ralnevio.facesdk.codes.CaptureSource;
import com.ralnevio.facesdk.r.ProgressUiFragment;
import com.ralnevio.facesdk.options.FaceCaptureOptions;

import app.liveness.LivenessVideoUploader;

import imaging.ImageUtils;

import java.io.File;

/**
 * Capture activity for a single still face; every path ends by handing a CaptureOutcome to
 * finishWithResult.
 */
public final class FaceCaptureActivity extends FaceCaptureActivity2<FaceCaptureOptions> {

    @Override
    public void onCameraReady() {
    }

    @Override
    public float getMinFaceRatio() {
        return 0.75f;
    }

    @Override
    public float getMaxFaceRatio() {
        return 1.0f;
    }

    @Override
    public void onDetectionFinished(final byte[] frame) {
        Logger.debug("OK passed threshold, sending to process");
        // Set before the image work; the processor is released because this capture needs no
        // further frames.
        frameCompleted = true;
        frameProcessor.release();

        // Both UI steps go through uiHandler in posting order, so the capture view is shown before
        // the result is delivered.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showCaptureView();
            }
        });

        int width = cameraFragment.getPreviewWidth();
        int height = cameraFragment.getPreviewHeight();
        int rotation = cameraFragment.getFrameRotation();

        // The frame is decoded with the preview's own size and rotation, shrunk, JPEG-encoded at
        // quality 80 and decoded again, so the returned bitmap holds exactly the pixels of that
        // compressed image.
        Bitmap bmp = ImageUtils.decodeFrame(frame, width, height, rotation);
        bmp = ImageUtils.scaleBitmap(bmp, 0.75f);

        byte[] image = ImageUtils.compressJpeg(bmp, 80);
        bmp = BitmapFactory.decodeByteArray(image, 0, image.length);

        final ImageRequest imageRequest = new ImageRequest(CaptureSource.LIVE, bmp);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("Notify client with face results");
                CaptureOutcome outcome = new CaptureOutcome();
                outcome.image = imageRequest;
                finishWithResult(outcome);
            }
        });
    }

    @Override
    public void onPermissionResult(boolean authorized) {
        super.onPermissionResult(authorized);
        // Recording starts only after the base handling, and only when recordLiveness is set.
        if (recordLiveness) startVideoRecording();
    }

    @Override
    public void onCancel() {
        super.onCancel();
        CaptureOutcome outcome = new CaptureOutcome();
        // Cancel and back both report CaptureError.CANCEL with no image, after the base handling
        // runs.
        outcome.detection = new CaptureException(CaptureError.CANCEL);
        finishWithResult(outcome);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CaptureOutcome outcome = new CaptureOutcome();
        outcome.detection = new CaptureException(CaptureError.CANCEL);
        finishWithResult(outcome);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        File recPath = new File(this.getFilesDir(), "FaceVideo");
        // Created before super.onCreate, so videoRecorder is already set while the base setup
        // runs; files go under a FaceVideo folder in app storage.
        videoRecorder = new CameraVideoRecorder(this, true, recPath.getPath());

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null)
            recordLiveness = intent.getBooleanExtra("DoRecordLiveness", true);

        ProgressUiFragment progressFragment = new ProgressUiFragment();
        // commitAllowingStateLoss lets the swap go through even after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(FaceViewIds.fragmentContainer, progressFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current try id is captured so the stop callback gets the one in force when the
        // activity is destroyed.
        int currentTryId = tryId;
        if (videoRecorder != null) {
            videoRecorder.setStopCallback(new LivenessVideoUploader(this, currentTryId));
        }

        // The uploader is attached before recording stops, so it is in place for the stop.
        stopVideoRecording();
    }
}
