package com.ralnevio.facesdk.callbacks;

import com.ralnevio.facesdk.capture.result.detail.FaceScan;

/**
 * The interface that provides the errors of the process to user.
 * Errors takes place as {@link FaceScan}
 */
public interface ErrorCallback {

    /**
     * Function used to get the errors of the process to user.
     * @param errors face scan that stand as error while the process.
     */
    void onError(final FaceScan errors);
}
