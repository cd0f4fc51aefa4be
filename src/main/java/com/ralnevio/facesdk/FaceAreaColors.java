/*
 * Exposes the colour resource ids for the face area's dark and light colours, its in-frame and
 * out-of-frame states and its progress indicator as plain constants.
 */
package com.ralnevio.facesdk;

public final class FaceAreaColors {

    /**
     * Colour ids copied from R.
     */
    public static final int colorDark = R.color.face_color_dark;
    public static final int colorLight = R.color.face_color_light;
    public static final int faceInFrame = R.color.face_in_frame;
    public static final int faceOutOfFrame = R.color.face_out_of_frame;
    public static final int progressColor = R.color.face_progress;
}
