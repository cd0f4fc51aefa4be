/*
 * Detector contract that returns face landmarks found in a bitmap.
 */
package app.face;

import android.graphics.Bitmap;

import java.util.List;

import model.Landmark;

public interface FaceDetector extends Detector {

    List<Landmark> detectFacesInBitmap(Bitmap bitmap);

}
