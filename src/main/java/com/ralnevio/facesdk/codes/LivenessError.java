package com.ralnevio.facesdk.codes;

/**
 * Codes are not in declaration order (for example 230 follows 246), so look errors up by code, not
 * by ordinal().
 */
public enum LivenessError {

    /**
     * Error thrown when undefined behavior while liveness process is happen.
     */
    UNDEFINED(-1),

    /**
     * Error thrown when there is no license.
     */
    NO_LICENSE(200),

    /**
     * Error thrown when quality is too low.
     */
    LOW_QUALITY(231),

    /**
     * Error thrown when high asymmetry is detected.
     */
    HIGH_ASYMMETRY(232),

    /**
     * Error thrown when face tracking breaks.
     */
    TRACK_BREAK(246),

    /**
     * Error thrown when eyes are closed in source provider.
     */
    CLOSED_EYES_DETECTED(230),

    /**
     * Error thrown when user is over emotional.
     */
    FACE_OVER_EMOTIONAL(233),

    /**
     * Error thrown when user wears glasses.
     */
    SUNGLASSES_DETECTED(234),

    /**
     * Error thrown when user age under threshold.
     */
    SMALL_AGE(235),

    /**
     * Error thrown when user wear headdress.
     */
    HEADDRESS_DETECTED(236),

    /**
     * Error thrown when user is wearing a mask.
     */
    MEDICINE_MASK_DETECTED(239),

    /**
     * Error thrown when something occluded user's face.
     */
    OCCLUSION_DETECTED(240),

    /**
     * Error thrown when user is wearing glasses on the forehead.
     */
    FOREHEAD_GLASSES_DETECTED(242),

    /**
     * Error thrown when user's mouth is open.
     */
    MOUTH_OPENED(243),
    /**
     * These remaining codes are all grouped as "Unknown error" by LivenessException except
     * ART_MASK_DETECTED, which counts as a subject error.
     */
    ART_MASK_DETECTED(244),

    NOT_MATCHED(237),

    IMAGES_COUNT_LIMIT_EXCEEDED(238),

    ELECTRONIC_DEVICE_DETECTED(245),

    WRONG_GEO(247),

    WRONG_OF(248),

    WRONG_VIEW(249);

    /**
     * The numeric code carried with each error; UNDEFINED uses -1.
     */
    public final int code;

    LivenessError(int code) {
        this.code = code;
    }


}
