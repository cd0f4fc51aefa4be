package results;

import com.ralnevio.facesdk.analysis.FaceCaptureException;
import com.ralnevio.facesdk.codes.ProcessStatus;

/**
 * The liveness service's answer: the status it reported, or the error that ended the request.
 */
public final class LivenessResult {
    /**
     * This stays UNKNOWN unless set, including when an error ends the request.
     */
    public ProcessStatus status = ProcessStatus.UNKNOWN;
    /**
     * This is null when no error ended the request.
     */
    public FaceCaptureException error;

    public LivenessResult() {
    }

    public LivenessResult(FaceCaptureException error) {
        this.error = error;
    }
}
