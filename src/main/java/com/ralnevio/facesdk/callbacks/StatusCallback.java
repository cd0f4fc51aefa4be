package com.ralnevio.facesdk.callbacks;

import com.ralnevio.facesdk.capture.result.CaptureFrame;

/**
 * The interface that provides the status of the process to user.
 * Status takes place as {@link CaptureFrame}
 */
public interface StatusCallback {

    /**
     * Function used to get the status of the process to a user.
     * @param captureFrame {@link CaptureFrame} frame that contains info about the state of the process.
     */
    void onStatus(final CaptureFrame captureFrame);
}
