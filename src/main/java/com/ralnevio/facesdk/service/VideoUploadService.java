/*
 * HTTP service for video uploads; it uses the base's sendRequest with still-image mode off. Both
 * error hooks return null, so this class never turns a response body into an exception or failure.
 */
package com.ralnevio.facesdk.service;

import org.json.JSONObject;

import com.ralnevio.facesdk.connection.RequestConfigurer;

import p.ApiFailure;
import p.HttpServiceBase;

public class VideoUploadService extends HttpServiceBase {

    public static class VideoUploadBuilder {
        public String baseUrl;
        public RequestConfigurer connectionConfigurer;

        public VideoUploadBuilder(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }

    public VideoUploadService(VideoUploadBuilder builder) {
        super(builder.baseUrl, false, builder.connectionConfigurer);
    }

    @Override
    public Exception parseError(JSONObject data) {
        return null;
    }

    @Override
    public ApiFailure checkFailure(JSONObject data) {
        return null;
    }
}
