/*
 * Holds a captured bitmap with its capture source and an accepted flag, all in final fields, and
 * tags each instance with a random UUID string at construction; toBase64 turns the bitmap into one
 * Base64 string.
 */
package com.ralnevio.facesdk.capture;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ralnevio.facesdk.codes.CaptureSource;

import java.util.UUID;

import imaging.ImageUtils;

public final class FaceSample {
    public final String uuid;
    public final Bitmap bitmap;
    public final boolean accepted;
    public final CaptureSource type;


    public FaceSample(Bitmap source, CaptureSource captureType, boolean accepted) {
        this.bitmap = source;
        this.type = captureType;
        this.accepted = accepted;
        // A new random UUID on every constructor call, so two samples built from the same bitmap
        // still get different ids.
        this.uuid = UUID.randomUUID().toString();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String toBase64() {
        // Passes quality 100 to ImageUtils.compressJpeg, and NO_WRAP keeps the Base64 result on a
        // single line with no newline characters.
        return Base64.encodeToString(ImageUtils.compressJpeg(bitmap, 100), Base64.NO_WRAP);
    }

    public String getUuid() {
        return uuid;
    }

    public CaptureSource getType() {
        return type;
    }

    public boolean isAccepted() {
        return this.accepted;
    }
}
