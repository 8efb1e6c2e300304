/*
 * Serves GuideActivity's prebuilt pages to GuideViewPager, adding each page when asked and
 * removing it on destroy. The page view itself is the key object, which is why isViewFromObject
 * compares by identity. The count follows the guide title array.
 */
package app.ui;

import android.view.View;

final class GuidePagerAdapter extends PagerAdapterBase {
	private GuideActivity activity;
	
	GuidePagerAdapter(GuideActivity guideActivity) {
		activity = guideActivity;
	}

	@Override
	public final boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public final int getCount() {
		return GuideActivity.getGuideTitleIds().length;
	}

	@Override
	public final Object instantiateItem(GuideViewPager viewPager, int position) {
		viewPager.addView(activity.pages.get(position));
		return activity.pages.get(position);
	}

	@Override
	public final void destroyItem(GuideViewPager container, int position) {
		container.removeView(activity.pages.get(position));
	}
}
