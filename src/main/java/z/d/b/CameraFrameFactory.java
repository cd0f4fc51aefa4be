package z.d.b;

/**
 * Builds the recognizer's input from a camera preview frame.
 */
public class CameraFrameFactory {
    /**
     * data is an NV21 frame of width x height; rotation (degrees, clockwise) turns it upright.
     */
    public static CameraFrame buildFrame(byte[] data, int width, int height, int rotation) {
        // Any int rotation is accepted; the frame reduces it modulo 360.
        return new CameraFrame(data, width, height, rotation);
    }
}
