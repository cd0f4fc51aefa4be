package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import model.Face;

/**
 * Dims the camera preview except for the oval the face must fill, and maps faces found in the
 * upright preview frame onto the view.
 */
public class OverlayView extends View {
    /** Oval width over its height. */
    public static final float OVAL_ASPECT = 0.75f;
    /** Oval width as a share of the view's when no area size is set. */
    public static final float DEFAULT_OVAL_SHARE = 0.6f;
    /** The oval never takes more of the view's width or height than this. */
    public static final float MAX_OVAL_SHARE = 0.9f;

    public RectF ovalRect = new RectF();
    /**
     * Drawn oval size over the requested one: below 1 when the requested oval does not fit the
     * view. A face's height times scale over the oval's is its height over the requested oval's.
     */
    public float scale = 1f;
    public boolean active = true;
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Requested oval width in preview frame pixels; 0 for the default share of the view. */
    public float areaSize;
    /**
     * A preview size of 0 means none is set yet, and the mapping factors then fall back to 1.
     */
    public int previewWidth, previewHeight, viewWidth, viewHeight, orientation;
    public float previewScaleX = 1f, previewScaleY = 1f;

    public OverlayView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is 3 dp in pixels, for example 9 px at density 3.
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        // Alpha A6 is 166 of 255, about 65% opaque black.
        backgroundPaint.setColor(Color.parseColor("#A6000000"));
    }

    public void setAreaSize(float areaSize) {
        this.areaSize = areaSize;
        // Every setter recomputes the oval at once, so the new size shows on the next frame.
        updateOval();
    }

    /**
     * width and height: the upright preview frame; the preview fills viewWidth x viewHeight and is
     * scaled by scaleX, scaleY about its centre. A front camera (orientation 270) shows it mirrored.
     */
    public void setPreviewParameters(int width, int height, int viewWidth, int viewHeight,
                                     int orientation, float scaleX, float scaleY) {
        previewWidth = width;
        previewHeight = height;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.orientation = orientation;
        previewScaleX = scaleX;
        previewScaleY = scaleY;
        updateOval();
    }

    public float getScale() {
        return scale;
    }

    public float boundsWidth() {
        // This falls back to the laid-out width until setPreviewParameters supplies a positive
        // viewWidth.
        return viewWidth > 0 ? viewWidth : getWidth();
    }

    public float boundsHeight() {
        return viewHeight > 0 ? viewHeight : getHeight();
    }

    /** Frame pixels to view pixels, horizontally. */
    public float factorX() {
        // For example, a 480 px wide frame in a 1080 px view with previewScaleX 1 gives 2.25.
        return previewWidth > 0 ? boundsWidth() / previewWidth * previewScaleX : 1f;
    }

    public float factorY() {
        return previewHeight > 0 ? boundsHeight() / previewHeight * previewScaleY : 1f;
    }

    public float mapX(float x) {
        // The mapping is taken about the centres, so the frame centre always lands at the view
        // centre whatever the scale.
        float mapped = boundsWidth() / 2 + (x - previewWidth / 2f) * factorX();
        // The front camera is mirrored after mapping. For example, with width 1080 a mapped 300
        // becomes 780.
        return orientation == 270 ? boundsWidth() - mapped : mapped;
    }

    public float mapY(float y) {
        return boundsHeight() / 2 + (y - previewHeight / 2f) * factorY();
    }

    /** The face's box in view pixels. */
    public Rect getFaceRect(Face face) {
        // Mirroring can put x2 left of x1, hence the min and max.
        float x1 = mapX(face.position.x), x2 = mapX(face.position.x + face.width);
        return new Rect(Math.round(Math.min(x1, x2)), Math.round(mapY(face.position.y)),
                Math.round(Math.max(x1, x2)), Math.round(mapY(face.position.y + face.height)));
    }

    public void updateOval() {
        float width = boundsWidth(), height = boundsHeight();
        // Nothing is computed before layout with no view size set. onSizeChanged calls this again
        // once there is one.
        if (width <= 0 || height <= 0) return;
        // areaSize is in frame pixels, so factorX turns it into view pixels.
        float ovalWidth = areaSize > 0 ? areaSize * factorX() : DEFAULT_OVAL_SHARE * width;
        float ovalHeight = ovalWidth / OVAL_ASPECT;
        // For example, a 1080x1920 view with areaSize 480 and factorX 2.25 gives a 1080x1440 oval.
        // The limits are 0.9 * 1080 / 1080 = 0.9 and 0.9 * 1920 / 1440 = 1.2, so scale 0.9 and a
        // 972x1296 oval.
        scale = Math.min(1f, Math.min(MAX_OVAL_SHARE * width / ovalWidth, MAX_OVAL_SHARE * height / ovalHeight));
        ovalWidth *= scale;
        ovalHeight *= scale;
        ovalRect.set((width - ovalWidth) / 2, (height - ovalHeight) / 2,
                (width + ovalWidth) / 2, (height + ovalHeight) / 2);
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateOval();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With active false nothing is drawn, but ovalRect and scale are still kept current.
        if (!active) return;
        Path background = new Path();
        // EVEN_ODD makes the oval a hole in the rectangle, so the oval itself stays undimmed.
        background.setFillType(Path.FillType.EVEN_ODD);
        // This dims the whole view, while the oval is centred in boundsWidth x boundsHeight.
        background.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        background.addOval(ovalRect, Path.Direction.CW);
        canvas.drawPath(background, backgroundPaint);
        canvas.drawOval(ovalRect, borderPaint);
    }
}
