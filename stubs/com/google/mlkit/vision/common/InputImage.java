// Stand-in for ML Kit's input image (com.google.mlkit.vision.common.InputImage), made from a bitmap.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // The stand-in recognizer reads the bitmap as it is; its caller passes upright frames (rotation 0).
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
