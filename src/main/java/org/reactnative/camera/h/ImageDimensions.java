package org.reactnative.camera.h;

/**
 * Dimensions of a camera frame as it is shown: a frame turned by 90 or 270 degrees swaps its
 * width and height.
 */
public class ImageDimensions {
    private int width;
    private int height;
    private int rotation;
    private int facing;

    public ImageDimensions(int width, int height, int rotation, int facing) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.facing = facing;
    }

    // The rotation is in degrees, as the frame callback passes it.
    private boolean isLandscape() {
        // A negative angle gives a negative remainder, so -90 is not landscape while 270 is.
        return rotation % 180 == 90;
    }

    public int getWidth() {
        // For example, a 640x480 frame at 90 degrees reports width 480.
        return isLandscape() ? height : width;
    }

    public int getHeight() {
        return isLandscape() ? width : height;
    }

    public int getFacing() {
        return facing;
    }
}
