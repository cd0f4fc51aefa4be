/*
 * Runs one face detection pass on a frame, hands the faces and the frame to the owning
 * FaceDetector2, then clears its processing flag.
 */
package app.face;

import com.ralnevio.common.log.Logger;

import java.nio.ByteBuffer;

public class DetectionTask implements Runnable {
    public final FaceDetector2 owner;
    public final ByteBuffer buffer;
    public final int width, height, rotation;

    public DetectionTask(FaceDetector2 owner, ByteBuffer buffer, int width, int height, int rotation) {
        this.owner = owner;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        Logger.log("Run face detection");
        owner.processFaces(owner.detector.detectFaces(buffer, width, height, rotation), buffer);
        // Runs after processFaces returns, so processing is also cleared on paths where
        // processFaces returns before its own reset.
        FaceDetector2.setProcessing(owner, false);
    }
}
