package com.ralnevio.facesdk.service;

/**
 * Key of the liveness payload's XOR encoding: a protocol constant shared with the Face API
 * server, not a secret.
 */
public final class Adb {
    public static String a() {
        // Both sides of the encoding must use this exact string.
        return "ralnevio-liveness-3d";
    }
}
