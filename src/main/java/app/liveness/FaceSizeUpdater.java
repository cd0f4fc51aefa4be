/*
 * Runnable that has the capture activity compute a face area size and passes the result to its
 * face area view.
 */
package app.liveness;

import com.ralnevio.facesdk.LivenessCaptureActivity;

public class FaceSizeUpdater implements Runnable {
    public final LivenessCaptureActivity activity;

    public FaceSizeUpdater(LivenessCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        float faceAreaSize = this.activity.computeFaceAreaSize(34.0F);
        this.activity.faceAreaView.setFaceAreaSize(faceAreaSize);
    }
}
