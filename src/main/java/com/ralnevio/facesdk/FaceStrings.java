/*
 * Gathers string resource ids: positioning hints for the capture screen, a permission-denied
 * message, a general hint text, and first and second lines for the default and timeout
 * instructions.
 */
package com.ralnevio.facesdk;

public final class FaceStrings {

    /**
     * String ids copied from R: the capture hints and the liveness instructions.
     */
    public static final int moveAway = R.string.face_hint_move_away;
    /**
     * moveAway and moveCloser are the two distance hints; faceOk, centerFace and lookStraight
     * cover the other positioning states.
     */
    public static final int moveCloser = R.string.face_hint_move_closer;
    public static final int faceOk = R.string.face_hint_ok;
    public static final int centerFace = R.string.face_hint_center;
    public static final int lookStraight = R.string.face_hint_look_straight;
    public static final int hintText = R.string.face_hint_text;
    public static final int permissionDeniedText = R.string.face_permission_denied;
    public static final int defaultHintFirst = R.string.face_default_hint_first;
    public static final int defaultHintSecond = R.string.face_default_hint_second;
    public static final int timeoutInstructionFirst = R.string.face_timeout_hint_first;
    public static final int timeoutInstructionSecond = R.string.face_timeout_hint_second;
}
