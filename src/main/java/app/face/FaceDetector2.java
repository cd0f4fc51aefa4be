/*
 * Grades each frame's face detections and delivers a frame once a face has stayed well placed long
 * enough. processFaces takes the first face and checks its pose, size and centering against the
 * overlay oval. It posts the resulting state to the main thread, where handleFaceState updates the
 * hints and the activity's restart timer. The first OK frame starts a timeoutMs timer on
 * workerHandler, and the next OK frame after the timer fires sends the frame to the callback and
 * sets finished until reset. Any frame that is not OK clears the counter and the pending timer.
 */
package app.face;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.common.log.Logger;
import com.ralnevio.facesdk.FaceCaptureActivity2;
import com.ralnevio.facesdk.FaceStrings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import model.Face;
import views.FaceView;
import views.OverlayView;

public final class FaceDetector2 extends FaceDetectorBase {

    public interface FrameCallback {
        void onDetectionFinished(byte[] raw);
    }

    /**
     * Milliseconds a face must stay OK, counted from its first OK frame, before a frame is
     * delivered; reset restores it to 1000.
     */
    public int timeoutMs = 1000;
    public long startTime;
    /**
     * OK frames since the last reset of the run; zero means the next OK frame starts a new timer.
     */
    public int frameCount;
    public boolean processing = false;
    /**
     * Once true, processFaces stops grading; release and a delivered frame set it, and only reset
     * clears it.
     */
    public boolean finished = false;
    public boolean timeReached = false;
    /**
     * Every distinct face id seen since the last reset, collected even after finished is set.
     */
    public List<Integer> faceIds = new ArrayList<>();

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A Handler built without a looper binds to the constructing thread's Looper, so that thread
     * must have one; the timeout runnable runs there.
     */
    public Handler workerHandler = new Handler();

    /**
     * Must be a FaceCaptureActivity2 whenever grading or hint handling runs, because both cast it;
     * release sets it to null.
     */
    public FrameCallback callback;

    /**
     * FaceDetectorFactory picks the frame detector, so forceHuawei only matters when the Huawei
     * classes are present.
     */
    public FaceDetector2(Context context, boolean forceHuawei, FrameCallback callback) {
        super(FaceDetectorFactory.createFrameDetector(context, forceHuawei));
        this.callback = callback;
        frameCount = 0;
    }

    /**
     * Restores the run state so a finished detector grades frames again; a callback cleared by
     * release is not restored.
     */
    public void reset() {
        Logger.log("Public reset face detector module");
        frameCount = 0;
        processing = false;
        timeReached = false;
        finished = false;
        timeoutMs = 1000;
        faceIds = new ArrayList<>();
    }

    public void release() {
        detector.close();
        callback = null;
        finished = true;
    }

    /**
     * Posted to the main thread; state 3 only logs, so the hint and the restart timer are left
     * unchanged.
     */
    private void onNoFace() {
        handleFaceState(3);
    }

    // face states: 0 too big, 1 too small, 2 ok, 3 no face, 4 not centered, 5 not looking straight
    public final void handleFaceState(final int faceStatus) {
        Logger.log("face detection in progress, frame count: " + frameCount);
        FrameCallback currentCallback = callback;
        if (currentCallback != null) {
            FaceCaptureActivity2 activity = (FaceCaptureActivity2) currentCallback;
            // Every state except no face restarts the 3-second countdown, so restartRunnable fires
            // 3 s after the last frame that had a face.
            if (faceStatus != 3) {
                activity.uiHandler.removeCallbacks(activity.showHintRunnable);
                activity.uiHandler.removeCallbacks(activity.restartRunnable);
                activity.uiHandler.postDelayed(activity.restartRunnable, 3000L);
            }
            activity.faceAreaView.setFaceIntoFrame(faceStatus == 2);

            int hintId;
            switch (faceStatus) {
                case 0:
                    Logger.log("Face too big, move away");
                    hintId = FaceStrings.moveAway;
                    break;
                case 1:
                    Logger.log("Move closer");
                    hintId = FaceStrings.moveCloser;
                    break;
                case 2:
                    Logger.log("Face OK, incrementing successful count");
                    activity.uiFragment.incrementSuccessCount();
                    hintId = FaceStrings.faceOk;
                    break;
                // A missing face and any unknown code return without changing the hint.
                case 3:
                    Logger.log("No face found");
                    return;
                case 4:
                    Logger.log("Face not centered");
                    hintId = FaceStrings.centerFace;
                    break;
                case 5:
                    Logger.log("Look straight");
                    hintId = FaceStrings.lookStraight;
                    break;
                default:
                    return;
            }
            activity.uiFragment.setHint(activity.getString(hintId));
        }
    }

