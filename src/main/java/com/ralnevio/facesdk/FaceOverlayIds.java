package com.ralnevio.facesdk;

public final class FaceOverlayIds {

    /**
     * Resource ids copied from R into constants, readable wherever R is out of reach.
     */
    public static final int faceOverlayId;
    public static final int faceFrameId;
    public static final int faceButtonId;
    public static final int faceTextId;

    static {
        faceOverlayId = R.id.faceOverlayId;
        faceFrameId = R.id.faceFrameID;
        faceButtonId = R.id.faceButtonId;
        faceTextId = R.id.faceTextId;
    }
}
