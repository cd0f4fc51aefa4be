/*
 * Draws the box and landmark points of the face held in the public face field, mapped into view
 * pixels by OverlayView's mapX and mapY.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;

import model.Face;
import model.Landmark;

/**
 * Draws the last detected face (its box and landmarks) with the overlay's geometry.
 */
public class FaceView extends OverlayView {
    public Face face;

    public FaceView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The field is read once, so the null checks and the drawing all use the same face even if
        // the field is replaced during the draw.
        Face current = face;
        if (current == null) return;
        canvas.drawRect(getFaceRect(current), borderPaint);
        if (current.landmarks == null) return;
        for (Landmark landmark : current.landmarks) {
            // Each landmark is drawn as a circle whose radius is the border's stroke width.
            canvas.drawCircle(mapX(landmark.position.x), mapY(landmark.position.y),
                    borderPaint.getStrokeWidth(), borderPaint);
        }
    }
}
