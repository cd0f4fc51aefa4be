/*
 * Collects the FaceRegion boxes found in one FaceSample under an index, with a MatchFacesException
 * in the mutable metrics field.
 */
package com.ralnevio.facesdk.capture.result.detail;

import com.ralnevio.facesdk.analysis.MatchFacesException;
import com.ralnevio.facesdk.capture.FaceSample;

import java.util.ArrayList;
import java.util.List;

public final class FaceGroup {
    public final int index;
    public final FaceSample sample;
    public final List<FaceRegion> boxes;
    public MatchFacesException metrics;

    public FaceGroup(int index, FaceSample sample) {
        this.index = index;
        this.sample = sample;
        // The list starts empty and getBoxes returns this same list, so regions are added through
        // the getter's result.
        boxes = new ArrayList<>();
    }

    public MatchFacesException getMetrics() {
        return metrics;
    }

    public List<FaceRegion> getBoxes() {
        return boxes;
    }

    public FaceSample getSample() {
        return sample;
    }

    public int getIndex() {
        return index;
    }

}
