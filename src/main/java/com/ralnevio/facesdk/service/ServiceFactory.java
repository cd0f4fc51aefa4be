package com.ralnevio.facesdk.service;

import com.ralnevio.facesdk.connection.RequestConfigurer;

public class ServiceFactory extends ServiceBase {
    public final String baseUrl;
    public boolean secure;
    public RequestConfigurer connectionConfigurer;

    public ServiceFactory(String baseUrl, boolean secure) {
        this.baseUrl = baseUrl;
        this.secure = secure;
    }

    @Override
    public LivenessProcessor createProcessor() {
        LivenessService.LivenessBuilder builder = new LivenessService.LivenessBuilder(baseUrl, secure);
        if (connectionConfigurer != null)
            builder.connectionConfigurer = connectionConfigurer;
        return new LivenessService(builder);
    }

    @Override
    public MatchExecutor createMatcher() {
        MatchService.MatchBuilder builder = new MatchService.MatchBuilder(baseUrl, secure);
        if (connectionConfigurer != null)
            builder.connectionConfigurer = connectionConfigurer;
        return new MatchService(builder);
    }
}
