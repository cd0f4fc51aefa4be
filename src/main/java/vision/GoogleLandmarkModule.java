/*
 * Runs a non-tracking Google Vision detector with all landmark types on single bitmaps. It merges
 * the landmarks of every face it finds into one flat list, so a point no longer shows which face
 * it came from. toLandmarks is also used by GoogleFaceDetectorModule to convert its faces.
 */
package vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.util.ArrayList;
import java.util.List;

import model.Landmark;

/**
 * Bitmap detector over the Google Vision face API: the landmarks of every face in a still image.
 * The API's landmark types are the ones RequestPayload sends.
 */
public class GoogleLandmarkModule implements app.face.FaceDetector {
    public final FaceDetector detector;

    public GoogleLandmarkModule(Context context) {
        // Tracking is off because each bitmap stands alone; ALL_LANDMARKS is needed for the twelve
        // types 0..11 that DetectorChoiceTest expects.
        detector = new FaceDetector.Builder(context).setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS).build();
    }

    @Override
    public List<Landmark> detectFacesInBitmap(Bitmap bitmap) {
        // A bitmap with no faces gives an empty list, not null.
        SparseArray<Face> faces = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
        List<Landmark> landmarks = new ArrayList<>();
        for (int i = 0; i < faces.size(); i++) {
            landmarks.addAll(toLandmarks(faces.valueAt(i)));
        }
        return landmarks;
    }

    /**
     * Package-private so the frame module can reuse it. The Vision type is copied unchanged, so
     * Landmark.type holds the API's own type constants.
     */
    static List<Landmark> toLandmarks(Face face) {
        List<Landmark> landmarks = new ArrayList<>();
        for (com.google.android.gms.vision.face.Landmark landmark : face.getLandmarks()) {
            landmarks.add(new Landmark(landmark.getPosition(), landmark.getType()));
        }
        return landmarks;
    }

    @Override
    public boolean isReady() {
        return detector.isOperational();
    }

    @Override
    public void close() {
        detector.release();
    }
}
