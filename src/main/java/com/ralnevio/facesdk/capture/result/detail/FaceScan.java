/*
 * Gathers the face groups and candidate pairs from a scan, with an optional MatchFacesException.
 * Both constructors wrap the candidates list in a ThresholdFilter at 0.75. The filter keeps the
 * same list reference, so pairs added to candidates later are still seen when it filters.
 */
package com.ralnevio.facesdk.capture.result.detail;

import com.ralnevio.facesdk.analysis.MatchFacesException;

import java.util.ArrayList;
import java.util.List;

public final class FaceScan {
    public final List<FaceGroup> faces;
    public final List<FacePair> candidates;
    public final ThresholdFilter filter;
    public MatchFacesException metrics;

    public FaceScan() {
        faces = new ArrayList<>();
        candidates = new ArrayList<>();
        // With this constructor metrics stays null and both lists start empty.
        filter = new ThresholdFilter(candidates, 0.75);
    }

    public FaceScan(List<FaceGroup> faces, List<FacePair> candidates, MatchFacesException metrics) {
        this.faces = faces;
        this.candidates = candidates;
        this.metrics = metrics;
        this.filter = new ThresholdFilter(candidates, 0.75);
    }


    public List<FaceGroup> getFaces() {
        return faces;
    }

    public MatchFacesException getMetrics() {
        return metrics;
    }

    public List<FacePair> getCandidates() {
        return candidates;
    }

}
