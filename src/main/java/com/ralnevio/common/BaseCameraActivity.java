package com.ralnevio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnevio.common.video.CameraVideoRecorder;

/**
 * Base of the camera screens: holds the camera fragment and the video recorder, and finishes when
 * the app broadcasts "finishActivity" (the SDK's stop calls).
 */
public abstract class BaseCameraActivity extends AppCompatActivity {
    public CameraFragment cameraFragment;
    /** How the capture ended, for the video upload: 0 done, 1 cancelled, 2 timed out, 3 paused. */
    public int captureState;
    /** Gets every preview frame as it arrives, when set. */
    public CameraCallback frameCallback;
    public int previewMode;
    public CameraVideoRecorder videoRecorder;
    public boolean recordLiveness;

    /**
     * One receiver per screen, registered in onCreate and unregistered in onDestroy.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("finishActivity");
        // The flag argument exists from API 33. Not exported means only the app's own broadcasts
        // finish the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    public void deliverFrame(byte[] data) {
        // frameCallback must be set before any frame is delivered here.
        frameCallback.onFrame(data);
    }

    /** Ends the capture: the camera sends no more frames. */
    public void finishCapture() {
        if (cameraFragment != null) {
            // The camera stays open; only frame delivery stops.
            cameraFragment.setFrameCallbackEnabled(false);
        }
    }

    /** Records the preview camera, when this screen has a recorder. */
    public void startVideoRecording() {
        if (videoRecorder != null && cameraFragment != null) {
            // The camera is null while closed, and then nothing is recorded.
            videoRecorder.start(cameraFragment.camera);
        }
    }

    public void stopVideoRecording() {
        if (videoRecorder != null) {
            videoRecorder.stop();
        }
    }
}
