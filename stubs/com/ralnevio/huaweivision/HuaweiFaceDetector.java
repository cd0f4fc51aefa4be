// Stand-in for the maker's optional Huawei vision plug-in (com.ralnevio.huaweivision), which is not
// served here. Its face is the box of the pixels brighter than the midpoint of the frame's darkest
// and brightest; the turn comes from the region's left/right imbalance and the in-plane tilt from
// the line joining the centres of its upper and lower halves. Field names are the ones the SDK
// copies by reflection (RegMLFace).
package com.ralnevio.huaweivision;

import android.graphics.PointF;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HuaweiFaceDetector {

    public static class Face {
        public int trackingId;
        public PointF coordinatePoint;
        public Rect border;
        public float width;
        public float height;
        public float rotationAngleX;
        public float rotationAngleY;
        public float rotationAngleZ;
        public List<HuaweiLandmarkDetector.Landmark> landmarks;
    }

    private boolean released;
    private boolean faceSeen;
    private int lastTrackingId;

    /** NV21 frame; rotation in clockwise quarter turns making it upright. */
    public List<Face> detect(ByteBuffer data, int width, int height, int rotation) {
        int[] lum = new int[width * height];
        for (int i = 0; i < lum.length; i++) lum[i] = data.get(i) & 0xFF;
        for (int turn = 0; turn < (rotation & 3); turn++) {
            int[] turned = new int[lum.length];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    turned[x * height + (height - 1 - y)] = lum[y * width + x];
            lum = turned;
            int w = width;
            width = height;
            height = w;
        }
        List<Face> faces = new ArrayList<>();
        Face face = find(lum, width, height);
        if (face != null) {
            face.trackingId = faceSeen ? lastTrackingId : ++lastTrackingId;
            face.landmarks = HuaweiLandmarkDetector.place(face.border);
            faces.add(face);
        }
        faceSeen = face != null;
        return faces;
    }

    static Face find(int[] lum, int width, int height) {
        int min = 255, max = 0;
        for (int v : lum) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (max - min < 48) return null;
        int threshold = (min + max) / 2;
        Rect box = new Rect(width, height, -1, -1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (lum[y * width + x] <= threshold) continue;
                box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x), Math.max(box.bottom, y));
            }
        }
        // sums over the upper half [0] and the lower half [1]: count, x, y
        double[][] halves = new double[2][3];
        int leftCount = 0, rightCount = 0;
        for (int y = box.top; y <= box.bottom; y++) {
            for (int x = box.left; x <= box.right; x++) {
                if (lum[y * width + x] <= threshold) continue;
                double[] half = halves[2 * y > box.top + box.bottom ? 1 : 0];
                half[0]++;
                half[1] += x;
                half[2] += y;
                if (2 * x < box.left + box.right) leftCount++;
                else if (2 * x > box.left + box.right) rightCount++;
            }
        }
        Face face = new Face();
        face.border = new Rect(box.left, box.top, box.right + 1, box.bottom + 1);
        face.coordinatePoint = new PointF(box.left, box.top);
        face.width = face.border.width();
        face.height = face.border.height();
        face.rotationAngleY = 90f * (rightCount - leftCount) / Math.max(1, rightCount + leftCount);
        if (halves[0][0] > 0 && halves[1][0] > 0) {
            double dx = halves[0][1] / halves[0][0] - halves[1][1] / halves[1][0];
            double dy = halves[1][2] / halves[1][0] - halves[0][2] / halves[0][0];
            face.rotationAngleZ = (float) Math.toDegrees(Math.atan2(dx, dy));
        }
        return face;
    }

    public void release() {
        released = true;
    }

    public boolean isDetectorReleased() {
        return released;
    }
}