    public final void processFaces(List<Face> data, final ByteBuffer buffer) {
        Logger.log("Run face detection");

        // A null or empty result ends the run: the counter and pending timer are cleared and the
        // no-face state is posted.
        if (data == null || data.size() == 0) {
            Logger.log("Face not found, reset counter");
            Logger.log("internal reset face counter");
            frameCount = 0;
            workerHandler.removeCallbacksAndMessages(null);
            timeReached = false;
            mainHandler.post(this::onNoFace);
            processing = false;
            return;
        }

        // Only the first face in the list is graded; the other faces only add their ids.
        Face best = data.get(0);

        int count = data.size();
        for (int i = 0; i < count; ++i) {
            Face face = data.get(i);
            int faceId = face.id;
            Logger.log("Face id: " + faceId);

            if (!faceIds.contains(faceId))
                faceIds.add(faceId);
        }

        // When finished, no grading or UI post happens and processing stays set until
        // DetectionTask clears it.
        if (finished) {
            return;
        }

        FaceCaptureActivity2 activity = (FaceCaptureActivity2) callback;
        if (activity == null) {
            return;
        }
        int faceStatus;
        // A turn or tilt over 8 on either axis fails before any size check, e.g. eulerY 9 gives
        // state 5 and the face frame view is not redrawn.
        if (Math.abs(best.eulerY) > 8.0F || Math.abs(best.eulerZ) > 8.0F) {
            faceStatus = 5;
        } else {
            FaceView faceFrame = activity.faceAreaView.faceFrame;
            faceFrame.face = best;
            faceFrame.postInvalidate();

            float minSize = activity.getMinFaceRatio();
            float maxSize = activity.getMaxFaceRatio();
            OverlayView frame = activity.faceAreaView.overlay;
            Rect faceRect = frame.getFaceRect(best);
            int faceHeight = faceRect.bottom - faceRect.top;
            int faceWidth = faceRect.right - faceRect.left;
            Logger.log("Face height: " + faceHeight);
            Logger.log("Oval height: " + frame.ovalRect.height());
            Logger.log("Face width: " + faceWidth);
            Logger.log("Oval width: " + frame.ovalRect.width());

            // Overlay scale times face height over oval height, e.g. a 300 px face in a 400 px
            // oval at scale 1 gives 0.75; a value equal to the minimum counts as too small.
            float heightRatio = (float) faceHeight / frame.ovalRect.height();
            if (frame.getScale() * heightRatio > maxSize) {
                faceStatus = 0;
            } else if (frame.getScale() * heightRatio <= minSize) {
                Logger.log("Too small: " + heightRatio);
                faceStatus = 1;
            } else {
                Logger.log("===SIZE OK===");
                Logger.log("Face center x: " + faceRect.centerX());
                Logger.log("Face center y: " + faceRect.centerY());
                Logger.log("Frame center x: " + frame.ovalRect.centerX());
                Logger.log("Frame center y: " + frame.ovalRect.centerY());
                Logger.log("=============");
                // Worked case for the centering check below: 50 px off-centre in a 400 px wide
                // oval is 12.5%, over the 10 allowed at scale 1, so the state is 4.
                float offsetX = Math.abs(faceRect.centerX() - frame.ovalRect.centerX());
                float offsetY = Math.abs(faceRect.centerY() - frame.ovalRect.centerY());
                // the allowed offset from the oval center is 10% per unit of scale
                if (offsetX / frame.ovalRect.width() * 100.0F > frame.getScale() * 10.0F
                        || offsetY / frame.ovalRect.height() * 100.0F > frame.getScale() * 10.0F) {
                    faceStatus = 4;
                } else {
                    faceStatus = 2;
                }
            }
        }

        if (faceStatus != 2) {
            Logger.log("Face not in area, reset counter");
            Logger.log("internal reset face counter");
            frameCount = 0;
            workerHandler.removeCallbacksAndMessages(null);
            timeReached = false;
        }else {
            // So delivery needs at least two OK frames with timeoutMs between the first one and
            // the delivering one, with no failed frame in between.
            if (frameCount++ == 0) {
                startTime = System.currentTimeMillis();
                workerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeReached = true;
                    }
                }, timeoutMs);
            } else {
                if (timeReached) {
                    long endTime = System.currentTimeMillis();
                    Logger.log("Face detection time, ms: " + (endTime - startTime) + " (frame count: " + frameCount + ")");
                    FrameCallback currentCallback = callback;
                    if (currentCallback != null) {
                        // array() needs an array-backed buffer and hands over the whole backing
                        // array.
                        currentCallback.onDetectionFinished(buffer.array());
                    }
                    // Returns without posting a UI state or clearing processing.
                    finished = true;
                    return;
                }
            }
        }

        int finalFaceStatus = faceStatus;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleFaceState(finalFaceStatus);
            }
        });

        processing = false;
    }

    public static boolean setProcessing(FaceDetector2 detector, boolean processingNewVal) {
        detector.processing = processingNewVal;
        return processingNewVal;
    }

    public static boolean setTimeReached(FaceDetector2 detector, boolean timeReachedNewVal) {
        detector.timeReached = timeReachedNewVal;
        return timeReachedNewVal;
    }

}
