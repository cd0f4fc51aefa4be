/*
 * Copies the four face layout resource ids from R into static constants set once when the class
 * loads.
 */
package com.ralnevio.facesdk;

public final class FaceLayoutIds {

    public static final int faceLayoutMain;
    public static final int faceLayoutOverlay;
    public static final int faceLayoutPreview;
    public static final int faceLayoutResult;

    static {
        faceLayoutMain = R.layout.face_layout_main;
        faceLayoutOverlay = R.layout.face_layout_overlay;
        faceLayoutPreview = R.layout.face_layout_preview;
        faceLayoutResult = R.layout.face_layout_result;
    }
}
