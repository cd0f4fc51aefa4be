/*
 * Base for hint screens. It inflates a subclass layout, resolves the action, torch, hint and
 * cancel views through abstract finders, and routes their clicks to a HintListener host as retry,
 * torch toggle and cancel. Torch state lives in the listener: setBrightness reads it to set window
 * brightness, then calls the applyTheme hook. Hint text goes through setHint and clearHint, which
 * pass it to a NotificationTextView or else show and hide a plain TextView themselves.
 */
package com.ralnevio.facesdk.r;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.ralnevio.common.log.Logger;
import com.ralnevio.facesdk.view.NotificationTextView;

public abstract class HintUiFragment extends BaseUiFragment<HintUiFragment.HintListener> {

    /**
     * onCreateView fills these fields before bindViews runs. They stay null when a finder returns
     * null, and every setter below checks for that.
     */
    private View actionButton;
    private View torchButton;
    private View cancelButton;
    private TextView hintView;
    /**
     * Only setHint reads this flag, so clearHint still works while hints are disabled.
     */
    private boolean hintEnabled = true;
    /** Frames judged ok so far. */
    public int successCount;

    public abstract View findActionButton(View fragmentView);

    public abstract View findTorchButton(View fragmentView);

    public abstract TextView findHintView(View fragmentView);

    /**
     * Private, so it shadows the parent's handler of the same name rather than overriding it. Here
     * the action button triggers onRetry.
     */
    private void onBaseClick(View view) {
        HintListener lsn = listener;
        if (lsn == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            lsn.onRetry();
        }
    }

    private void onTorchClick(View view) {
        // Without a listener, dispatchTorchChanged logs it as the other handlers do.
        boolean isOn = listener == null || !listener.isTorchOn();

        dispatchTorchChanged(isOn);
    }

    /**
     * Public so subclasses can extend it; ThemedUiFragment adds an icon update.
     */
    public void dispatchTorchChanged(boolean isOn) {
        HintListener lsn = listener;
        if (lsn == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            lsn.onTorchChanged(isOn);
        }
    }

    /**
     * No-op hook that setBrightness calls with the listener's current torch state.
     */
    public void applyTheme(boolean isOn) {
    }

    public abstract int getLayoutId();

    @CallSuper
    @Override
    public void bindViews(View fragmentView) {
        super.bindViews(fragmentView);

        View button = actionButton;
        if (button != null) {
            button.setOnClickListener(this::onBaseClick);
        }

        button = torchButton;
        if (button != null) {
            button.setOnClickListener(this::onTorchClick);
        }

        TextView hint = hintView;
        if (hint != null) {
            // The hint starts hidden until setHint shows it.
            hint.setVisibility(View.GONE);
        }

        // The optional showHelpTextAnimation argument, default false, reaches only a
        // NotificationTextView hint. Without arguments the view keeps its own setting.
        Bundle args = getArguments();
        if (args != null) {
            boolean showHelpTextAnimation = args.getBoolean("showHelpTextAnimation", false);
            TextView helpText = this.hintView;
            if (helpText != null && helpText instanceof NotificationTextView) {
                NotificationTextView notificationTextView = (NotificationTextView) helpText;
                notificationTextView.setShowBlinkingAnimation(showHelpTextAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // The finders must run before bindViews, which reads the fields they fill instead of
        // calling them. The cancel button is the exception: the parent's bindViews looks it up
        // again.
        View view = inflater.inflate(layoutId, container, false);
        if (view != null) {
            actionButton = findActionButton(view);
            torchButton = findTorchButton(view);
            hintView = findHintView(view);
            cancelButton = findCancelButton(view);
        }
        bindViews(view);

        return view;
    }

    public void onFaceRectChanged(RectF faceRect) {
    }

    public void setActionEnabled(boolean isEnabled) {
        View button = actionButton;
        if (button != null) {
            button.setEnabled(isEnabled);
        }
    }

    public void setActionVisibility(int visibility) {
        View button = actionButton;
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public void setAuxVisibility(int visibility) {
        View view = cancelButton;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setTorchVisibility(int visibility) {
        View button = torchButton;
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public void setHint(String text) {
        TextView hintView = this.hintView;
        if (hintView == null || !hintEnabled) return;

        // A NotificationTextView handles its own display, so only a plain TextView is made visible
        // here.
        if (hintView instanceof NotificationTextView) {
            NotificationTextView textView = (NotificationTextView) hintView;
            textView.setHintText(text);
        } else {
            hintView.setText(text);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /** While disabled, setHint shows nothing. */
    public void setHintEnabled(boolean enabled) {
        hintEnabled = enabled;
    }

    public void incrementSuccessCount() {
        successCount++;
    }

    public void clearHint() {
        TextView hintView = this.hintView;
        if (hintView == null) return;

        if (hintView instanceof NotificationTextView) {
            NotificationTextView textView = (NotificationTextView) hintView;
            // Null text clears the hint. A plain TextView is also hidden again, as it was after
            // bindViews.
            textView.setHintText(null);
        } else {
            hintView.setText(null);
            hintView.setVisibility(View.GONE);
        }
    }

    public void setBrightness(float normalBrightness) {
        HintListener lsn = listener;
        if (lsn == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                // With the torch on, the window goes to full brightness. Otherwise
                // normalBrightness is applied as given, for example 0.5f for half, or
                // BRIGHTNESS_OVERRIDE_NONE (-1) to follow the system setting.
                layoutParams.screenBrightness = lsn.isTorchOn() ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : normalBrightness;
                activity.getWindow().setAttributes(layoutParams);
            }

            applyTheme(lsn.isTorchOn());
        }
    }

    /**
     * The host activity must implement this for clicks to have effect; otherwise each dispatch
     * only logs.
     */
    public interface HintListener extends UiListener {

        void onRetry();

        boolean isTorchOn();

        void onTorchChanged(boolean isOn);
    }
}
