/*
 * Exposes the face theme style id from R as a static constant.
 */
package com.ralnevio.facesdk;

public final class FaceStyleIds {

    public static final int faceThemeStyle;

    static {
        faceThemeStyle = R.style.FaceThemeStyle;
    }
}
