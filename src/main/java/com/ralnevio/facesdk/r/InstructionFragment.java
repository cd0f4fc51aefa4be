/*
 * Base instruction screen. It inflates a subclass layout and wires the primary and secondary
 * buttons to a ButtonListener host, along with the inherited cancel wiring. It keeps the content
 * and loading views so that showContent and showInstructions can swap their visibility.
 */
package com.ralnevio.facesdk.r;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ralnevio.common.log.Logger;

public abstract class InstructionFragment extends BaseUiFragment<InstructionFragment.ButtonListener> {

    private View contentView;
    private View loadingView;

    /**
     * Same-named private handler as in the parent; this one sends the primary button to
     * onPrimaryAction.
     */
    private void onBaseClick(View view) {
        ButtonListener lsn = listener;
        if (lsn == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            lsn.onPrimaryAction();
        }
    }

    private void onSecondaryClick(View view) {
        ButtonListener lsn = listener;
        if (lsn == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            lsn.onSecondaryAction();
        }
    }

    public abstract int getLayoutId();

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        View button = findPrimaryButton(view);
        if (button != null) {
            button.setOnClickListener(this::onBaseClick);
        }

        button = findSecondaryButton(view);
        if (button != null) {
            button.setOnClickListener(this::onSecondaryClick);
        }

        // Stored only here; a finder that returns null leaves the field null.
        contentView = findContentView(view);
        loadingView = findLoadingView(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        View view = inflater.inflate(layoutId, container, false);
        bindViews(view);
        return view;
    }

    public abstract void setInstructions(@Nullable int[] instructions);

    /**
     * Needs onCreateView to have run with both views found, or it throws a NullPointerException.
     * INVISIBLE keeps the hidden view's layout space, unlike GONE.
     */
    public final void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the instruction text first, then hides contentView and shows loadingView, the reverse
     * of showContent.
     */
    public final void showInstructions(@Nullable int[] instructions) {
        setInstructions(instructions);
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public abstract View findContentView(View fragmentView);

    public abstract View findLoadingView(View fragmentView);

    public abstract View findPrimaryButton(View fragmentView);

    public abstract View findSecondaryButton(View fragmentView);


    /**
     * Host activity contract; without it, button clicks only log.
     */
    public interface ButtonListener extends UiListener {

        void onPrimaryAction();

        void onSecondaryAction();
    }
}
