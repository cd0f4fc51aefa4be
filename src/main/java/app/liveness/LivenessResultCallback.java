/*
 * Receives the service's answer for one liveness capture and decides whether the activity offers a
 * retry with hints or reports the result. deliver first marks liveness as no longer running. It
 * then ignores answers while the activity is not processing or has already finished, and stores
 * the frame as the activity's pending result. The other methods fill the request with the
 * activity's session and try ids and with the sameFace flag given at construction.
 */
package app.liveness;

import results.ServiceError;

import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.common.log.Logger;
import com.ralnevio.facesdk.FaceStrings;
import com.ralnevio.facesdk.analysis.LivenessException;
import com.ralnevio.facesdk.capture.result.CaptureFrame;
import com.ralnevio.facesdk.codes.FaceCaptureError;
import com.ralnevio.facesdk.codes.LivenessError;
import com.ralnevio.facesdk.codes.ProcessStatus;
import com.ralnevio.facesdk.service.ServiceContract;

public class LivenessResultCallback implements ServiceContract.RequestParams {
    public final LivenessCaptureActivity activity;
    public final boolean sameFace;

    public LivenessResultCallback(LivenessCaptureActivity activity, boolean sameFace) {
        this.activity = activity;
        this.sameFace = sameFace;
    }

    @Override
    public String getSessionId() {
    	return this.activity.sessionId;
    }

    @Override
    public void deliver(ServiceError serviceError) {
        // Cleared before the early returns, so an ignored answer still ends the running state.
        LivenessCaptureActivity.setLivenessRunning(this.activity, false);
        if(!this.activity.processing) {
            return;
        }

        if(this.activity.finished) {
            Logger.debug("Activity has already finished");
            return;
        }

        CaptureFrame result = serviceError.result;
        // Stored on both paths, including a retry, where it is not reported here.
        this.activity.pendingResult = result;
        // PASSED is the only state that starts out final; e.g. a failed frame whose face error is
        // NO_LICENSE becomes final below, while one that carries a liveness error may still retry.
        boolean done = result.getState() == ProcessStatus.PASSED;
        // Service and license failures are final, no retry is offered
        if(!done && result.getFace() != null && (result.getFace().getError() == FaceCaptureError.API_CALL_FAILED || result.getFace().getError() == FaceCaptureError.NO_LICENSE)) {
            done = true;
        }

        // Retry with hints only for a non-final result when canRetry() allows it; otherwise the result is
        // delivered.
        if(!done && this.activity.canRetry()) {
            int[] hints = null;
            LivenessException faceAnalysis;
            // Without a face analysis, or for an error not listed below, hints stay null and
            // showResults gets null.
            if(result.getFace() != null && (faceAnalysis = result.getFace().getLivenessException()) != null) {
                LivenessError error = faceAnalysis.getError();
                // UNDEFINED gets both hints, the same as the second group in the switch.
                if(error == LivenessError.UNDEFINED) {
                    hints = new int[]{FaceStrings.defaultHintFirst, FaceStrings.defaultHintSecond};
                } else {
                    switch(error) {
                        case ART_MASK_DETECTED:
                        case MOUTH_OPENED:
                        case FOREHEAD_GLASSES_DETECTED:
                        case OCCLUSION_DETECTED:
                        case MEDICINE_MASK_DETECTED:
                        case HEADDRESS_DETECTED:
                        case SMALL_AGE:
                        case SUNGLASSES_DETECTED:
                        case FACE_OVER_EMOTIONAL:
                        case CLOSED_EYES_DETECTED:
                            // This group shows only the second hint.
                            hints = new int[]{FaceStrings.defaultHintSecond};
                            break;
                        case WRONG_VIEW:
                        case WRONG_OF:
                        case WRONG_GEO:
                        case ELECTRONIC_DEVICE_DETECTED:
                        case IMAGES_COUNT_LIMIT_EXCEEDED:
                        case NOT_MATCHED:
                            hints = new int[]{FaceStrings.defaultHintFirst, FaceStrings.defaultHintSecond};
                            break;
                        case TRACK_BREAK:
                        case HIGH_ASYMMETRY:
                        case LOW_QUALITY:
                            // These three show only the first hint; as the last case, it needs no
                            // break.
                            hints = new int[]{FaceStrings.defaultHintFirst};
                    }
                }
            }

            this.activity.showResults(hints);
        } else {
            // Reached for a final result or when canRetry() refuses, and reports the frame stored
            // above.
            this.activity.notifyResult(this.activity.pendingResult);
        }
    }

    @Override
    public boolean isCft() {
        // Returns the sameFace flag fixed at construction.
        return this.sameFace;
    }

    @Override
    public int getTryId() {
        return this.activity.tryId;
    }
}
