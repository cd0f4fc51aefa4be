/*
 * Final-field request pairing a bitmap with its capture source and an optional label; the
 * two-argument constructor delegates with a null label.
 */
package com.ralnevio.facesdk.capture;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.codes.CaptureSource;

public final class ImageRequest {
    public final String label;
    public final CaptureSource type;
    public final Bitmap bitmap;

    public ImageRequest(CaptureSource captureSource, Bitmap bitmap) {
        // There is no getter for label, so callers read the public field.
        this(captureSource, null, bitmap);
    }

    public ImageRequest(CaptureSource captureSource, String label, Bitmap bitmap) {
        this.type = captureSource;
        this.label = label;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public CaptureSource getType() {
        return type;
    }
}
