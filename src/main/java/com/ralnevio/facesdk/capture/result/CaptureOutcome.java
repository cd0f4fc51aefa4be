/*
 * Mutable pairing of a CaptureException, held in detection, with the ImageRequest it belongs to;
 * both fields start null.
 */
package com.ralnevio.facesdk.capture.result;

import com.ralnevio.facesdk.analysis.CaptureException;
import com.ralnevio.facesdk.capture.ImageRequest;

public final class CaptureOutcome {
    public CaptureException detection;
    public ImageRequest image;

    public CaptureException getDetection() {
        return detection;
    }

    public ImageRequest getImage() {
        return image;
    }
}
