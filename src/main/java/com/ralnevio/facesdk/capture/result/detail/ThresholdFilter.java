/*
 * Splits a list of FacePair candidates into two complementary lists around a fixed threshold,
 * reading the list afresh on every call.
 */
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
    public final List<FacePair> filterByThreshold(boolean above) {
        List<FacePair> applied = new ArrayList<>();
        for (FacePair pair : candidates) {
            // Only the left value is compared; e.g. at threshold 0.75 a pair with left 0.75 and no
            // metrics goes above, while left 0.9 with metrics set goes below.
            double score = pair.getLeftValue();

            if (above) {
                if (score >= threshold && pair.getMetrics() == null) {
                    applied.add(pair);
                }
            } else {
                // The exact negation of the above test, so each pair lands in exactly one of the
                // two results.
                if (score < threshold || pair.getMetrics() != null) {
                    applied.add(pair);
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
