/*
 * Final-field record of two FaceDetail sides, a MatchFacesException and one Float value per side;
 * the getters hand the values back as double.
 */
package com.ralnevio.facesdk.capture.result.detail;

import com.ralnevio.facesdk.analysis.MatchFacesException;

public final class FacePair {
    public final MatchFacesException metrics;
    public final Float leftValue;
    public final FaceDetail left;
    public final FaceDetail right;
    public final Float rightValue;

    public FacePair(FaceDetail left, FaceDetail right, MatchFacesException metrics, Float scoreA, Float scoreB) {
        this.left = left;
        this.right = right;
        // scoreA becomes leftValue and scoreB becomes rightValue.
        this.leftValue = scoreA;
        this.rightValue = scoreB;
        this.metrics = metrics;
    }


    public MatchFacesException getMetrics() {
        return metrics;
    }

    public FaceDetail getLeft() {
        return left;
    }

    /**
     * Unboxes the Float to double, so rightValue must be non-null; e.g. 0.8f comes back as about
     * 0.800000011920929.
     */
    public double getRightValue() {
        return rightValue;
    }

    public FaceDetail getRight() {
        return right;
    }

    public double getLeftValue() {
        return leftValue;
    }
}
