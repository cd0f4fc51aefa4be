/*
 * Checks the hints the capture screen gives for faces that are too large or turned, cases the
 * frame-fed capture test never produces. Each case builds a synthetic face centred in the
 * overlay's oval and passes it straight to the activity's frame processor. It then runs the main
 * looper and reads the hint text.
 */
package app.face;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.FaceStrings;
import com.ralnevio.facesdk.FaceViewIds;
import com.ralnevio.facesdk.options.FaceCaptureOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;

import model.Face;
import views.OverlayView;

/** The size and angle rules of FaceDetector2 that the capture test does not reach. */
@RunWith(RobolectricTestRunner.class)
public class FaceStateTest {

    /**
     * Size is the face height as a fraction of the oval's height, and the width is always three
     * quarters of that height; for an oval 400 high, size 1.1 gives a 440x330 box whose top-left
     * lies 220 above and 165 left of the oval centre, so the box stays centred.
     */
    private static String judge(FaceCaptureActivity activity, float size, float eulerY, float eulerZ) {
        RectF oval = activity.faceAreaView.overlay.ovalRect;
        float h = size * oval.height(), w = h * 0.75f;
        Face face = new Face(7, new PointF(oval.centerX() - w / 2, oval.centerY() - h / 2), w, h,
                eulerY, eulerZ, null, 0, 0, 0);
        activity.frameProcessor.processFaces(Collections.singletonList(face), ByteBuffer.wrap(new byte[1]));
        // Running 300 ms of main-looper time lets hint updates posted during processing reach the
        // TextView before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ((TextView) activity.findViewById(FaceViewIds.hintText)).getText().toString();
    }

    @Test
    public void tooBigOrTurnedFacesGetTheirHints() {
        // A registered camera and an already granted permission let setup complete on the capture
        // screen itself.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceCaptureActivity activity = Robolectric.buildActivity(FaceCaptureActivity.class,
                new Intent().putExtra("configuration", new FaceCaptureOptions.FaceCaptureOptionsBuilder().build()))
                .setup().get();
        OverlayView overlay = activity.faceAreaView.overlay;
        // frame pixels are view pixels
        overlay.setPreviewParameters(overlay.getWidth(), overlay.getHeight(), overlay.getWidth(),
                overlay.getHeight(), 90, 1, 1);

        assertEquals(activity.getString(FaceStrings.moveAway), judge(activity, 1.1f, 0, 0));
        // Yaw 8 with roll -8 still passes while 9 on either angle gets lookStraight, so the angle
        // limit lies between 8 and 9 degrees in magnitude; at half the oval, the turn still wins
        // the hint.
        assertEquals(activity.getString(FaceStrings.faceOk), judge(activity, 0.9f, 8, -8));
        assertEquals(activity.getString(FaceStrings.lookStraight), judge(activity, 0.9f, 9, 0));
        assertEquals(activity.getString(FaceStrings.lookStraight), judge(activity, 0.5f, 0, -9));
    }
}
