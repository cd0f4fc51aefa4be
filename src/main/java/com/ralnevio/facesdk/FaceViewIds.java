/*
 * Collects layout view ids as constants, so other SDK classes can find views by id without reading
 * R directly: the content and frame containers, the face area, the close, torch and action
 * buttons, the hint and instruction texts, the loading and progress views and a guideline.
 */
package com.ralnevio.facesdk;

public final class FaceViewIds {

    /**
     * View ids copied from R for use elsewhere in the SDK.
     */
    public static final int contentGroup = R.id.contentGroup;
    /**
     * Each id only resolves inside a layout that defines it; findViewById returns null anywhere
     * else.
     */
    public static final int topFrame = R.id.topFrame;
    public static final int bottomFrame = R.id.bottomFrame;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int faceAreaView = R.id.faceAreaView;
    public static final int closeButton = R.id.closeButton;
    public static final int torchButton = R.id.torchButton;
    public static final int actionButton = R.id.actionButton;
    public static final int hintText = R.id.hintText;
    public static final int topGuideline = R.id.topGuideline;
    public static final int contentLayout = R.id.contentLayout;
    public static final int loadingLayout = R.id.loadingLayout;
    public static final int instructionsText = R.id.instructionsText;
    public static final int progressBar = R.id.progressBar;
    public static final int primaryButton = R.id.primaryButton;
    public static final int secondaryButton = R.id.secondaryButton;
}
