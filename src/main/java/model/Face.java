/*
 * Value object for one detected face: a box given by its top-left position, width and height, two
 * head angles, its landmarks and three probabilities. All fields are final and are set only in the
 * constructor.
 */
package model;

import android.graphics.PointF;

import java.util.List;

/**
 * One detected face in frame coordinates: position is the top-left corner of its box.
 */
public class Face {
    public final int id;
    /**
     * The PointF and the landmark list are stored by reference, so a caller that changes them
     * later also changes this face.
     */
    public final PointF position;
    public final float width;
    public final float height;
    /**
     * Euler Y is the head's turn about the vertical axis and Euler Z its tilt in the image plane,
     * in degrees as the detector reports them.
     */
    public final float eulerY;
    public final float eulerZ;
    public final List<Landmark> landmarks;
    /**
     * GoogleFaceDetectorModule passes 0 for all three probabilities, so 0 can mean "not measured".
     */
    public final float leftEyeOpenProbability;
    public final float rightEyeOpenProbability;
    public final float smilingProbability;

    public Face(int id, PointF position, float width, float height, float eulerY, float eulerZ,
                List<Landmark> landmarks, float leftEyeOpenProbability,
                float rightEyeOpenProbability, float smilingProbability) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.landmarks = landmarks;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.smilingProbability = smilingProbability;
    }
}
