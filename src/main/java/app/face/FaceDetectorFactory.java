/*
 * Picks Huawei or Google implementations for the frame and bitmap detectors using one shared
 * availability check; both factory methods fall back to the Google module whenever that check
 * fails.
 */
package app.face;

import android.content.Context;
import android.os.Build;

import com.ralnevio.common.log.Logger;
import com.ralnevio.facesdk.detector.huawei.HuaweiFaceDetectorModule;
import com.ralnevio.facesdk.detector.huawei.HuaweiLandmarkModule;

import vision.GoogleFaceDetectorModule;
import vision.GoogleLandmarkModule;

public class FaceDetectorFactory {

    public static FrameFaceDetector createFrameDetector(Context context, boolean forceHuawei) {
        if (isHuaweiAvailable(forceHuawei)) {
            Logger.log("Huawei Vision detector");
            return new HuaweiFaceDetectorModule();
        }
        Logger.log("Google Vision Detector");
        return new GoogleFaceDetectorModule(context);
    }

    public static boolean isHuaweiAvailable(boolean forceHuawei) {
        // The Huawei library must be on the classpath; without it the result is false even when
        // forceHuawei is set.
        try {
            Class.forName("com.ralnevio.huaweivision.HuaweiFaceDetector");
        } catch (ClassNotFoundException e) {
            Logger.warn("Huawei Face Detector was not found");
            return false;
        }

        if (forceHuawei)
            return true;

        // Without forcing, only devices whose manufacturer contains HUAWEI or HONOR, in any case,
        // take the Huawei path.
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.toUpperCase().contains("HUAWEI") || manufacturer.toUpperCase().contains("HONOR");
    }

    public static FaceDetector createBitmapDetector(Context context, boolean forceHuawei) {
        if (isHuaweiAvailable(forceHuawei)) {
            Logger.log("Huawei Vision detector");
            return new HuaweiLandmarkModule();
        }
        Logger.log("Google Vision Detector");
        return new GoogleLandmarkModule(context);
    }

}
