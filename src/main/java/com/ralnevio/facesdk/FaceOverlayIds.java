package com.ralnevio.facesdk;

public final class FaceOverlayIds {

    /**
     * Drawable ids copied from R into constants, readable wherever R is out of reach.
     */
    public static final int faceOverlayId;
    public static final int faceFrameId;
    public static final int faceButtonId;
    public static final int faceTextId;

    static {
        faceOverlayId = R.drawable.face_hint_background_on;
        faceFrameId = R.drawable.face_hint_background_off;
        faceButtonId = R.drawable.face_torch_off;
        faceTextId = R.drawable.face_torch_on;
    }
}
