/*
 * Checked exception for a failed liveness check that keeps the exact LivenessError but reports
 * only a coarse category through getMessage, so callers that need the specific reason must read
 * getError.
 */
package com.ralnevio.facesdk.analysis;

import com.ralnevio.facesdk.codes.LivenessError;

public final class LivenessException extends Exception {

    public final LivenessError error;

    // Constructor with no message
    public LivenessException(LivenessError error) {
        this.error = error;
    }

    // Getter for generic error
    public LivenessError getError() {
        return error;
    }

    // Custom message based on the error type
    @Override
    public String getMessage() {
        // Maps the 21 LivenessError constants onto five texts: three environment codes, ten
        // subject codes, six codes reported as unknown, and NO_LICENSE and UNDEFINED on their own;
        // for example SMALL_AGE gives Subject error, and a null error throws NullPointerException.
        switch (getError()) {
            case LOW_QUALITY:
            case HIGH_ASYMMETRY:
            case TRACK_BREAK:
                return "Environment error";

            case CLOSED_EYES_DETECTED:
            case FACE_OVER_EMOTIONAL:
            case SUNGLASSES_DETECTED:
            case SMALL_AGE:
            case HEADDRESS_DETECTED:
            case MEDICINE_MASK_DETECTED:
            case OCCLUSION_DETECTED:
            case FOREHEAD_GLASSES_DETECTED:
            case MOUTH_OPENED:
            case ART_MASK_DETECTED:
                return "Subject error";

            case NOT_MATCHED:
            case IMAGES_COUNT_LIMIT_EXCEEDED:
            case ELECTRONIC_DEVICE_DETECTED:
            case WRONG_GEO:
            case WRONG_OF:
            case WRONG_VIEW:
                return "Unknown error";

            case NO_LICENSE:
                return "No license";

            case UNDEFINED:
                return "Undefined";
            // No declared constant reaches this branch; it would return null, as no constructor
            // passes a message.
            default:
                return super.getMessage(); // Calls the base class's getMessage method
        }
    }
}
