/*
 * Fixes the held detector type to a frame-based face detector.
 */
package app.face;

public abstract class FaceDetectorBase extends DetectorHolder<FrameFaceDetector> {

    public FaceDetectorBase(FrameFaceDetector detector) {
        super(detector);
    }

}
