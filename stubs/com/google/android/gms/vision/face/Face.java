// Stand-in for the Google Mobile Vision Face (com.google.android.gms.vision.face), which is not
// served here.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Holds only an id, a box, two angles and landmarks; the library's Face also gives eye-open and
 * smiling probabilities.
 */
public class Face {
    private final int id;
    private final PointF position;
    private final float width, height, eulerY, eulerZ;
    private final List<Landmark> landmarks;

    public Face(int id, PointF position, float width, float height, float eulerY, float eulerZ,
                List<Landmark> landmarks) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.landmarks = landmarks;
    }

    public int getId() {
        return id;
    }

    /** Top-left corner of the face's box. */
    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEulerY() {
        return eulerY;
    }

    public float getEulerZ() {
        return eulerZ;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
