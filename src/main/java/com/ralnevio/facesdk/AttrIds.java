/*
 * Re-exports the styleable arrays and attribute indexes of the face area view and the notification
 * text view as constants, so code outside R can read their XML attributes.
 */
package com.ralnevio.facesdk;

public final class AttrIds {

    /**
     * Styleables and their attribute indexes copied from R.
     */
    public static final int[] faceAreaView = R.styleable.FaceAreaView;
    public static final int faceAreaViewOffColor = R.styleable.FaceAreaView_faceOffColor;
    public static final int faceAreaViewOnColor = R.styleable.FaceAreaView_faceOnColor;
    public static final int[] notificationTextView = R.styleable.NotificationTextView;
    public static final int notificationTextViewBlinking = R.styleable.NotificationTextView_blinkingAnimation;
}
