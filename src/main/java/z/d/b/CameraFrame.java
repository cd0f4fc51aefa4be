/*
 * Holds an NV21 frame and its rotation, normalised to 0..359. On request it builds an upright
 * greyscale bitmap from the luminance plane alone, dropping the chroma, and wraps it for ML Kit.
 * The constructor is package-private, so frames are created through CameraFrameFactory.
 */
package z.d.b;

import android.graphics.Bitmap;

import com.google.mlkit.vision.common.InputImage;

/**
 * A camera frame (NV21) with the rotation that turns it upright.
 */
public class CameraFrame {
    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotation;

    CameraFrame(byte[] data, int width, int height, int rotation) {
        this.data = data;
        this.width = width;
        this.height = height;
        // Wraps any int into 0..359: for example, -90 becomes 270 and 450 becomes 90. A value that
        // is not a multiple of 90 stays as it is, and getImage then places pixels as if it were 0.
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    /**
     * The upright frame as the recognizer's input: a grey bitmap of its luminance (the Y plane of
     * NV21).
     */
    public InputImage getImage() {
        boolean turned = rotation % 180 == 90;
        int outWidth = turned ? height : width;
        int outHeight = turned ? width : height;
        // Sized width*height because turning the frame only swaps its sides.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int outX = x;
                int outY = y;
                if (rotation == 90) {
                    // Clockwise quarter turn: in a 640x480 frame, pixel (x, y) lands at column
                    // 479-y, row x of the 480x640 output.
                    outX = height - 1 - y;
                    outY = x;
                } else if (rotation == 180) {
                    outX = width - 1 - x;
                    outY = height - 1 - y;
                } else if (rotation == 270) {
                    outX = y;
                    outY = width - 1 - x;
                }
                int luma = data[y * width + x] & 0xff;
                // Multiplying by 0x010101 copies the luma byte into red, green and blue, so 0x80
                // gives 0xFF808080.
                pixels[outY * outWidth + outX] = 0xff000000 | luma * 0x010101;
            }
        }
        // Rotation 0 is passed because the pixels are already upright.
        return InputImage.fromBitmap(Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888), 0);
    }
}
