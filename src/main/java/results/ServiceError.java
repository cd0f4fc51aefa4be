package results;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.capture.result.CaptureFrame;

/**
 * A liveness request's outcome handed back to the caller: result is the frame labelled with the
 * session id, carrying the service's status and error and the images that were sent.
 */
public final class ServiceError {
    public final CaptureFrame result;

    public ServiceError(String sessionId, LivenessResult livenessResult, Bitmap[] images) {
        // livenessResult must not be null, because its fields are read here.
        result = new CaptureFrame.Builder().populate(sessionId, livenessResult.status, livenessResult.error, images).build();
    }
}
