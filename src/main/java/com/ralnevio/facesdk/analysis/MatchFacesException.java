/*
 * Checked exception for face matching failures that pairs a MatchFacesError with an optional
 * detail message, which getMessage uses only when the code has no fixed text.
 */
package com.ralnevio.facesdk.analysis;

import com.ralnevio.facesdk.codes.MatchFacesError;

public final class MatchFacesException extends Exception {

    public final MatchFacesError error;

    public MatchFacesException(MatchFacesError error) {
        this.error = error;
    }

    public MatchFacesException(MatchFacesError error, String message) {
        super(message);
        this.error = error;
    }

    public MatchFacesError getError() {
        return error;
    }

    @Override
    public String getMessage() {
        // Eight of the nine codes have fixed text; IMAGES_COUNT_LIMIT_EXCEEDED falls to default,
        // so it shows the constructor message, or null when the one-argument constructor was used.
        switch (getError()) {
            case NO_LICENSE:
                return "Invalid license.";
            case API_CALL_FAILED:
                return "Face API Service call failed.";
            case PROCESSING_FAILED:
                return "MatchFaces check failed.";
            case DESCRIPTOR_EXTRACTOR_ERROR:
                return "Failed to extract descriptor.";
            case FACE_ALIGNER_FAILED:
                return "Aligner failed.";
            case FACE_NOT_DETECTED:
                return "Face not detected on image.";
            case IMAGE_EMPTY:
                return "Image is empty.";
            case LANDMARKS_NOT_DETECTED:
                return "Failed to detect landmarks.";
            default:
                return super.getMessage();
        }
    }
}
