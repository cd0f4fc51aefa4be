package com.ralnevio.common;

/**
 * What a camera screen hears from its CameraFragment: each preview frame (NV21) and whether the
 * camera could be opened with the CAMERA permission.
 */
public interface CameraCallback {

    void onFrame(byte[] data);

    /**
     * Called on every open attempt, also after switchCamera. False also covers a granted
     * permission whose open failed.
     */
    void onPermissionResult(boolean granted);
}
