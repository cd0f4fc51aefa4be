/*
 * Base fragment that takes its host activity as a typed listener when attached, drops it when
 * detached, and wires an optional cancel button to that listener's onCancel. Subclasses supply the
 * button lookup and call bindViews after inflating.
 */
package com.ralnevio.facesdk.r;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralnevio.common.log.Logger;

public abstract class BaseUiFragment<T extends UiListener> extends Fragment {

    public T listener;

    private void onBaseClick(View view) {
        dispatchCancel();
    }
    /**
     * May return null, in which case bindViews attaches no cancel handler.
     */
    public abstract View findCancelButton(View fragmentView);

    @CallSuper
    public void bindViews(View fragmentView) {
        View button = findCancelButton(fragmentView);
        if (button != null) {
            button.setOnClickListener(this::onBaseClick);
        }
    }

    public void dispatchCancel() {
        UiListener lsn = listener;
        if (lsn == null) {
            Logger.debug("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            lsn.onCancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity instanceof UiListener) {
            // Erasure makes this a cast to UiListener only, so an activity lacking the subclass's
            // listener type fails later, where a subclass reads listener.
            listener = (T) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }
}
