/*
 * Chains three SDK sessions, each started from the previous one's callback: face capture when the
 * screen is created, then liveness, then a face match over everything collected. The samples list
 * is the shared state: first the captured face is added, then each liveness image, and the whole
 * list goes to the match. Each callback prints what it got. A failure at any stage ends the chain,
 * and so does the match result; both set done, which a caller can poll to know the chain has
 * stopped.
 */
package com.ralnevio.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.facesdk.FaceSdkManager;
import com.ralnevio.facesdk.capture.FaceSample;
import com.ralnevio.facesdk.capture.result.CaptureFrame;
import com.ralnevio.facesdk.capture.result.CaptureOutcome;
import com.ralnevio.facesdk.capture.result.detail.FacePair;
import com.ralnevio.facesdk.capture.result.detail.FaceScan;
import com.ralnevio.facesdk.codes.CaptureSource;
import com.ralnevio.facesdk.config.SessionConfig;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A host app's screen using the SDK: captures a face, runs the liveness check, then matches the
 * captured face with the liveness images, printing what each callback returns.
 */
public class HostActivity extends Activity {
    /**
     * Public and static so a harness can redirect the printed results before the screen starts.
     */
    public static PrintStream out = System.out;

    /**
     * Filled in callback order, so the captured face is always the first sample handed to the
     * match.
     */
    private final List<FaceSample> samples = new ArrayList<>();
    /** Set once the last callback of the three sessions has printed. */
    public boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceSdkManager.getInstance().startFaceCapture(this, this::onFaceCaptured);
    }

    private void onFaceCaptured(CaptureOutcome outcome) {
        // A non-null detection means capture failed, so liveness is never started.
        if (outcome.getDetection() != null) {
            out.println("Face capture failed: " + outcome.getDetection().getMessage());
            done = true;
            return;
        }
        Bitmap image = outcome.getImage().getBitmap();
        out.println("Face capture: image " + image.getWidth() + "x" + image.getHeight());
        samples.add(new FaceSample(image, CaptureSource.LIVE, false));
        // The SDK frees itself for the next session once this callback returns.
        new Handler(Looper.getMainLooper()).post(() -> FaceSdkManager.getInstance().startLiveness(this, this::onLiveness));
    }

    private void onLiveness(CaptureFrame frame) {
        out.println("Liveness: " + frame.getState()
                + (frame.getFace() == null ? "" : ", error " + frame.getFace().getMessage()));
        // With no liveness images there is nothing to match, so the chain stops here.
        if (frame.images == null) {
            done = true;
            return;
        }
        for (Bitmap image : frame.images) {
            samples.add(new FaceSample(image, CaptureSource.LIVE, false));
        }
        // Matches every collected sample in one call, the captured face together with all the
        // liveness images.
        FaceSdkManager.getInstance().detectFace(new SessionConfig(samples), this::onMatch);
    }

    private void onMatch(FaceScan scan) {
        // Set before the failure check, so done holds on both the error and the success path.
        done = true;
        if (scan.getMetrics() != null) {
            out.println("Match faces failed: " + scan.getMetrics().getMessage());
            return;
        }
        // Prints one line per candidate pair, using the left side's value as the similarity.
        for (FacePair pair : scan.getCandidates()) {
            out.println(String.format("Similarity of images %d and %d: %.3f", pair.getLeft().getFaceId(),
                    pair.getRight().getFaceId(), pair.getLeftValue()));
        }
    }
}
