/*
 * Text view that fades hint messages in, hides them after a quiet period and can pulse them with a
 * blink animation. All timing runs through one main-looper Handler. Each setHintText call re-arms
 * a 1000 ms hide runnable and, when the text changes, a 1500 ms blink runnable. The
 * blinkingEnabled flag comes from a styled attribute, and the animating flag keeps a blink from
 * starting twice.
 */
package com.ralnevio.facesdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralnevio.facesdk.AttrIds;

import views.HideViewAction;

public final class NotificationTextView extends androidx.appcompat.widget.AppCompatTextView {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public String hintText = "";
    public boolean blinkingEnabled;
    public boolean animating;

    public NotificationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public final void cancelPendingBlink() {
        handler.removeCallbacks(startBlinkRunnable);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.notificationTextView, 0, 0);
        try {
            setShowBlinkingAnimation(a.getBoolean(AttrIds.notificationTextViewBlinking,false));
        } finally {
            a.recycle();
        }
    }

    public void setHintText(String text) {
        handler.removeCallbacks(stopBlinkRunnable);
        // Because this re-posts even when the text is unchanged, the hint hides 1000 ms after the
        // last call.
        handler.postDelayed(stopBlinkRunnable, 1000);
        if (hintText != null && hintText.equals(text)) return; // no need to animate if they are equal
        hintText = text;

        if (blinkingEnabled) {
            animating = false;
            clearAnimation();
        }

        cancelPendingBlink();
        // The hide runnable cancels this post, so a blink only starts if calls keep coming; e.g.
        // same-text calls every 500 ms keep the hint up past 1500 ms.
        handler.postDelayed(startBlinkRunnable, 1500);

        // Null or empty text hides the view at once with no fade and cancels both pending
        // runnables.
        if (text == null || text.isEmpty()) {
            cancelPendingBlink();
            handler.removeCallbacks(stopBlinkRunnable);
            setAlpha(0f);
            setVisibility(GONE);
            return;
        }

        ViewPropertyAnimator animate = animate();
        // The text and visibility change only after the 250 ms alpha animation ends.
        animate.withEndAction(new Runnable() {
            @Override
            public void run() {
                setText(text);
                setVisibility(VISIBLE);
            }
        });
        animate.alpha(1f).setDuration(250).start();
    }

    public final Runnable startBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!blinkingEnabled || animating) return;
            animating = true;

            float parentWidth = ((View) getParent()).getWidth();
            float textWidth = getWidth();
            // Caps growth at 1.5x, or less when the parent is narrower; e.g. a parent of 600 and
            // text of 500 give 1.2.
            float scaleFactor = Math.min(parentWidth / textWidth, 1.5f);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1, scaleFactor, 1, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setRepeatCount(Animation.INFINITE);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            alphaAnimation.setRepeatCount(Animation.INFINITE);

            // Each child keeps its own timing, so the 300 ms fade and the 1000 ms scale repeat out
            // of step.
            AnimationSet set = new AnimationSet(false);

            set.addAnimation(alphaAnimation);
            set.addAnimation(scaleAnimation);

            startAnimation(set);
        }
    };

    public final Runnable stopBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (blinkingEnabled) {
                animating = false;
                clearAnimation();
            }
            cancelPendingBlink();
            animate().withEndAction(new HideViewAction(NotificationTextView.this)).alpha(0f).setDuration(250).start();
        }
    };

    public void setShowBlinkingAnimation(boolean status) {
        blinkingEnabled = status;
    }
}
