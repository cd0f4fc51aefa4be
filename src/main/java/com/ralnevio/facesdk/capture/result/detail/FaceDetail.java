/*
 * Final-field record tying a face id to its FaceSample, a boxed score and a FaceRegion box; the
 * constructor's index parameter becomes faceId.
 */
package com.ralnevio.facesdk.capture.result.detail;

import com.ralnevio.facesdk.capture.FaceSample;

public final class FaceDetail {
    public final int faceId;
    public final FaceSample sample;
    public final Integer score;
    public final FaceRegion box;

    public FaceDetail(int index, FaceSample sample, Integer score, FaceRegion region) {
        this.faceId = index;
        this.sample = sample;
        this.score = score;
        this.box = region;
    }

    public FaceRegion getBox() {
        return box;
    }

    /**
     * The score is a boxed Integer and may be null, so unboxing it to int needs a null check
     * first.
     */
    public Integer getScore() {
        return score;
    }

    public int getFaceId() {
        return faceId;
    }

    public FaceSample getSample() {
        return sample;
    }
}
