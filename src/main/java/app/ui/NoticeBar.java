/*
 * Builds a hidden full-width TextView, inserts it inside or beside an anchor view, and shows it on
 * request. show makes it visible, optionally fades it in over 300 ms, and with autoHide posts
 * hideTask, which hides the bar and clears shown after SHOW_TIME milliseconds; View.postDelayed
 * runs that task on the UI thread.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short coloured message shown in a placeholder view of the screen, hidden again after a while.
 */
public final class NoticeBar {
    private static final long SHOW_TIME = 2000L;

    private final TextView bar;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            bar.setVisibility(View.GONE);
            shown = false;
        }
    };
    public boolean shown;

    /**
     * The bar is put into the anchor when it is a ViewGroup, else next to it in its parent.
     */
    public NoticeBar(Context context, View anchor) {
        bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(0xFFFFFFFF);
        // Eight density-independent pixels: on a density 2.0 screen this is 16 px on every side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // When the anchor is null or has no ViewGroup parent, the bar is never attached and show
        // changes nothing visible.
        if (anchor instanceof ViewGroup) {
            ((ViewGroup) anchor).addView(bar, params);
        } else if (anchor != null && anchor.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) anchor.getParent();
            // The anchor's index plus one places the bar directly after the anchor among its
            // siblings.
            parent.addView(bar, parent.indexOfChild(anchor) + 1, params);
        }
    }

    public void setText(String text) {
        bar.setText(text);
    }

    public void setNoticeBgColor(int color) {
        bar.setBackgroundColor(color);
    }

    /**
     * 1 puts the bar at the top of its place, 2 at the bottom.
     */
    public void setRelativePosition(int position) {
        // Gravity only changes while the bar still has FrameLayout params; a parent of another
        // kind converts them when adding, and an unattached bar has none, so the call then does
        // nothing. Any value other than 2 means top.
        if (bar.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity = position == 2 ? Gravity.BOTTOM : Gravity.TOP;
        }
    }

    /**
     * Shows the bar (fading in when animate and not yet shown); autoHide hides it after two
     * seconds, counted from the latest call.
     */
    public void show(boolean animate, boolean alreadyShown, boolean autoHide) {
        bar.setVisibility(View.VISIBLE);
        if (animate && !alreadyShown) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300L);
            bar.startAnimation(fadeIn);
        }
        shown = true;
        // Removing the pending hide first restarts the two-second count on every call, and a call
        // with autoHide false cancels an earlier pending hide, leaving the bar up.
        bar.removeCallbacks(hideTask);
        if (autoHide) {
            bar.postDelayed(hideTask, SHOW_TIME);
        }
    }
}
