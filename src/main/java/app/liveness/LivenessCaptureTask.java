package app.liveness;

import com.ralnevio.facesdk.LivenessCaptureActivity;

public class LivenessCaptureTask implements Runnable {
    public final LivenessCaptureActivity activity;

    public LivenessCaptureTask(LivenessCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Starts the camera zoom on whichever thread executes this task.
        this.activity.cameraFragment.startZoom();
    }
}
