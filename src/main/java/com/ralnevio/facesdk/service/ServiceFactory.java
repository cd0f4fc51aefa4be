/*
 * A concrete ServiceBase that builds LivenessService and MatchService instances from one shared
 * base URL, still-image flag and optional connection configurer.
 */
package com.ralnevio.facesdk.service;

import com.ralnevio.facesdk.connection.RequestConfigurer;

public class ServiceFactory extends ServiceBase {
    public final String baseUrl;
    public boolean useStillImage;
    public RequestConfigurer connectionConfigurer;

    public ServiceFactory(String baseUrl, boolean useStillImage) {
        this.baseUrl = baseUrl;
        this.useStillImage = useStillImage;
    }

    @Override
    public LivenessProcessor createProcessor() {
        LivenessService.LivenessBuilder builder = new LivenessService.LivenessBuilder(baseUrl, useStillImage);
        // The configurer is read on each create call, so setting it after construction affects
        // only services created later; when it is null, the builder keeps its own null.
        if (connectionConfigurer != null)
            builder.connectionConfigurer = connectionConfigurer;
        return new LivenessService(builder);
    }

    @Override
    public MatchExecutor createMatcher() {
        MatchService.MatchBuilder builder = new MatchService.MatchBuilder(baseUrl, useStillImage);
        if (connectionConfigurer != null)
            builder.connectionConfigurer = connectionConfigurer;
        return new MatchService(builder);
    }
}
