/*
 * Robolectric tests of FaceSdkManager's service settings. They check three things: how the service
 * URL is normalised, whether the launched capture activity is told to record liveness video for
 * the default service and for a custom one, and that a RequestConfigurer reached through
 * faceActivityRef sees the connection detectFace opens. The singleton is cleared before and after
 * each test so that a URL set in one test never reaches the next.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ralnevio.faceapi.FaceApiServer;
import com.ralnevio.facesdk.capture.FaceSample;
import com.ralnevio.facesdk.capture.result.detail.FaceScan;
import com.ralnevio.facesdk.codes.CaptureSource;
import com.ralnevio.facesdk.config.SessionConfig;
import com.ralnevio.facesdk.connection.RequestConfigurer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsTest {
    /**
     * Robolectric's application; shadowOf(app) records granted permissions and queues the intents
     * of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshManager() {
        // Nulling the static instance makes getInstance build a new manager with default settings.
        // INTERNET is granted because the third test makes real HTTP calls.
        FaceSdkManager.instance = null;
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void clearManager() {
        FaceSdkManager.instance = null;
    }

    @Test
    public void serviceUrlDropsTrailingSlashAndFallsBackToTheDefault() {
        FaceSdkManager manager = FaceSdkManager.getInstance();
        // With nothing set, the default URL reads back as an empty string, and the version must
        // look like 1.2.3.
        assertEquals("", manager.getServiceUrl());
        assertTrue(manager.getVersion().matches("\\d+\\.\\d+\\.\\d+"));

        manager.setServiceUrl("https://faces.example.org/");
        assertEquals("https://faces.example.org", manager.getServiceUrl());

        // An unparsable value does not keep the previous URL; it falls back to the default.
        manager.setServiceUrl("not a url");
        assertEquals("", manager.getServiceUrl());
    }

    @Test
    public void videoIsRecordedOnlyForTheDefaultService() {
        FaceSdkManager manager = FaceSdkManager.getInstance();
        manager.startFaceCapture(app, outcome -> { });
        // Pops the intent that startFaceCapture sent, so the second read below sees only the
        // second launch.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertTrue(launch.getBooleanExtra("DoRecordLiveness", false));
        assertNotNull(launch.getParcelableExtra("configuration"));

        manager.stopFaceCapture(app);
        manager.setServiceUrl("https://faces.example.org");
        manager.startFaceCapture(app, outcome -> { });
        launch = shadowOf(app).getNextStartedActivity();
        assertFalse(launch.getBooleanExtra("DoRecordLiveness", true));
        assertEquals("https://faces.example.org", launch.getStringExtra("serviceUrl"));
    }

    @Test
    public void requestConfigurerGetsEachConnection() throws Exception {
        FaceApiServer server = new FaceApiServer(0).start();
        try {
            List<String> configured = new ArrayList<>();
            RequestConfigurer configurer = connection -> configured.add(connection.getURL().getPath());
            FaceSdkManager manager = FaceSdkManager.getInstance();
            // The local server's own URL becomes the service URL, so detectFace sends its requests
            // there.
            manager.setServiceUrl(server.getUrl());
            // The field holds only a weak reference; the local variable keeps the lambda reachable
            // for the whole test.
            manager.faceActivityRef = new WeakReference<>(configurer);

            List<FaceScan> results = new ArrayList<>();
            SessionConfig config = new SessionConfig(Arrays.asList(
                    new FaceSample(face(), CaptureSource.LIVE, false),
                    new FaceSample(face(), CaptureSource.PRINTED, false)));
            manager.detectFace(config, results::add);
            // Results arrive asynchronously. The loop waits up to 500 × 10 ms = 5 s and idles the
            // main looper on each pass so callbacks posted there run, stopping as soon as one
            // result is in.
            for (int i = 0; i < 500 && results.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(1, results.size());
            // Two samples still give exactly one result and one configured connection, to
            // /api/match.
            assertEquals(Arrays.asList("/api/match"), configured);
        } finally {
            server.stop();
        }
    }

    /**
     * Synthetic face: a 120x160 black bitmap with a white oval from (30,30) to (90,120), 60 wide
     * and 90 tall, centred at x 60.
     */
    private static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawOval(30, 30, 90, 120, paint);
        return bitmap;
    }
}
