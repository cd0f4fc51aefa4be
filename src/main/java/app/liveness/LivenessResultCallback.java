package app.liveness;

import analysis.ServiceError;

import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.j_2;
import com.ralnevio.facesdk.service.f_2;

public class LivenessResultCallback implements f_2.a {
    public final LivenessCaptureActivity activity;
    public final boolean recordVideo;

    public LivenessResultCallback(LivenessCaptureActivity activity, boolean recordVideo) {
        this.activity = activity;
        this.recordVideo = recordVideo;
    }

    @Override
    public String a() {
    	return this.activity.y;
    }

    @Override
    public void a(ServiceError serviceError) {
        // Runs before any early return, so it happens even when the result is ignored.
        LivenessCaptureActivity.K(this.activity, false);
        if(!this.activity.E4) {
            return;
        }

        // A finished activity must not receive the result.
        if(this.activity.w4) {
            com.ralnevio.common.i.f_2.b("Activity has already finished");
            return;
        }

        com.ralnevio.facesdk.t.c.b result = serviceError.result;
        // Stored before deciding, so the final branch hands over this same result.
        this.activity.G4 = result;
        boolean done = result.d() == com.ralnevio.facesdk.p.e_2.PASSED;
        // Service and license failures are final, no retry is offered
        if(!done && result.b() != null && (result.b().a() == com.ralnevio.facesdk.p.d_2.API_CALL_FAILED || result.b().a() == com.ralnevio.facesdk.p.d_2.NO_LICENSE)) {
            done = true;
        }

        // Retry with hints only for a non-final result when N() allows it; otherwise the result is
        // delivered.
        if(!done && this.activity.N()) {
            int[] hints = null;
            com.ralnevio.facesdk.q.b faceAnalysis;
            // Without a face analysis, or for an error not listed below, hints stay null and J
            // gets null.
            if(result.b() != null && (faceAnalysis = result.b().b()) != null) {
                com.ralnevio.facesdk.p.c_2 error = faceAnalysis.a();
                if(error == com.ralnevio.facesdk.p.c_2.UNDEFINED) {
                    hints = new int[]{j_2.f, j_2.g};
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
                            hints = new int[]{j_2.g};
                            break;
                        case WRONG_VIEW:
                        case WRONG_OF:
                        case WRONG_GEO:
                        case ELECTRONIC_DEVICE_DETECTED:
                        case IMAGES_COUNT_LIMIT_EXCEEDED:
                        case NOT_MATCHED:
                            hints = new int[]{j_2.f, j_2.g};
                            break;
                        case TRACK_BREAK:
                        case HIGH_ASYMMETRY:
                        case LOW_QUALITY:
                            hints = new int[]{j_2.f};
                    }
                }
            }

            this.activity.J(hints);
        } else {
            this.activity.I(this.activity.G4);
        }
    }

    @Override
    public boolean b() {
        // Reports the flag given at construction.
        return this.recordVideo;
    }

    @Override
    public int c() {
        // Read from the activity at each call, not captured.
        return this.activity.n;
    }
}
