// Stand-in for the Google Mobile Vision FaceDetector (com.google.android.gms.vision.face), which is
// not served here. It finds one face as the bright region of a frame on a dark background: the box
// of the pixels brighter than the midpoint of the frame's darkest and brightest, the in-plane tilt
// (eulerZ) from the region's second moments (its main axis off the nearer of the two axes), the turn (eulerY) from its left/right imbalance, and
// landmarks placed in the box.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    public static final int NO_LANDMARKS = 0;
    public static final int ALL_LANDMARKS = 1;

    /** type, x and y as fractions of the face box */
    private static final float[][] LANDMARKS = {
            {Landmark.BOTTOM_MOUTH, .5f, .85f}, {Landmark.LEFT_CHEEK, .75f, .65f},
            {Landmark.LEFT_EAR_TIP, 1f, .3f}, {Landmark.LEFT_EAR, 1f, .5f},
            {Landmark.LEFT_EYE, .7f, .4f}, {Landmark.LEFT_MOUTH, .65f, .78f},
            {Landmark.NOSE_BASE, .5f, .62f}, {Landmark.RIGHT_CHEEK, .25f, .65f},
            {Landmark.RIGHT_EAR_TIP, 0f, .3f}, {Landmark.RIGHT_EAR, 0f, .5f},
            {Landmark.RIGHT_EYE, .3f, .4f}, {Landmark.RIGHT_MOUTH, .35f, .78f}};

    private final boolean trackingEnabled;
    private final int landmarkType;
    private boolean released;
    private boolean tracked;
    private int nextId;

    private FaceDetector(Builder builder) {
        trackingEnabled = builder.trackingEnabled;
        landmarkType = builder.landmarkType;
    }

    /**
     * False only after release in this stub; Mobile Vision's also reports false while its native
     * detector is unavailable.
     */
    public boolean isOperational() {
        return !released;
    }

    public void release() {
        released = true;
    }

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        int[] lum = frame.luminance;
        int min = 255, max = 0;
        for (int v : lum) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (max - min < 48) {
            tracked = false;
            return faces;
        }
        int threshold = (min + max) / 2;
        int left = frame.width, top = frame.height, right = -1, bottom = -1;
        double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
        for (int y = 0; y < frame.height; y++) {
            for (int x = 0; x < frame.width; x++) {
                if (lum[y * frame.width + x] <= threshold) continue;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                n++;
                sx += x;
                sy += y;
                sxx += (double) x * x;
                syy += (double) y * y;
                sxy += (double) x * y;
            }
        }
        double mx = sx / n, my = sy / n;
        double mu20 = sxx / n - mx * mx, mu02 = syy / n - my * my, mu11 = sxy / n - mx * my;
        float width = right - left + 1, height = bottom - top + 1;
        // tilt of the region's main axis off the nearer of the vertical and the horizontal
        float eulerZ = (float) Math.toDegrees(0.5 * Math.atan2(2 * mu11, mu02 - mu20));
        if (eulerZ > 45) eulerZ -= 90;
        else if (eulerZ < -45) eulerZ += 90;
        float eulerY = (float) ((mx - (left + right) / 2.0) / (width / 2.0) * 90.0);

        List<Landmark> landmarks = new ArrayList<>();
        if (landmarkType == ALL_LANDMARKS) {
            for (float[] l : LANDMARKS)
                landmarks.add(new Landmark(new PointF(left + l[1] * width, top + l[2] * height), (int) l[0]));
        }
        if (!(trackingEnabled && tracked)) nextId++;
        tracked = true;
        faces.append(nextId, new Face(nextId, new PointF(left, top), width, height, eulerY, eulerZ, landmarks));
        return faces;
    }

    public static class Builder {
        private boolean trackingEnabled = true;
        private int landmarkType = NO_LANDMARKS;

        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            this.landmarkType = landmarkType;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(this);
        }
    }
}
