/*
 * Checked exception for the face capture flow that carries a FaceCaptureError, an optional detail
 * message and, when liveness caused the failure, the LivenessException behind it. getMessage turns
 * the code into fixed text instead of returning the stored message.
 */
package com.ralnevio.facesdk.analysis;

import com.ralnevio.facesdk.codes.FaceCaptureError;

public final class FaceCaptureException extends Exception {

    public final FaceCaptureError error;
    /**
     * Null unless the three-argument constructor set it.
     */
    public LivenessException livenessException;

    public FaceCaptureException(FaceCaptureError error) {
        this.error = error;
    }

    public FaceCaptureException(FaceCaptureError error, String message) {
        super(message);
        this.error = error;
    }

    public FaceCaptureException(FaceCaptureError error, String message, LivenessException livenessException) {
        // Delegates first, so error and message are in place before the liveness cause is
        // attached.
        this(error, message);
        this.livenessException = livenessException;
    }

    public FaceCaptureError getError() {
        return error;
    }

    public LivenessException getLivenessException() {
        return livenessException;
    }

    @Override
    public String getMessage() {
        // All eight FaceCaptureError constants have a case, so the text comes from here even when
        // a constructor message was given; for example API_CALL_FAILED yields the Face API text
        // whatever message was passed.
        switch (getError()) {
            case CONTEXT_IS_NULL:
                return "Context is null.";
            case IN_PROGRESS_ALREADY:
                return "In process already.";
            case CANCELLED:
                return "Cancelled by user.";
            case PROCESSING_TIMEOUT:
                return "Face capture processing timeout.";
            case API_CALL_FAILED:
                return "Face API Service call failed.";
            case PROCESSING_FAILED:
                return "Liveness check failed.";
            case ZOOM_NOT_SUPPORTED:
                return "Zoom is not supported by camera.";
            case NO_LICENSE:
                return "Service is missing a valid licence.";
            default:
                return super.getMessage();
        }
    }
}
