package com.ralnevio.facesdk.capture.result.detail;

import java.util.ArrayList;
import java.util.List;

public final class ThresholdFilter {
    public final double threshold;
    public final List<FacePair> candidates;

    public ThresholdFilter(List<FacePair> candidates, double threshold) {
        this.candidates = candidates;
        this.threshold = threshold;
    }

    /**
     * True keeps pairs with left score at or above threshold and no metrics; false keeps the rest.
     */
    public final List<FacePair> filterByThreshold(boolean reverse) {
        List<FacePair> applied = new ArrayList<>();
        for (FacePair index : candidates) {
            double score = index.getLeftValue();

            if (reverse) {
                if (score >= threshold && index.getMetrics() == null) {
                    applied.add(index);
                }
            } else {
                if (score < threshold || index.getMetrics() != null) {
                    applied.add(index);
                }
            }
        }

        return applied;
    }

    public List<FacePair> getAboveThreshold() {
        return filterByThreshold(true);
    }

    public List<FacePair> getBelowThreshold() {
        return filterByThreshold(false);
    }
}
