/*
 * Failure codes for face capture, each turned into text by FaceCaptureException.
 */
package com.ralnevio.facesdk.codes;

public enum FaceCaptureError {
    CONTEXT_IS_NULL,
    IN_PROGRESS_ALREADY,
    ZOOM_NOT_SUPPORTED,
    NO_LICENSE,
    CANCELLED,
    PROCESSING_TIMEOUT,
    API_CALL_FAILED,
    PROCESSING_FAILED
}
