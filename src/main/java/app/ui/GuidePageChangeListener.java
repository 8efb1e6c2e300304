/*
 * Reacts to page changes in the guide pager: it repaints the dot indicators for the new page and,
 * on the last page, ends the guide for good.
 */
package app.ui;

import android.content.Intent;
import android.widget.ImageView;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.activities.MainActivity;

/**
 * Moves the focused dot to the shown page; reaching the last page ends the guide: it is marked
 * done and the main screen opens.
 */
final class GuidePageChangeListener implements GuideViewPager.OnPageChangeListener {
    private final GuideActivity activity;

    GuidePageChangeListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        ImageView[] dots = GuideActivity.getDotIndicators(activity);
        // Exactly one dot gets the focused background, the one whose index equals the page, so the
        // dots must be in page order.
        for (int i = 0; i < dots.length; i++) {
            dots[i].setBackgroundResource(i == position ? R.drawable.page_indicator_focused
                : R.drawable.page_indicator_unfocused);
        }
        // The done check makes this run once: with four dots, reaching page 3 the first time marks
        // the guide done, opens the main screen and finishes this activity, so back does not
        // return to it.
        if (position == dots.length - 1 && !GuideActivity.isGuideDone(activity)) {
            GuideActivity.setGuideDone(activity);
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
