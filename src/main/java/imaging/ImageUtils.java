package imaging;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Camera frame and bitmap helpers. The NV21 conversion is done here rather than through YuvImage,
 * so it needs no JPEG round trip.
 */
public final class ImageUtils {

    /**
     * NV21 frame of width x height to an ARGB bitmap turned upright by rotation degrees clockwise
     * (0, 90, 180 or 270).
     */
    public static Bitmap decodeFrame(byte[] nv21, int width, int height, int rotation) {
        // Masking with 3 reduces any multiple of 90 to 0..3 quarter turns. For example, 450 gives
        // 1 and -90 gives 3.
        int turns = (rotation / 90) & 3;
        int outWidth = turns % 2 == 0 ? width : height;
        int outHeight = turns % 2 == 0 ? height : width;
        // The buffer is sized from the unrotated frame, since swapping the sides keeps the pixel
        // count.
        int[] argb = new int[width * height];
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = (nv21[y * width + x] & 0xFF) - 16;
                // NV21 stores one V,U pair for each 2x2 block after the luma plane. x & ~1 picks
                // the even column, where that pair starts in its row.
                int uv = chroma + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                // The coefficients are scaled by 1024 and ">> 10" removes the scale. For example,
                // 1192 is about 1.164 * 1024.
                int c = 1192 * Math.max(luma, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                int outX, outY;
                switch (turns) {
                    // One clockwise quarter turn sends source row y to column height - 1 - y, so
                    // the top row lands in the rightmost column.
                    case 1: outX = height - 1 - y; outY = x; break;
                    case 2: outX = width - 1 - x; outY = height - 1 - y; break;
                    case 3: outX = y; outY = width - 1 - x; break;
                    default: outX = x; outY = y;
                }
                // The index uses outWidth because rows of the output have the rotated width.
                argb[outY * outWidth + outX] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }

    /** Both sides times factor, e.g. 0.75 turns 1280x960 into 960x720. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float factor) {
        // Each side is rounded to the nearest pixel, so factor 0.5 on 5 px gives 3. A side that
        // rounds to 0 makes createScaledBitmap throw.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                Math.round(bitmap.getHeight() * factor), true);
    }

    public static byte[] compressJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality runs from 0 to 100. JPEG keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
