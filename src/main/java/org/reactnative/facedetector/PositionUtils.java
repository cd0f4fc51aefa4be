package org.reactnative.facedetector;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * Moves positions given in view coordinates.
 */
public class PositionUtils {
    /**
     * Mirrors the x of a position across a frame of the given width: x is taken back to frame
     * coordinates with scaleX, mirrored there, and scaled again.
     */
    public static WritableMap mirrorHorizontally(ReadableMap position, int width, double scaleX) {
        WritableMap mirrored = Arguments.createMap();
        // Merging first keeps the other keys, such as y. Only x is replaced, and the input map is
        // left as it is.
        mirrored.merge(position);
        // For example, width 360, scaleX 2 and x 100 give (360 - 50) * 2 = 620, which is the view
        // width minus x.
        mirrored.putDouble("x", (width - position.getDouble("x") / scaleX) * scaleX);
        return mirrored;
    }

    public static WritableMap translateHorizontally(ReadableMap position, double dx) {
        WritableMap moved = Arguments.createMap();
        moved.merge(position);
        moved.putDouble("x", position.getDouble("x") + dx);
        return moved;
    }
}
