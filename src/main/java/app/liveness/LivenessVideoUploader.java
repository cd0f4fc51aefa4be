/*
 * Uploads a recorded liveness video once the camera recorder reports that it has stopped.
 * onStopped builds an upload service from a chosen URL and connection configurer and reads the
 * activity's capture state and the recorder's tag. It hands these, with request parameters, to a
 * VideoUploadTask on a background thread. The request parameters supply the activity's session id
 * and this uploader's try id, and their deliver callback removes the local file.
 */
package app.liveness;

import android.content.Intent;

import results.ServiceError;

import com.ralnevio.common.log.Logger;
import com.ralnevio.common.video.CameraVideoRecorder;
import com.ralnevio.facesdk.FaceCaptureActivity2;
import com.ralnevio.facesdk.FaceSdkManager;
import com.ralnevio.facesdk.connection.RequestConfigurer;
import com.ralnevio.facesdk.service.ServiceContract;
import com.ralnevio.facesdk.service.VideoUploadService;
import com.ralnevio.facesdk.service.VideoUploadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LivenessVideoUploader implements CameraVideoRecorder.StopCallback {
    public final FaceCaptureActivity2<?> activity;
    public final int tryId;

    public LivenessVideoUploader(FaceCaptureActivity2<?> activity, int tryId) {
        this.activity = activity;
        this.tryId = tryId;
    }

    @Override
    public void onStopped(int code, final String videoPath) {
        final File videoFile = new File(videoPath);
        // When the file is missing, nothing is uploaded and no callback runs; the stop code is
        // never checked.
        if(videoFile.exists()) {
            Intent intent = this.activity.getIntent();
            String serviceUrl = FaceSdkManager.getInstance().serviceUrl;
            // When the activity has an intent, its serviceUrl extra takes precedence over the
            // manager's URL.
            if(intent != null) {
                serviceUrl = intent.getStringExtra("serviceUrl");
            }

            VideoUploadService.VideoUploadBuilder builder = new VideoUploadService.VideoUploadBuilder(serviceUrl);
            WeakReference<RequestConfigurer> configurerReference = FaceSdkManager.getInstance().faceActivityRef;
            // With no reference, the builder's configurer is left unset.
            if(configurerReference != null) {
                builder.connectionConfigurer = configurerReference.get();
            }

            VideoUploadService uploadService = new VideoUploadService(builder);
            // Read now, at stop time, so the task uploads with this capture's values even if the
            // activity changes them later.
            final int captureState = this.activity.captureState;
            final boolean rawTag = this.activity.videoRecorder.rawTag;
            ServiceContract.RequestParams requestParams = new ServiceContract.RequestParams() {
                @Override
                public String getSessionId() {
                	return LivenessVideoUploader.this.activity.sessionId;
                }

                @Override
                public void deliver(ServiceError serviceError) {
                    // Runs on any delivered answer and deletes the file without looking at it.
                    videoFile.delete();
                }

                @Override
                public boolean isCft() {
                    // Video uploads always report the sameFace flag as false.
                    return false;
                }

                @Override
                public int getTryId() {
                    // Passes through the try id given to this uploader's constructor.
                    return LivenessVideoUploader.this.tryId;
                }
            };
            // Logs the capture state read above, before the upload starts.
            Logger.debug("Start uploading liveness video with flag state: " + captureState);
            // Runs on its own executor so this callback returns without waiting for the upload;
            // after shutdown its thread ends once the upload is done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new VideoUploadTask(uploadService, videoPath, captureState, rawTag, requestParams));
            executor.shutdown();
        }
    }
}
