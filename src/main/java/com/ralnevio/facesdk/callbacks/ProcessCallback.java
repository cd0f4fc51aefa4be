package com.ralnevio.facesdk.callbacks;

import com.ralnevio.facesdk.capture.result.CaptureOutcome;

/**
 * The interface that provides the result of the process to user.
 * Result takes place as {@link com.ralnevio.facesdk.capture.result.CaptureOutcome}
 */
public interface ProcessCallback {

    /**
     * Function used to get the result of the process to a user.
     * Result takes place as {@link com.ralnevio.facesdk.capture.result.CaptureOutcome}
     */
    void onResult(final CaptureOutcome captureOutcome);
}
