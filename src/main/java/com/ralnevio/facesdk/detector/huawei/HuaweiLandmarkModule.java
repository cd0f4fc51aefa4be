/*
 * Wraps a vendor landmark detector, loaded by class name, as a FaceDetector. detectFacesInBitmap
 * calls the vendor's detectLandmarks on the bitmap and converts a List result through
 * RegFaceLandmark; isReady and close forward to the vendor's release state and release method.
 */
package com.ralnevio.facesdk.detector.huawei;

import android.graphics.Bitmap;

import com.ralnevio.common.reflect.ReflectionUtils;

import app.face.FaceDetector;
import detectors.DetectorBase;
import model.Landmark;

import java.util.List;

public final class HuaweiLandmarkModule extends DetectorBase implements FaceDetector {
    public HuaweiVisionLoader visionLoader = new HuaweiVisionLoader("com.ralnevio.huaweivision.HuaweiLandmarkDetector");

    @Override
    public boolean isReady() {
        return !visionLoader.isReleased();
    }

    @Override
    public List<Landmark> detectFacesInBitmap(Bitmap image) {
        Object vendorDetector = visionLoader.instance;

        Object result = ReflectionUtils.invoke(vendorDetector,
                ReflectionUtils.findMethod(vendorDetector, "detectLandmarks", Bitmap.class),
                image);

        // A non-List result gives null, while a List gives a converted list that may be empty.
        if (result instanceof List) {
            return RegFaceLandmark.convertLandmarks(result);
        } else {
            return null;
        }
    }

    @Override
    public void close() {
        Object vendorDetector = visionLoader.instance;
        ReflectionUtils.invoke(vendorDetector,
                ReflectionUtils.findMethod(vendorDetector, "release"));
    }
}
