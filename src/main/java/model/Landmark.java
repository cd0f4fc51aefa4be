package model;

import android.graphics.PointF;

/**
 * A point of a face; type is one of the 0..11 kinds that RequestPayload.landmarksToJson names.
 */
public class Landmark {
    public final PointF position;
    /**
     * This is a plain int, so no value outside 0..11 is rejected here.
     */
    public final int type;

    public Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }
}
