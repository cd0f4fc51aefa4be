package com.ralnevio.facesdk;

public final class FaceOverlayIds {

    /**
     * Drawable ids copied from R into constants, readable wherever R is out of reach.
     */
    public static final int hintBackgroundOnId;
    public static final int hintBackgroundOffId;
    public static final int torchOffIconId;
    public static final int torchOnIconId;

    static {
        hintBackgroundOnId = R.drawable.face_hint_background_on;
        hintBackgroundOffId = R.drawable.face_hint_background_off;
        torchOffIconId = R.drawable.face_torch_off;
        torchOnIconId = R.drawable.face_torch_on;
    }
}
