package views;

import android.view.View;

import com.ralnevio.facesdk.view.NotificationTextView;

/**
 * End action of the hint's fade-out: takes the faded hint out of the layout.
 */
public class HideViewAction implements Runnable {
    public final NotificationTextView view;

    public HideViewAction(NotificationTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // GONE rather than INVISIBLE, so the faded hint no longer takes up layout space.
        view.setVisibility(View.GONE);
    }
}
