/*
 * Tests detectFace of FaceSdkManager against a local FaceApiServer using face images drawn on a
 * canvas. A drawn face is a bright oval with dark eyes and mouth, or one cut by a dark cross. The
 * detect helper resets the manager, points it at a URL and polls the main looper until the
 * callback fires. The tests check boxes and crops per image, pairs ranked by similarity and split
 * at the threshold, and how request, image, server and transport errors map to MatchFacesError.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;

import com.ralnevio.faceapi.FaceApiServer;
import com.ralnevio.facesdk.capture.FaceSample;
import com.ralnevio.facesdk.capture.result.detail.FaceGroup;
import com.ralnevio.facesdk.capture.result.detail.FacePair;
import com.ralnevio.facesdk.capture.result.detail.FaceScan;
import com.ralnevio.facesdk.codes.CaptureSource;
import com.ralnevio.facesdk.codes.MatchFacesError;
import com.ralnevio.facesdk.config.SessionConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchFacesTest {
    private static final int DARK = Color.rgb(30, 30, 30);
    private FaceApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new FaceApiServer(0).start();
        // a normal permission, granted on install from the manifest
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A bright oval face on a dark image: eyes and mouth, or a cross, cut out of it. */
    private static FaceSample face(float l, float t, float w, float h, boolean eyes) {
        Bitmap bmp = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(DARK);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        c.drawOval(l, t, l + w, t + h, p);
        p.setColor(DARK);
        if (eyes) {
            // For the box (30, 30, 100, 140) the eyes are circles of radius 12 centred at (60, 79)
            // and (100, 79), and the mouth bar spans x 60 to 100, y 128 to 139.2.
            c.drawCircle(l + .3f * w, t + .35f * h, .12f * w, p);
            c.drawCircle(l + .7f * w, t + .35f * h, .12f * w, p);
            c.drawRect(l + .3f * w, t + .7f * h, l + .7f * w, t + .78f * h, p);
        } else {
            // The test expects pairs that include this crossed face to fall below the threshold.
            c.drawRect(l + .4f * w, t + .2f * h, l + .6f * w, t + .85f * h, p);
            c.drawRect(l + .15f * w, t + .5f * h, l + .85f * w, t + .6f * h, p);
        }
        return new FaceSample(bmp, CaptureSource.LIVE, false);
    }

    private static SessionConfig config(FaceSample... samples) {
        return new SessionConfig(Arrays.asList(samples));
    }

    /** Runs detectFace as a host app would, against url, and waits for the callback. */
    private static FaceScan detect(String url, SessionConfig config) throws InterruptedException {
        FaceSdkManager.instance = null;
        FaceSdkManager.getInstance().setServiceUrl(url);
        FaceScan[] out = new FaceScan[1];
        FaceSdkManager.getInstance().detectFace(config, scan -> out[0] = scan);
        // Up to 1000 polls 10 ms apart, about ten seconds, running the looper each time so the
        // posted callback can fire; returns null if none arrives.
        for (int i = 0; i < 1000 && out[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    private static MatchFacesError error(FaceScan scan) {
        // Null metrics means the whole request had no error.
        return scan.getMetrics() == null ? null : scan.getMetrics().getError();
    }

    @Test
    public void matchesTwoImagesOfOneFaceAboveTheOther() throws Exception {
        // The first two samples are the same drawing in different boxes; the third carries the
        // cross.
        SessionConfig config = config(face(30, 30, 100, 140, true), face(20, 40, 120, 150, true),
                face(30, 30, 100, 140, false));
        config.setEnabled(true);
        FaceScan scan = detect(server.getUrl(), config);

        assertNull(scan.getMetrics());
        assertEquals(3, scan.getFaces().size());
        FaceGroup second = scan.getFaces().get(1);
        Rect box = second.getBoxes().get(0).getBounds();
        // The second oval spans x 20 to 140 and y 40 to 190, so the box's left and bottom must lie
        // within two pixels of 20 and 190, and the crop's width within one of the box's.
        assertTrue(box.toString(), Math.abs(box.left - 20) <= 2 && Math.abs(box.bottom - 190) <= 2);
        assertEquals(box.width(), second.getBoxes().get(0).getCrop().getWidth(), 1);

        // Three images give three pairs; the pair of faces 0 and 1 ranks first and is the only one
        // above the threshold.
        assertEquals(3, scan.getCandidates().size());
        FacePair same = scan.getCandidates().get(0);
        assertEquals(0, same.getLeft().getFaceId());
        assertEquals(1, same.getRight().getFaceId());
        assertTrue(same.getLeftValue() > scan.getCandidates().get(1).getLeftValue());
        assertTrue(same.getLeftValue() > scan.getCandidates().get(2).getLeftValue());
        assertEquals(Arrays.asList(same), scan.filter.getAboveThreshold());
        assertEquals(scan.getCandidates().subList(1, 3), scan.filter.getBelowThreshold());
    }

    @Test
    public void reportsRequestAndImageErrors() throws Exception {
        FaceScan[] out = new FaceScan[1];
        // A null config reports PROCESSING_FAILED at once, read without waiting.
        FaceSdkManager.getInstance().detectFace(null, scan -> out[0] = scan);
        assertEquals(MatchFacesError.PROCESSING_FAILED, error(out[0]));

        FaceSdkManager.instance = null;
        FaceSdkManager.getInstance().setServiceUrl(server.getUrl());
        // A null callback sends no request to /api/match at all.
        FaceSdkManager.getInstance().detectFace(config(face(30, 30, 100, 140, true)), null);
        assertEquals(0, server.getRequestCount("/api/match"));

        // a blank image: the server's per-image status goes through ResultCodes
        Bitmap blank = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        // The request succeeds overall; the blank gets FACE_NOT_DETECTED with no boxes, and no
        // pairs are listed.
        FaceScan scan = detect(server.getUrl(), config(face(30, 30, 100, 140, true),
                new FaceSample(blank, CaptureSource.PRINTED, false)));
        assertNull(scan.getMetrics());
        assertEquals(MatchFacesError.FACE_NOT_DETECTED, scan.getFaces().get(1).getMetrics().getError());
        assertTrue(scan.getFaces().get(1).getBoxes().isEmpty());
        assertTrue(scan.getCandidates().isEmpty());
    }

    @Test
    public void mapsServerAnswersAndTransportFailures() throws Exception {
        // Every fixed reply has status 400 and only the body varies: code 200 with results gives
        // NO_LICENSE, code 0 gives PROCESSING_FAILED, and a body with no code gives
        // API_CALL_FAILED.
        String[] bodies = {"{\"code\":200,\"results\":[]}", "{\"code\":0}", "{\"results\":[]}"};
        MatchFacesError[] expected = {MatchFacesError.NO_LICENSE, MatchFacesError.PROCESSING_FAILED,
                MatchFacesError.API_CALL_FAILED};
        for (int i = 0; i < bodies.length; i++) {
            byte[] body = bodies[i].getBytes(StandardCharsets.UTF_8);
            HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Each server answers every path with its fixed body; the assert message names the
            // body that failed.
            fixed.createContext("/", ex -> {
                ex.sendResponseHeaders(400, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            fixed.start();
            try {
                String url = "http://127.0.0.1:" + fixed.getAddress().getPort();
                assertEquals(bodies[i], expected[i], error(detect(url, config(face(30, 30, 100, 140, true)))));
            } finally {
                fixed.stop(0);
            }
        }

        String url = server.getUrl();
        // The stopped server's URL has nothing behind it, so the request fails in transport.
        server.stop();
        assertEquals(MatchFacesError.API_CALL_FAILED, error(detect(url, config(face(30, 30, 100, 140, true)))));

        server = new FaceApiServer(0).start();
        // With INTERNET denied, the error comes without any request, as the zero request count
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        assertEquals(MatchFacesError.API_CALL_FAILED, error(detect(server.getUrl(), config(face(30, 30, 100, 140, true)))));
        assertEquals(0, server.getRequestCount("/api/match"));
    }
}
