/*
 * First-run guide that builds one page and one dot indicator for each entry in guideTitleIds. It
 * then gives the pages to GuideViewPager through GuidePagerAdapter and registers a
 * GuidePageChangeListener holding this activity. Opening the screen stores guide version 1 in the
 * firstStartState preferences. The static accessors let other classes read the title ids and the
 * dot array, and read or set the done flag.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.vallelia.taskmaster.R;

public class GuideActivity extends Activity {

	private GuideViewPager viewPager;
	/**
	 * Filled in onCreate in title order. GuidePagerAdapter adds and removes these same views by
	 * position, so the list must match getCount.
	 */
	ArrayList<View> pages = new ArrayList<View>();
	private static int[] guideTitleIds = {R.string.guide_1, R.string.guide_2,
			R.string.guide_3};
	private ViewGroup dotContainer;
	private ImageView[] dotIndicators;
	private boolean guideDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		dotContainer = (ViewGroup) findViewById(R.id.guide_dot_view);
		dotIndicators = new ImageView[guideTitleIds.length];
		// One params object is shared by every dot: 10 by 10 pixels with a 10-pixel margin on each
		// side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		// commit writes synchronously, so the version is stored before any page is built.
		SharedPreferences.Editor editor = getSharedPreferences("firstStartState", MODE_PRIVATE).edit();
		editor.putInt("guide_version", 1);
		editor.commit();
		for (int i = 0; i < guideTitleIds.length; i++) {
			// One page per title, each from the same page layout.
			ViewGroup root = (ViewGroup) getLayoutInflater().inflate(
					R.layout.guide_layout, null);
			((TextView) root.findViewById(R.id.title)).setText(guideTitleIds[i]);
			pages.add(root);
			ImageView dot = new ImageView(this);
			dot.setLayoutParams(lp);
			dot.setPadding(20, 20, 20, 20);
			dotIndicators[i] = dot;
			// Only the first dot starts focused, matching the pager's starting page 0.
			if (i == 0) {
				dotIndicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				dotIndicators[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			dotContainer.addView(dotIndicators[i]);
		}
		viewPager = (GuideViewPager) findViewById(R.id.viewpager);
		PagerAdapterBase pagerAdapter = new GuidePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.onPause(this);
	}

	public static int[] getGuideTitleIds() {
		return guideTitleIds;
	}

	public static ImageView[] getDotIndicators(GuideActivity guideActivity) {
		return guideActivity.dotIndicators;
	}

	public static boolean isGuideDone(GuideActivity guideActivity) {
		return guideActivity.guideDone;
	}

	/**
	 * Only sets the flag; nothing shown here clears it again.
	 */
	public static void setGuideDone(GuideActivity guideActivity) {
		guideActivity.guideDone = true;
	}
}
