/*
 * Wraps a CaptureError code in a checked exception and turns it into fixed English text when the
 * message is read; the code itself stays available through getError.
 */
package com.ralnevio.facesdk.analysis;

import com.ralnevio.facesdk.codes.CaptureError;

public final class CaptureException extends Exception {

    /**
     * generic error
     */
    public CaptureError error;

    public CaptureException(CaptureError error) {
        this.error = error;
    }

    @Override
    public String getMessage() {
        // Every CaptureError constant has a case, and a null error makes this switch throw
        // NullPointerException; default would give null, since the constructor passes no message
        // to Exception.
        switch (getError()) {
            case CAMERA_NOT_AVAILABLE:
                return "Device has no available camera.";
            case CAMERA_NO_PERMISSION:
                return "Application does not have camera permission.";
            case CANCEL:
                return "Cancelled by user.";
            case IN_PROGRESS_ALREADY:
                return "In process already.";
            case CONTEXT_IS_NULL:
                return "Context is null.";
            default:
                return super.getMessage();
        }
    }

    public CaptureError getError() {
        return error;
    }
}
