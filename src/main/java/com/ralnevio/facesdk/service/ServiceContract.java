/*
 * Declares the callbacks that bring request parameters into ServiceBase's asynchronous calls and
 * carry results out of them.
 */
package com.ralnevio.facesdk.service;

import com.ralnevio.facesdk.capture.result.detail.FaceScan;

import results.ServiceError;

public interface ServiceContract {
    interface RequestParams {
        String getSessionId();

        int getTryId();

        boolean isCft();

        void deliver(ServiceError result);

    }

    interface ResultListener {
        void onResult(FaceScan result);
    }
}
