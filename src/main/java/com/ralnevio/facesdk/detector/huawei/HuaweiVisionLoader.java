/*
 * Loads a class by name and keeps one instance of it for the detector modules to call
 * reflectively. Loading happens in the constructor, so a missing class makes the creation of the
 * module's field fail.
 */
package com.ralnevio.facesdk.detector.huawei;

import com.ralnevio.common.log.Logger;
import com.ralnevio.common.reflect.ReflectionUtils;

public class HuaweiVisionLoader {
    public Object instance;

    public HuaweiVisionLoader(String className) {
        loadInstance(className);
    }

    @SuppressWarnings("unchecked")
    public void loadInstance(String className) {
        @SuppressWarnings("rawtypes")
        Class vendorClass;
        try {
            vendorClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as a NullPointerException with a message, not a
            // ClassNotFoundException.
            throw new NullPointerException("Huawei Vision is absent. You should include Huawei Vision to your project.");
        }

        try {
            instance = vendorClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            Logger.exception(e);
        }
    }

    public boolean isReleased() {
        Object result = ReflectionUtils.invoke(instance, ReflectionUtils.findMethod(instance, "isDetectorReleased"));

        // A null result counts as not released, so isReady returns true in that case.
        return result != null && (boolean) result;
    }
}
