// Stand-in for the Google Mobile Vision Frame (com.google.android.gms.vision.Frame), which is not
// served here: holds the image's luminance turned upright by the frame's rotation.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    /** Luminance 0..255, row by row, upright. */
    public int[] luminance;
    public int width;
    public int height;

    public static class Builder {
        private ByteBuffer data;
        private Bitmap bitmap;
        private int width, height, rotation;

        /** NV21 (or any Y-first format): only the luminance plane is read. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // The format argument is ignored here; the library's builder rejects formats other
            // than NV16, NV21 and YV12 with an exception.
            this.data = data;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            return this;
        }

        /** Quarter turns clockwise that make the image upright. */
        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Frame build() {
            int[] lum = new int[width * height];
            if (bitmap != null) {
                bitmap.getPixels(lum, 0, width, 0, 0, width, height);
                for (int i = 0; i < lum.length; i++) {
                    int c = lum[i];
                    lum[i] = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
                }
            } else {
                for (int i = 0; i < lum.length; i++) lum[i] = data.get(i) & 0xFF;
            }
            Frame frame = new Frame();
            frame.luminance = lum;
            frame.width = width;
            frame.height = height;
            // This stub turns the pixels at build time, so 90 degrees makes a w×h image h×w. The
            // library's Frame keeps the data as given and records the rotation only in its
            // metadata.
            for (int turn = 0; turn < (rotation & 3); turn++) {
                int w = frame.width, h = frame.height;
                int[] turned = new int[w * h];
                for (int y = 0; y < h; y++)
                    for (int x = 0; x < w; x++)
                        turned[x * h + (h - 1 - y)] = frame.luminance[y * w + x];
                frame.luminance = turned;
                frame.width = h;
                frame.height = w;
            }
            return frame;
        }
    }
}
