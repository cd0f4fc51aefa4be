/*
 * Failure codes for face matching; MatchFacesException gives fixed text to all but
 * IMAGES_COUNT_LIMIT_EXCEEDED.
 */
package com.ralnevio.facesdk.codes;

public enum MatchFacesError {
    IMAGE_EMPTY,
    FACE_NOT_DETECTED,
    LANDMARKS_NOT_DETECTED,
    FACE_ALIGNER_FAILED,
    DESCRIPTOR_EXTRACTOR_ERROR,
    NO_LICENSE,
    IMAGES_COUNT_LIMIT_EXCEEDED,
    API_CALL_FAILED,
    PROCESSING_FAILED;

}
