/*
 * Adapts a vendor face detector, reached only through reflection, to FrameFaceDetector. The loader
 * creates the vendor object from a class name. detectFaces calls its detect method and copies each
 * returned object's public fields by name into a RegMLFace holder, with landmarks converted
 * through RegFaceLandmark, then builds model Face objects from the holder. isReady and close
 * forward to the vendor object's release state and its release method.
 */
package com.ralnevio.facesdk.detector.huawei;

import com.ralnevio.common.log.Logger;
import com.ralnevio.common.reflect.ReflectionUtils;

import app.face.FrameFaceDetector;
import model.Face;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HuaweiFaceDetectorModule implements FrameFaceDetector {
    public HuaweiVisionLoader visionLoader = new HuaweiVisionLoader("com.ralnevio.huaweivision.HuaweiFaceDetector");

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List<Face> detectFaces(ByteBuffer buffer, int width, int height, int rotation) {
        Object vendorDetector = visionLoader.instance;

        Object result = ReflectionUtils.invoke(vendorDetector,
                ReflectionUtils.findMethod(vendorDetector, "detect", ByteBuffer.class, int.class, int.class, int.class),
                buffer, width, height, rotation);

        List<Face> faces = new ArrayList<>();

        // A result that is not a List yields an empty list, never null.
        if (result instanceof List) {
            final List<?> javaList = (List) result;

            for (int i = 0; i < javaList.size(); i++) {
                Object vendorFace = javaList.get(i);

                RegMLFace face = new RegMLFace();
                // A field named landmarks, in any letter case, goes through the converter; every
                // other field needs an exact match in RegMLFace, and unmatched ones are logged and
                // keep their defaults.
                for (Field field : vendorFace.getClass().getFields()) {
                    try {
                        if (field.getName().equalsIgnoreCase("landmarks")) {
                            face.landmarks = RegFaceLandmark.convertLandmarks(field.get(vendorFace));
                        } else {
                            RegMLFace.class.getField(field.getName()).set(face, field.get(vendorFace));
                        }
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        Logger.exception(e);
                    }
                }

                // The last three Face values are always 0; border and rotationAngleX are copied
                // into the holder but not passed on.
                faces.add(new Face(face.trackingId, face.coordinatePoint,
                        face.width, face.height, face.rotationAngleY, face.rotationAngleZ,
                        face.landmarks, 0.0F, 0.0F, 0.0F));
            }
        }

        return faces;
    }

    @Override
    public boolean isReady() {
        return !visionLoader.isReleased();
    }

    @Override
    public void close() {
        Object vendorDetector = visionLoader.instance;
        ReflectionUtils.invoke(vendorDetector,
                ReflectionUtils.findMethod(vendorDetector, "release"));
    }

}
