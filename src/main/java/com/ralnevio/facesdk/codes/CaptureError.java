package com.ralnevio.facesdk.codes;

/**
 * Failure reasons for capture; CaptureException maps each one to a fixed message.
 */
public enum CaptureError {

    /**
     * Cancelled by user.
     */
    CANCEL,

    /**
     * Device has no available camera.
     */
    CAMERA_NOT_AVAILABLE,

    /**
     * Application does not have camera permission.
     */
    CAMERA_NO_PERMISSION,

    /**
     * In process already.
     */
    IN_PROGRESS_ALREADY,

    /**
     * Context is null.
     */
    CONTEXT_IS_NULL
}
