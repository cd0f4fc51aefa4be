package com.ralnevio.common.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import com.ralnevio.common.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Records the preview camera into an MP4 file in dirPath with MediaRecorder, and tells its stop
 * callback the file's path once recording stops.
 */
public class CameraVideoRecorder {

    public interface StopCallback {
        /** code: 0 when the recorder stopped cleanly, 1 when it failed to stop. */
        void onStopped(int code, String videoPath);
    }

    public final Context context;
    /** True for a face capture's video, false for a liveness one: the upload tags the latter "liveness_". */
    public final boolean rawTag;
    public final String dirPath;
    public String outputPath;
    public StopCallback stopCallback;
    public MediaRecorder recorder;
    public Camera camera;

    public CameraVideoRecorder(Context context, boolean rawTag, String dirPath) {
        this.context = context;
        this.rawTag = rawTag;
        this.dirPath = dirPath;
    }

    public void setStopCallback(StopCallback callback) {
        stopCallback = callback;
    }

    /** Starts recording the (open, previewing) camera; the sound too when RECORD_AUDIO is granted. */
    public void start(Camera camera) {
        // A second start while recording is ignored, leaving the running recorder in place.
        if (recorder != null || camera == null) return;
        File dir = new File(dirPath);
        dir.mkdirs();
        // A millisecond timestamp names each recording.
        outputPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        Camera.Size size = camera.getParameters().getPreviewSize();
        boolean audio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder can use the camera only once it is unlocked. The lock in the catch
            // gives it back after a failure.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // Sources must be set before the output format, and encoders after it, as
            // MediaRecorder requires.
            if (audio) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (audio) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(size.width, size.height);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Kept only after start succeeds, so stop does nothing after a failed start.
            recorder = mediaRecorder;
            this.camera = camera;
        } catch (IOException | RuntimeException e) {
            Logger.error(e);
            mediaRecorder.release();
            camera.lock();
        }
    }

    /** Stops and releases the recorder, gives the camera back to the app and calls the stop callback. */
    public void stop() {
        if (recorder == null) return;
        int code = 0;
        try {
            // stop throws when no valid data was recorded yet, and code 1 reports that.
            recorder.stop();
        } catch (RuntimeException e) {
            // nothing was recorded yet
            code = 1;
        }
        recorder.release();
        recorder = null;
        try {
            // reconnect takes the camera back from the recorder before it is locked to the app
            // again.
            camera.reconnect();
            camera.lock();
        } catch (IOException | RuntimeException e) {
            // the preview camera was released meanwhile
            Logger.warn("Camera not reconnected after recording: " + e.getMessage());
        }
        camera = null;
        if (stopCallback != null) {
            // Called for code 1 too, with the path of a file that may hold no usable video.
            stopCallback.onStopped(code, outputPath);
        }
    }
}
