/*
 * Custom FrameLayout that builds a ConstraintLayout holding an OverlayView and a FaceView, both
 * filling the parent. The constructor reads the on and off colors from the theme before building
 * the views, so they are set before any light-state call. The other methods pass oval geometry
 * queries and the area size through to the overlay. They also recolor the overlay's border to show
 * whether the face is in frame, and its background for the light state, invalidating the overlay
 * after each paint change.
 */
package com.ralnevio.facesdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralnevio.facesdk.AttrIds;
import com.ralnevio.facesdk.FaceAreaColors;
import com.ralnevio.facesdk.FaceStyleIds;

import views.FaceView;
import views.OverlayView;

public final class FaceAreaView extends FrameLayout {

    public OverlayView overlay;
    public FaceView faceFrame;

    public int onColor;
    public int offColor;
    public boolean backgroundTransparent;
    public boolean useLightColors;

    public FaceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleColors(context);
        initViews();
    }

    public final void initViews() {
        ConstraintLayout container = new ConstraintLayout(getContext());
        container.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));

        overlay = new OverlayView(getContext());
        faceFrame = new FaceView(getContext());

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        overlay.setLayoutParams(params);
        faceFrame.setLayoutParams(params);

        // The overlay is added first, so the face view is drawn on top of it.
        container.addView(overlay);
        container.addView(faceFrame);

        addView(container);
    }

    public final void readStyleColors(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(FaceStyleIds.faceThemeStyle, AttrIds.faceAreaView);
        try {
            // Fixed ARGB colors are used when the theme style does not define these attributes.
            offColor = a.getColor(AttrIds.faceAreaViewOffColor, Color.parseColor("#A6000000"));
            onColor = a.getColor(AttrIds.faceAreaViewOnColor, Color.parseColor("#F0FFFFFF"));
        } finally {
            // Recycling in finally releases the TypedArray even if a lookup throws.
            a.recycle();
        }
    }

    public float getOvalHeight() {
        // Divides by the overlay's scale; e.g. a height of 300 with scale 1.5 returns 200.
        return overlay.ovalRect.height() / overlay.scale;
    }

    public RectF getOvalRectF() {
        // A new RectF, so changing the result leaves the overlay's rect untouched.
        return new RectF(overlay.ovalRect);
    }

    public void setActive(boolean active) {
        overlay.active = active;
    }

    public void setBackgroundOverlayTransparent(boolean transparent) {
        // Takes effect only on the next setLightState call.
        backgroundTransparent = transparent;
    }

    public void setFaceAreaSize(float percent) {
        // Both views get the percent times 1.25; e.g. 0.6 becomes 0.75.
        overlay.setAreaSize(percent * 1.25f);
        faceFrame.setAreaSize(percent * 1.25f);
    }

    public void setFaceIntoFrame(boolean success) {
        int color = getResources().getColor(success ? FaceAreaColors.faceInFrame : FaceAreaColors.faceOutOfFrame);
        overlay.borderPaint.setColor(color);
        overlay.invalidate();
    }

    public void setFaceViewVisibility(int visibility) {
        faceFrame.setVisibility(visibility);
    }

    public void setLightState(boolean active) {
        // useLightColors swaps the themed colors for fixed ones; it has no setter here and starts
        // false.
        int overlayColor = useLightColors ? Color.parseColor(active ? "#F0FFFFFF" : "#A6000000") : (active ? onColor : offColor);
        overlay.backgroundPaint.setColor(overlayColor);
        // Unless the background is set transparent, the alpha is forced to 255, which drops the
        // translucency of the chosen color.
        if (!backgroundTransparent) {
            overlay.backgroundPaint.setAlpha(255);
        }
        overlay.invalidate();
    }
}
