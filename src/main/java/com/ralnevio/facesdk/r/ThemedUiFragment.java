/*
 * Concrete hint screen that themes its buttons and hint for torch on or off. Each finder returns
 * its view to the parent and also caches it in a field here, so the tint and style setters work
 * once onCreateView has run. applyTheme, called from setBrightness, uses black controls and the
 * dark hint color with the torch on, and white controls and the light color with it off. A torch
 * click also swaps the torch icon, and a top guideline follows the face rectangle.
 */
package com.ralnevio.facesdk.r;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.ralnevio.facesdk.FaceAreaColors;
import com.ralnevio.facesdk.FaceLayoutIds;
import com.ralnevio.facesdk.FaceOverlayIds;
import com.ralnevio.facesdk.FaceViewIds;

public class ThemedUiFragment extends HintUiFragment {

    /**
     * buttonOne caches the action button and buttonTwo the cancel button; the finders below fill
     * both.
     */
    private View buttonOne;
    private View buttonTwo;

    private View toggleButton;

    private TextView hintText;

    @Override
    public int getLayoutId() {
        return FaceLayoutIds.faceLayoutResult;
    }

    /**
     * Only ImageButton views are tinted; other view types are left as they are.
     */
    public void setButtonTwoTint(int color) {
        if (buttonTwo != null && buttonTwo instanceof ImageButton) {
            ImageButton button = (ImageButton) buttonTwo;
            button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setButtonOneTint(int color) {
        if (buttonOne != null && buttonOne instanceof ImageButton) {
            ImageButton button = (ImageButton) buttonOne;
            button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The on and off drawables come from FaceOverlayIds; a toggle that is not an ImageButton is
     * ignored.
     */
    public void setToggleIcon(boolean isOn) {
        if (toggleButton == null) return;

        if (toggleButton instanceof ImageButton) {
            ImageButton button = (ImageButton) toggleButton;

            if (isOn) {
                button.setImageDrawable(
                        getResources().getDrawable(FaceOverlayIds.torchOnIconId)
                );
            } else {
                button.setImageDrawable(
                        getResources().getDrawable(FaceOverlayIds.torchOffIconId)
                );
            }
        }
    }

    public void setToggleTint(int color) {
        if (toggleButton != null && toggleButton instanceof ImageButton) {
            ImageButton button = (ImageButton) toggleButton;
            button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setHintBackground(Drawable background) {
        if (hintText == null) return;
        hintText.setBackground(background);
    }

    public Drawable getHintBackground(Context context, boolean isOn) {
        return ContextCompat.getDrawable(context, isOn ? FaceOverlayIds.hintBackgroundOnId : FaceOverlayIds.hintBackgroundOffId);
    }

    public void setHintTextColor(int color) {
        if (hintText == null) return;
        hintText.setTextColor(color);
    }

    public int getHintTextColor(boolean isOn) {
        return getResources().getColor(isOn ? FaceAreaColors.colorDark : FaceAreaColors.colorLight);
    }

    public int getThemeColor(boolean isOn) {
        return isOn ? Color.BLACK : Color.WHITE;
    }

    /**
     * Switches both the hint background drawable and the text color to their on or off variants.
     */
    public void applyHintStyle(boolean isOn) {
        Context ctx = getContext();
        if (ctx != null) {
            setHintBackground(getHintBackground(ctx, isOn));
        }
        setHintTextColor(getHintTextColor(isOn));
    }

    @Override
    public View findCancelButton(View fragmentView) {
        // Also caches the view as buttonTwo. The parent's bindViews calls this a second time,
        // which finds the same view again.
        View button = fragmentView.findViewById(FaceViewIds.closeButton);
        buttonTwo = button;
        return button;
    }

    @Override
    public View findTorchButton(View fragmentView) {
        View view = fragmentView.findViewById(FaceViewIds.torchButton);
        toggleButton = view;
        return view;
    }

    @Override
    public TextView findHintView(View fragmentView) {
        TextView view = fragmentView.findViewById(FaceViewIds.hintText);
        hintText = view;
        return view;
    }

    @Override
    public View findActionButton(View fragmentView) {
        View button = fragmentView.findViewById(FaceViewIds.actionButton);
        buttonOne = button;
        return button;
    }

    @Override
    public void onFaceRectChanged(RectF faceRect) {
        View view = getView();
        if (view == null) return;

        //find top guideline
        @SuppressLint("CutPasteId") Guideline guideline = view.findViewById(FaceViewIds.topGuideline);
        if (guideline != null) {
            // Places the guideline 20% of the face height below the face's top, in pixels: top
            // 100.7 and height 300 give (int)(60 + 100) = 160.
            int begin = (int) (faceRect.height() * .2 + (int) faceRect.top);
            guideline.setGuidelineBegin(begin);
        }
    }

    @Override
    public void dispatchTorchChanged(boolean isOn) {
        // The listener is notified first. The icon then shows the requested state, which
        // onTorchClick computes as the opposite of isTorchOn.
        super.dispatchTorchChanged(isOn);
        setToggleIcon(isOn);
    }

    @Override
    public void applyTheme(boolean isOn) {
        // One color goes to all three buttons; the hint gets its own drawable and color through
        // applyHintStyle.
        int color = getThemeColor(isOn);

        setButtonTwoTint(color);
        setButtonOneTint(color);
        setToggleTint(color);

        applyHintStyle(isOn);
    }
}
