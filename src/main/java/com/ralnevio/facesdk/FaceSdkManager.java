/*
 * Singleton entry point that starts the face capture and liveness activities and runs face
 * matching against a remote service. Both start calls check their arguments in the same order: a
 * null callback is only logged, a null context or the busy flag is reported through the callback
 * as an error, and otherwise the callback is stored before the activity is launched.
 * LivenessCaptureActivity later reads the stored liveness callback, delivers to it and clears it
 * together with busy. The matching service is built lazily from the current URL and the weakly
 * held request configurer.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.util.Patterns;

import com.ralnevio.common.log.Logger;
import com.ralnevio.facesdk.analysis.CaptureException;
import com.ralnevio.facesdk.analysis.FaceCaptureException;
import com.ralnevio.facesdk.analysis.MatchFacesException;
import com.ralnevio.facesdk.callbacks.ErrorCallback;
import com.ralnevio.facesdk.callbacks.ProcessCallback;
import com.ralnevio.facesdk.callbacks.StatusCallback;
import com.ralnevio.facesdk.capture.result.CaptureFrame;
import com.ralnevio.facesdk.capture.result.CaptureOutcome;
import com.ralnevio.facesdk.capture.result.detail.FaceScan;
import com.ralnevio.facesdk.codes.CaptureError;
import com.ralnevio.facesdk.codes.FaceCaptureError;
import com.ralnevio.facesdk.codes.MatchFacesError;
import com.ralnevio.facesdk.config.SessionConfig;
import com.ralnevio.facesdk.connection.RequestConfigurer;
import com.ralnevio.facesdk.options.FaceCaptureOptions;
import com.ralnevio.facesdk.options.MatchFacesOptions;
import com.ralnevio.facesdk.options.SingleFlagOptions;
import com.ralnevio.facesdk.service.ServiceBase;
import com.ralnevio.facesdk.service.ServiceContract;
import com.ralnevio.facesdk.service.ServiceFactory;

import app.liveness.LivenessLauncher;

import java.lang.ref.WeakReference;

final public class FaceSdkManager extends LivenessLauncher {

    public static FaceSdkManager instance;

    public WeakReference<RequestConfigurer> faceActivityRef;

    public ServiceContract service;

    /**
     * Built on the first call; the same object is returned afterwards.
     */
    public static FaceSdkManager getInstance() {
        if (instance == null) {
            instance = new FaceSdkManager();
        }
        return instance;
    }

    public String getVersion() {
        return "4.1.1745";
    }

    /**
     * While the default URL is in force this returns an empty string, so callers see the default
     * as unset.
     */
    public String getServiceUrl() {
        if (serviceUrl.equals(DEFAULT_SERVICE_URL))
            return "";

        return serviceUrl;
    }

    public void setServiceUrl(String url) {
        // A string that fails Android's web URL pattern raises no error; it restores the default
        // instead.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            serviceUrl = DEFAULT_SERVICE_URL;
            return;
        }

        // Only one trailing slash is removed: a URL ending in two slashes keeps one.
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);

        serviceUrl = url;
    }


    public void detectFace(SessionConfig config, ErrorCallback callback) {
        detectFaceWithOptions(config, new SingleFlagOptions.SingleFlagOptionsBuilder().build(), callback);
    }

    public void detectFaceWithOptions(SessionConfig config, SingleFlagOptions options, ErrorCallback callback) {
        boolean report = true;

        // A null callback ends the call with only a log line; a null config is reported as
        // PROCESSING_FAILED inside a FaceScan and nothing is sent.
        if (callback == null) {
            Logger.debug("Completion is null");
            report = false;
        } else if (config == null) {
            MatchFacesException exc = new MatchFacesException(MatchFacesError.PROCESSING_FAILED, "Input request cannot be null");
            FaceScan scan = new FaceScan();
            scan.metrics = exc;
            callback.onError(scan);
            report = false;
        }

        if (!report) return;

        // The service is built only while the field is null, so a URL or configurer set later does
        // not reach an existing service unless the field is cleared.
        if (service == null) {
            String currentServiceUrl = this.serviceUrl;
            boolean useStillImage = options.isUseStillImage();
            WeakReference<RequestConfigurer> requestConfigurer = this.faceActivityRef;
            ServiceFactory factory = new ServiceFactory(currentServiceUrl, useStillImage);
            if (requestConfigurer != null) {
                // The configurer is held weakly, so get() may return null once it has been
                // collected.
                factory.connectionConfigurer = requestConfigurer.get();
            }
            service = factory;
        }

        ServiceContract currentService = service;
        // Every result the service reports goes to the callback's onError, since the listener is
        // just a reference to it.
        ServiceContract.ResultListener listener = callback::onError;
        ((ServiceBase) currentService).matchAsync(config, listener);
    }

    public void startLiveness(Context context, StatusCallback callback) {
        // Default options turn pitch checking on and pass mode -1.
        startLivenessWithOptions(context, new MatchFacesOptions.MatchFacesOptionsBuilder().setPitchCheck(true).setMode(-1).build(), callback);
    }

    public void startLivenessWithOptions(Context context, MatchFacesOptions options, StatusCallback callback) {
        if (callback == null) {
            Logger.debug("Completion is null");
            return;
        }
        if (context == null) {
            Logger.debug("Context is null");
            FaceCaptureException exc = new FaceCaptureException(FaceCaptureError.CONTEXT_IS_NULL);

            CaptureFrame frame = new CaptureFrame();
            frame.face = exc;
            callback.onStatus(frame);
            return;
        }
        // busy is not set here; LivenessCaptureActivity.notifyResult clears it when it delivers a
        // result.
        if (busy) {
            Logger.debug("Is detecting face already");
            FaceCaptureException exc = new FaceCaptureException(FaceCaptureError.IN_PROGRESS_ALREADY);

            CaptureFrame frame = new CaptureFrame();
            frame.face = exc;
            callback.onStatus(frame);
            return;
        }
        // Stored before launch so the activity can deliver to it; stopLivenessCapture clears it.
        livenessCallback = callback;
        launchActivity(context, options, LivenessCaptureActivity.class);
    }

    public void stopFaceCapture(Context context) {
        stopActivity(context);
        faceCallback = null;
    }

    public void startFaceCapture(Context context, ProcessCallback callback) {
        startFaceCaptureWithOptions(context, new FaceCaptureOptions.FaceCaptureOptionsBuilder().setPitchCheck(true).setMode(-1).build(), callback);
    }

    public void startFaceCaptureWithOptions(Context context, FaceCaptureOptions options, ProcessCallback callback) {
        if (callback == null) {
            Logger.debug("Completion is null");
            return;
        }
        if (context == null) {
            Logger.debug("Context is null");
            CaptureException exc = new CaptureException(CaptureError.CONTEXT_IS_NULL);
            CaptureOutcome outcome = new CaptureOutcome();
            outcome.detection = exc;
            callback.onResult(outcome);
            return;
        }
        if (busy) {
            Logger.debug("Is detecting face already");
            CaptureException exc = new CaptureException(CaptureError.IN_PROGRESS_ALREADY);

            CaptureOutcome outcome = new CaptureOutcome();
            outcome.detection = exc;
            callback.onResult(outcome);
            return;
        }
        faceCallback = callback;
        launchActivity(context, options, FaceCaptureActivity.class);
    }

    public void stopLivenessCapture(Context context) {
        stopActivity(context);
        livenessCallback = null;
    }
}
