/*
 * Holder that receives a vendor landmark's public fields by matching names, then becomes a model
 * Landmark. convertLandmarks turns any non-List input into an empty list.
 */
package com.ralnevio.facesdk.detector.huawei;

import android.graphics.PointF;

import androidx.annotation.Keep;

import com.ralnevio.common.log.Logger;

import model.Landmark;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class RegFaceLandmark {
    @Keep
    public PointF point;

    @Keep
    public int type;

    public RegFaceLandmark() {}

    public static List<Landmark> convertLandmarks(Object vendorLandmarks) {
        List<Landmark> landmarks = new ArrayList<>();

        if (vendorLandmarks instanceof List) {
            final List<?> javaList = (List) vendorLandmarks;

            for (int i = 0; i < javaList.size(); i++) {
                Object vendorLandmark = javaList.get(i);

                RegFaceLandmark landmark = new RegFaceLandmark();
                // Each public vendor field is copied into the field of the same name here; names
                // with no match are logged and skipped, leaving point null or type 0.
                for (Field field : vendorLandmark.getClass().getFields()) {
                    try {
                        RegFaceLandmark.class.getField(field.getName()).set(landmark, field.get(vendorLandmark));
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        Logger.exception(e);
                    }
                }

                landmarks.add(new Landmark(landmark.point, landmark.type));
            }
        }

        return landmarks;
    }
}
