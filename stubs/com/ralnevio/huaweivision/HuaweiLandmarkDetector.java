// Stand-in for the maker's optional Huawei vision plug-in landmark detector
// (com.ralnevio.huaweivision), which is not served here: finds the face as HuaweiFaceDetector does
// and places eyes, nose base and mouth corners in its box. Field names are the ones the SDK copies
// by reflection (RegFaceLandmark); types are the 0..11 kinds the SDK sends.
package com.ralnevio.huaweivision;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class HuaweiLandmarkDetector {

    public static class Landmark {
        public PointF point;
        public int type;
    }

    /** type, x and y as fractions of the face box */
    private static final float[][] POINTS = {
            {4, .7f, .4f}, {10, .3f, .4f}, {6, .5f, .62f}, {5, .65f, .78f}, {11, .35f, .78f}};

    private boolean released;

    public List<Landmark> detectLandmarks(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] lum = new int[width * height];
        bitmap.getPixels(lum, 0, width, 0, 0, width, height);
        for (int i = 0; i < lum.length; i++)
            lum[i] = (Color.red(lum[i]) * 299 + Color.green(lum[i]) * 587 + Color.blue(lum[i]) * 114) / 1000;
        HuaweiFaceDetector.Face face = HuaweiFaceDetector.find(lum, width, height);
        return face == null ? new ArrayList<>() : place(face.border);
    }

    static List<Landmark> place(Rect box) {
        List<Landmark> landmarks = new ArrayList<>();
        for (float[] p : POINTS) {
            Landmark landmark = new Landmark();
            landmark.type = (int) p[0];
            landmark.point = new PointF(box.left + p[1] * box.width(), box.top + p[2] * box.height());
            landmarks.add(landmark);
        }
        return landmarks;
    }

    public void release() {
        released = true;
    }

    public boolean isDetectorReleased() {
        return released;
    }
}
