/*
 * Concrete instruction screen that maps the shared button, content and loading hooks to face
 * layout view ids. It renders instruction string ids as a dashed list and tints the layout's
 * progress spinner after the parent has inflated and bound the view.
 */
package com.ralnevio.facesdk.r;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralnevio.common.log.Logger;
import com.ralnevio.facesdk.FaceAreaColors;
import com.ralnevio.facesdk.FaceLayoutIds;
import com.ralnevio.facesdk.FaceStrings;
import com.ralnevio.facesdk.FaceViewIds;

public final class FaceInstructionsFragment extends InstructionFragment {

    public TextView instructionsText;

    public FaceInstructionsFragment() {
    }

    @Override
    public View findCancelButton(View fragmentView) {
        return fragmentView.findViewById(FaceViewIds.closeButton);
    }

    @Override
    public void setInstructions(@Nullable int[] instructions) {
        StringBuilder message = new StringBuilder();

        // A null array falls back to the two default hints and logs that it did.
        if (instructions == null) {
            instructions = new int[]{
                    FaceStrings.defaultHintFirst,
                    FaceStrings.defaultHintSecond
            };

            Logger.debug("Not defined error caught");
        }

        // Each id becomes one line, so ids resolving to A and B give "- A\n- B\n", ending with a
        // newline.
        for (int id : instructions) {
            message.append(String.format("- %s\n", getString(id)));
        }

        // instructionsText is set only in onCreateView, so calling this before the view exists
        // throws a NullPointerException.
        instructionsText.setText(message);
    }

    @Override
    public View findSecondaryButton(View fragmentView) {
        return fragmentView.findViewById(FaceViewIds.secondaryButton);
    }

    @Override
    public View findContentView(View fragmentView) {
        return fragmentView.findViewById(FaceViewIds.contentLayout);
    }

    @Override
    public int getLayoutId() {
        return FaceLayoutIds.faceLayoutOverlay;
    }

    @Override
    public View findPrimaryButton(View fragmentView) {
        return fragmentView.findViewById(FaceViewIds.primaryButton);
    }

    @Override
    public View findLoadingView(View fragmentView) {
        return fragmentView.findViewById(FaceViewIds.loadingLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates getLayoutId and binds the buttons and the content and loading views
        // before the extra lookups below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }

        instructionsText = view.findViewById(FaceViewIds.instructionsText);
        final ProgressBar progressBar = view.findViewById(FaceViewIds.progressBar);
        // SRC_ATOP keeps the spinner drawable's alpha and replaces its color with the progress
        // color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(FaceAreaColors.progressColor),
                PorterDuff.Mode.SRC_ATOP
        );

        return view;
    }
}
