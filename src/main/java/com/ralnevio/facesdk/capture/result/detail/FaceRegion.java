/*
 * Describes one detected face: an index, a nullable Double score, a list of Points and a bounding
 * Rect, all final.
 */
package com.ralnevio.facesdk.capture.result.detail;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public final class FaceRegion {
    public final int index;
    public final Double score;
    public final List<Point> points;
    public final Rect bounds;
    /**
     * The only mutable field; it stays null until code assigns it directly, because there is no
     * setter.
     */
    public Bitmap crop;

    public FaceRegion(int index, Double score, List<Point> allPoints, Rect bounds) {
        this.index = index;
        this.score = score;
        this.points = allPoints;
        this.bounds = bounds;
    }

    public int getIndex() {
        return index;
    }

    public Rect getBounds() {
        return bounds;
    }

    public List<Point> getPoints() {
        return this.points;
    }

    public Double getScore() {
        return score;
    }

    public Bitmap getCrop() {
        return crop;
    }

}
