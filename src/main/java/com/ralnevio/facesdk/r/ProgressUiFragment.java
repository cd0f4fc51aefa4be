/*
 * Fragment that shows only a tinted indeterminate spinner. It has no cancel button and never calls
 * bindViews, so no click handlers are set. Its raw BaseUiFragment type leaves the listener
 * untyped.
 */
package com.ralnevio.facesdk.r;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralnevio.facesdk.FaceAreaColors;
import com.ralnevio.facesdk.FaceLayoutIds;
import com.ralnevio.facesdk.FaceViewIds;

public final class ProgressUiFragment extends BaseUiFragment {

    public ProgressUiFragment() {
    }

    @Override
    public View findCancelButton(View fragmentView) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(FaceLayoutIds.faceLayoutPreview, viewGroup, false);

        // Assumes the preview layout contains progressBar; if the id is missing, this line throws.
        ProgressBar progressBar = view.findViewById(FaceViewIds.progressBar);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(FaceAreaColors.progressColor), PorterDuff.Mode.SRC_ATOP);

        return view;
    }
}
