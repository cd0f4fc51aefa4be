/*
 * Detector contract that finds faces in a raw frame buffer, given its size and rotation.
 */
package app.face;

import java.nio.ByteBuffer;
import java.util.List;

import model.Face;

public interface FrameFaceDetector extends Detector {

    List<Face> detectFaces(ByteBuffer buffer, int width, int height, int rotation);

}
