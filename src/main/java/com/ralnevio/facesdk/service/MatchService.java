/*
 * Sends a face-match request built from a SessionConfig and returns the parsed FaceScan. execute
 * encodes the config with MatchJsonEncoder, posts it to /api/match as application/json through the
 * inherited sendRequest, and passes the response to MatchResponseParser. parseError and
 * checkFailure are the hooks the base uses for error bodies.
 */
package com.ralnevio.facesdk.service;

import java.util.Collections;

import org.json.JSONObject;

import com.ralnevio.facesdk.analysis.MatchFacesException;
import com.ralnevio.facesdk.capture.result.detail.FaceScan;
import com.ralnevio.facesdk.config.SessionConfig;
import com.ralnevio.facesdk.connection.RequestConfigurer;

import p.HttpResponse;
import p.HttpServiceBase;
import p.MatchJsonEncoder;
import p.MatchResponseParser;
import p.ApiFailure;

public class MatchService extends HttpServiceBase implements ServiceBase.MatchExecutor {
    public static class MatchBuilder {
        public String baseUrl;
        public boolean useStillImage;
        public RequestConfigurer connectionConfigurer;

        public MatchBuilder(String baseUrl, boolean useStillImage) {
            this.baseUrl = baseUrl;
            this.useStillImage = useStillImage;
        }
    }

    public MatchService(MatchBuilder builder) {
        super(builder.baseUrl, builder.useStillImage, builder.connectionConfigurer);
    }

    @Override
    public FaceScan execute(SessionConfig config) {
        String jsonImages;
        try {
            jsonImages = MatchJsonEncoder.toJson(config);
        } catch (MatchFacesException e) {
            FaceScan faceScan = new FaceScan();
            faceScan.metrics = e;
            return faceScan;
        }

        String uri = baseUrl + "/api/match";
        HttpResponse response = sendRequest(uri,
                Collections.singletonMap("Content-Type", "application/json"),
                jsonImages.getBytes());
        return MatchResponseParser.parseBody(config, response);
    }

    @Override
    public Exception parseError(JSONObject data) {
        // Reading error bodies is left entirely to MatchResponseParser.
        return MatchResponseParser.parseErrorResponse(data);
    }

    @Override
    public ApiFailure checkFailure(JSONObject data) {
        // Same rule as the liveness service: a body without "code" becomes failure 7 carrying the
        // body text.
        if (!data.has("code")) {
            return new ApiFailure(7, data.toString());
        } else {
            return null;
        }
    }
}
