package com.ralnevio.facesdk.connection;

import java.net.HttpURLConnection;

/**
 * Passed through the service builders to the HTTP base class; it stays null unless a caller sets
 * one.
 */
public interface RequestConfigurer {
    /**
     * An interface, which can modify connection parameters.
     *
     * @param connection http connection to be modified
     */
    void configure(HttpURLConnection connection);
}
