package app.ui;

import android.widget.ImageView;

import cn.vallelia.taskmaster.R;

/**
 * Moves the focused dot to the shown page; reaching the last page marks the guide done.
 */
final class GuidePageChangeListener implements GuideViewPager.OnPageChangeListener {
    private final GuideActivity activity;

    GuidePageChangeListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        ImageView[] dots = GuideActivity.getDotIndicators(activity);
        for (int i = 0; i < dots.length; i++) {
            dots[i].setBackgroundResource(i == position ? R.drawable.page_indicator_focused
                : R.drawable.page_indicator_unfocused);
        }
        if (position == dots.length - 1 && !GuideActivity.isGuideDone(activity)) {
            GuideActivity.setGuideDone(activity);
        }
    }
}
