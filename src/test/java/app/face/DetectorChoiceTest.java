/*
 * Checks which detectors FaceDetector2 and FaceDetectorFactory pick. The Huawei modules are chosen
 * when the still-image flag is forced or the manufacturer is HONOR; the Google modules are chosen
 * otherwise. Each chosen pair runs on one synthetic frame: the frame detector gets raw NV21 with a
 * quarter-turn rotation, and the bitmap detector gets the same frame decoded upright by
 * ImageUtils. Build.MANUFACTURER is overwritten by reflection before the detectors are built,
 * because the factories read it.
 */
package app.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.ralnevio.facesdk.detector.huawei.HuaweiFaceDetectorModule;
import com.ralnevio.facesdk.detector.huawei.HuaweiLandmarkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import imaging.ImageUtils;
import model.Face;
import model.Landmark;
import vision.GoogleFaceDetectorModule;
import vision.GoogleLandmarkModule;

@RunWith(RobolectricTestRunner.class)
public class DetectorChoiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 640x480 NV21 frame, dark but for a bright block at x 100..299, y 150..329. */
    private static byte[] frame() {
        // NV21 is a full Y plane followed by an interleaved V/U plane at quarter size: 640*480 +
        // 640*480/2 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so the decoded frame has no colour.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++)
                nv21[y * 640 + x] = (byte) (x >= 100 && x < 300 && y >= 150 && y < 330 ? 235 : 16);
        return nv21;
    }

    /**
     * Runs the processor's frame detector and the bitmap detector on the frame turned a quarter
     * turn, checks the face box in upright coordinates and returns the landmark types.
     */
    private static List<Integer> detect(FrameFaceDetector frames, FaceDetector bitmaps) {
        byte[] nv21 = frame();
        // Rotation 1 is one quarter turn, the same turn as the 90 degrees passed to decodeFrame
        // below, so both detectors see the same upright image.
        List<Face> faces = frames.detectFaces(ByteBuffer.wrap(nv21), 640, 480, 1);
        assertEquals(1, faces.size());
        Face face = faces.get(0);
        // Traced through decodeFrame's 90-degree case: (x, y) maps to (479-y, x). Block rows
        // 150..329 therefore become x 150..329 (width 180), and columns 100..299 become y 100..299
        // (height 200).
        assertEquals(150, face.position.x, 0.5);
        assertEquals(100, face.position.y, 0.5);
        assertEquals(180, face.width, 0.5);
        assertEquals(200, face.height, 0.5);
        assertEquals(0, face.eulerZ, 1);

        List<Integer> types = new ArrayList<>();
        // The bitmap is 480x640 and upright, so every landmark must fall inside the block's box of
        // x 150..330 and y 100..300.
        for (Landmark landmark : bitmaps.detectFacesInBitmap(ImageUtils.decodeFrame(nv21, 640, 480, 90))) {
            assertTrue(landmark.position.x >= 150 && landmark.position.x <= 330);
            assertTrue(landmark.position.y >= 100 && landmark.position.y <= 300);
            types.add(landmark.type);
        }
        frames.close();
        bitmaps.close();
        // Checking readiness after close shows that close releases both detectors.
        assertFalse(frames.isReady());
        assertFalse(bitmaps.isReady());
        return types;
    }

    @Test
    public void forcedFlagRunsTheHuaweiModules() {
        // A non-Huawei manufacturer, so only the forced flag can be what selects the Huawei
        // modules.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        FaceDetector2 processor = new FaceDetector2(context, true, null);
        FaceDetector bitmaps = FaceDetectorFactory.createBitmapDetector(context, true);
        assertTrue(processor.detector instanceof HuaweiFaceDetectorModule);
        assertTrue(bitmaps instanceof HuaweiLandmarkModule);
        assertTrue(processor.detector.isReady());

        // The Huawei bitmap module must report exactly these five types, in this order.
        assertEquals(Arrays.asList(4, 10, 6, 5, 11), detect(processor.detector, bitmaps));
    }

    @Test
    public void googleModulesByDefaultAndHuaweiOnHuaweiDevices() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        FaceDetector2 processor = new FaceDetector2(context, false, null);
        FaceDetector bitmaps = FaceDetectorFactory.createBitmapDetector(context, false);
        assertTrue(processor.detector instanceof GoogleFaceDetectorModule);
        assertTrue(bitmaps instanceof GoogleLandmarkModule);
        assertTrue(processor.detector.isReady());

        List<Integer> types = detect(processor.detector, bitmaps);
        // Sorted because the Google module's order is not fixed; each of the twelve types must
        // appear exactly once.
        types.sort(null);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11), types);

        // With the flag still false, changing the manufacturer alone switches both factories to
        // the Huawei modules.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HONOR");
        assertTrue(FaceDetectorFactory.createFrameDetector(context, false) instanceof HuaweiFaceDetectorModule);
        assertTrue(FaceDetectorFactory.createBitmapDetector(context, false) instanceof HuaweiLandmarkModule);
    }
}
