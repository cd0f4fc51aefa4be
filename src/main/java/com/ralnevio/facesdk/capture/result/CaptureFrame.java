/*
 * Mutable record of one processed capture: a label, a FaceCaptureException in the field face, an
 * array of bitmaps and a ProcessStatus that starts as UNKNOWN. The nested Builder makes a fresh
 * frame on each populate call, and build returns the frame from the last populate, or null if
 * populate was never called.
 */
package com.ralnevio.facesdk.capture.result;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.analysis.FaceCaptureException;
import com.ralnevio.facesdk.codes.ProcessStatus;

public final class CaptureFrame {
    public String label;
    public FaceCaptureException face;
    public Bitmap[] images;
    public ProcessStatus state = ProcessStatus.UNKNOWN;

    public Bitmap getFirstImage() {
        // Returns null instead of throwing when the array is null or empty; e.g. an array of
        // length 0 gives null.
        if (images != null && images.length >= 1)
            return images[0];

        return null;
    }

    public FaceCaptureException getFace() {
        return face;
    }

    public String getLabel() {
        return label;
    }

    public ProcessStatus getState() {
        return state;
    }

    public static class Builder {
        public CaptureFrame frame;

        public Builder() {
        }

        public Builder populate(String label, ProcessStatus state, FaceCaptureException face, Bitmap[] images) {
            this.frame = new CaptureFrame();
            this.frame.label = label;
            this.frame.images = images;
            this.frame.state = state;
            this.frame.face = face;
            return this;
        }

        public CaptureFrame build() {
            return this.frame;
        }
    }
}
