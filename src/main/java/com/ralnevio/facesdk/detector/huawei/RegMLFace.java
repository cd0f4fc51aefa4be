/*
 * Holder whose public field names must match the vendor face fields, because
 * HuaweiFaceDetectorModule copies values into it by name; @Keep keeps those names for the
 * reflective lookup.
 */
package com.ralnevio.facesdk.detector.huawei;

import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.Keep;

import model.Landmark;

import java.util.List;

class RegMLFace {
    @Keep
    public int trackingId;
    @Keep
    public PointF coordinatePoint;
    @Keep
    public Rect border;
    @Keep
    public float width;
    @Keep
    public float height;
    @Keep
    public float rotationAngleX;
    @Keep
    public float rotationAngleY;
    @Keep
    public float rotationAngleZ;
    @Keep
    public List<Landmark> landmarks;

    public RegMLFace() {}
}
