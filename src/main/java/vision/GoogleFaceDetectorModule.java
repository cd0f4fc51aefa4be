/*
 * Wraps a tracking Google Vision FaceDetector behind FrameFaceDetector. Each NV21 buffer becomes a
 * Frame with the given rotation, and each detected face is copied into a model Face. The caller
 * owns the detector: close releases it, and DetectorChoiceTest expects isReady to be false
 * afterwards.
 */
package vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.FaceDetector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.face.FrameFaceDetector;
import model.Face;

/**
 * Frame detector over the Google Vision face API: tracks faces across NV21 preview frames, without
 * landmarks.
 */
public class GoogleFaceDetectorModule implements FrameFaceDetector {
    public final FaceDetector detector;

    public GoogleFaceDetectorModule(Context context) {
        // Tracking keeps a face's id the same across consecutive frames. No landmark type is set,
        // so the detector keeps its default of no landmarks, and toLandmarks gives empty lists
        // here.
        detector = new FaceDetector.Builder(context).setTrackingEnabled(true).build();
    }

    /**
     * rotation is in quarter turns (Frame.ROTATION_*); the faces come back in upright coordinates.
     */
    @Override
    public List<Face> detectFaces(ByteBuffer buffer, int width, int height, int rotation) {
        Frame frame = new Frame.Builder().setImageData(buffer, width, height, ImageFormat.NV21)
                .setRotation(rotation).build();
        // The SparseArray is keyed by tracking id; walking it by index with valueAt visits every
        // face whatever its key.
        SparseArray<com.google.android.gms.vision.face.Face> detected = detector.detect(frame);
        List<Face> faces = new ArrayList<>();
        for (int i = 0; i < detected.size(); i++) {
            com.google.android.gms.vision.face.Face face = detected.valueAt(i);
            // Classification is not enabled on this detector, so the eye-open and smiling
            // probabilities are filled with 0.
            faces.add(new Face(face.getId(), face.getPosition(), face.getWidth(), face.getHeight(),
                    face.getEulerY(), face.getEulerZ(), GoogleLandmarkModule.toLandmarks(face),
                    0.0F, 0.0F, 0.0F));
        }
        return faces;
    }

    @Override
    public boolean isReady() {
        return detector.isOperational();
    }

    @Override
    public void close() {
        // Frees the native detector; this module must not detect after close.
        detector.release();
    }
}
