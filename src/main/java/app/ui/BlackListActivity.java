/*
 * Lists, sorted by name, the apps that are not on the white list, and lets the user swipe a row to
 * add an app to the white list or put it back. On resume it uses WhiteListActivity.excludedApps
 * when that static list is set. Otherwise LoadAppsTask fetches the unprotected apps from
 * AppManager off the main thread and keeps those whose isWhiteListed flag is false.
 * BlackListSwipeListener reads appList and appListView by adapter position. Its onScroll paints a
 * row's back labels from the whiteListed flag, and its onItemChecked writes the change through
 * AppManager, shows the notice bar and asks the other screens to reload.
 */
package app.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.vallelia.taskmaster.R;

public class BlackListActivity extends BaseTitleActivity {
	/**
	 * Raw list of AppEntry rows behind the adapter, indexed by adapter position in both swipe
	 * callbacks; it is replaced on each resume or completed load.
	 */
	private ArrayList appList;
	private BlackListAdapter adapter;
	private SwipeListView appListView;
	/**
	 * Created lazily wherever it is needed, so it stays null until the first load or swipe that
	 * uses it.
	 */
	AppManager whiteListManager;
	/**
	 * The same object as this, kept so the inner classes can pass it as a Context.
	 */
	BlackListActivity activity;
	private NoticeBar noticeBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		String title = getString(R.string.title_activity_black_list, "");
		titleText.setText(title);
		activity = this;
		appListView = (SwipeListView) findViewById(R.id.blacklist_app_lv);
		appListView
				.setSwipeListViewListener(new BlackListSwipeListener(activity));
		noticeBar = new NoticeBar(activity,
				findViewById(R.id.notice_tmp_layout));
		// Only the starting text; onItemChecked sets the text and color before each show.
		noticeBar.setText(getString(R.string.has_add_to_whitelist));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Plain reference assignment, so the sort below reorders the very list WhiteListActivity
		// holds.
		appList = WhiteListActivity.excludedApps;
		if (appList == null) {
			// Nothing shared yet, so the list view keeps its previous adapter until onPostExecute
			// installs a new one.
			new LoadAppsTask().execute(new Void[0]);
		} else {
			Collections.sort(appList, new NameComparator());
			adapter = new BlackListAdapter(this, appList);
			appListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final Class<?> getMainActivityClass() {
		return WhiteListActivity.class;
	}

	public final class LoadAppsTask extends AsyncTask<Object, Void, Object> {
	
		@Override
		protected final Object doInBackground(Object... params) {
			// Runs on a worker thread; its return value is handed unchanged to onPostExecute on
			// the main thread.
			BlackListActivity blackActivity = BlackListActivity.this;
			if (blackActivity.whiteListManager == null) {
				blackActivity.whiteListManager = new AppManager(
						blackActivity.activity);
			}
			return blackActivity.whiteListManager
					.getUnprotectedApps();
		}

		@Override
		protected final void onPostExecute(Object result) {
			List<AppEntry> apps = (List<AppEntry>) result;
			// A null or empty result returns early and leaves appList and the list view as they
			// were.
			if (result == null) {
				return;
			}
			if (apps == null || apps.isEmpty()) {
				return;
			}
			BlackListActivity blackActivity = BlackListActivity.this;
			if (blackActivity.whiteListManager == null) {
				blackActivity.whiteListManager = new AppManager(
						blackActivity.activity);
			}
			// Flags are paired with apps by index. For example, apps [A, B, C] with flags [true,
			// false, false] leave appList as [B, C].
			List<Boolean> checkList = blackActivity.whiteListManager
					.isWhiteListed(apps);
			blackActivity.appList = new ArrayList<AppEntry>();
			for (int i = 0; i < checkList.size(); i++) {
				boolean protect = checkList.get(i);
				if (!protect) {
					// whiteListed=false marks a row as not yet added; onScroll reads this flag to pick
					// the row's back labels.
					apps.get(i).whiteListed = false;
					blackActivity.appList.add(apps.get(i));
				}
			}
			// Sorted before the adapter is built, so row positions match the sorted order that the
			// swipe callbacks index into.
			Collections.sort(blackActivity.appList, new NameComparator());
			blackActivity.adapter = new BlackListAdapter(blackActivity.activity,
					blackActivity.appList);
			blackActivity.appListView.setAdapter(blackActivity.adapter);
			blackActivity.adapter.notifyDataSetChanged();
			super.onPostExecute(apps);
		}
	}

	public final class BlackListSwipeListener extends SwipeListViewListener {

		public BlackListSwipeListener(BlackListActivity black) {
			super(black);
		}

		@Override
		public final void onScroll(int position, float percent) {
			// Positions outside appList, such as -1 or size(), are ignored.
			if (position < 0
					|| position > BlackListActivity.this.appList.size() - 1) {
				return;
			}
			int firstVisiblePosition = BlackListActivity.this.appListView
					.getFirstVisiblePosition();
			// getChildAt counts only visible children, so the adapter position is shifted;
			// position 12 with first visible 10 becomes child 2. A row off screen gives null and
			// is skipped.
			View view = BlackListActivity.this.appListView.getChildAt(position
					- firstVisiblePosition);
			if (view == null) {
				return;
			}
			TextView leftLabel = (TextView) view
					.findViewById(R.id.back_left_des_tv);
			TextView rightLabel = (TextView) view
					.findViewById(R.id.back_right_des_tv);
			View background = view.findViewById(R.id.back);
			AppEntry tmpApp = (AppEntry) BlackListActivity.this.appList
					.get(position);
			boolean visible = tmpApp.whiteListed;
			// Rows already added show the selected text on both sides over the primary color;
			// other rows show ignore on the left and add on the right over green.
			if (visible) {
				leftLabel.setText(activity.getString(R.string.selected));
				rightLabel.setText(activity.getString(R.string.selected));
				background.setBackgroundColor(activity.getResources().getColor(
						R.color.primary));
			} else {
				leftLabel.setText(activity.getString(R.string.ignore));
				rightLabel.setText(activity.getString(R.string.add));
				background.setBackgroundColor(activity.getResources().getColor(
						R.color.green_opaque));
			}
		}

		@Override
		public final void onDismiss(int[] reverseSortedPositions) {
		}

		@Override
		public final void onItemChecked(int position, boolean checked) {
			// Unchecking returns the app to the normal list, and checking adds it to the white
			// list. Either way, the notice text and color are swapped and the title is recolored.
			super.onItemChecked(position, checked);
			if (position < 0
					|| position > BlackListActivity.this.appList.size() - 1) {
				return;
			}
			try {
				int firstVisiblePosition = BlackListActivity.this.appListView
						.getFirstVisiblePosition();
				// If the row is off screen, view is null; the call on it then throws inside the
				// try and is reported through AnalyticsHelper.
				View view = BlackListActivity.this.appListView.getChildAt(position
						- firstVisiblePosition);
				TextView title = (TextView) view
						.findViewById(R.id.example_row_tv_title);
				AppEntry tmpApp = (AppEntry) BlackListActivity.this.appList
						.get(position);
				if (!checked) {
					BlackListActivity blackActivity = BlackListActivity.this;
					if (blackActivity.whiteListManager == null) {
						blackActivity.whiteListManager = new AppManager(
								blackActivity.activity);
					}
					blackActivity.whiteListManager.addNormalApp(tmpApp.packageName,
							tmpApp.title);
					BlackListActivity.this.noticeBar.setText(getString(R.string.has_remove_from_whitelist));
					BlackListActivity.this.noticeBar
							.setNoticeBgColor(activity.getResources().getColor(
									R.color.notice_bar_green));
					title.setTextColor(Color.BLACK);
				} else {
					BlackListActivity blackActivity = BlackListActivity.this;
					if (blackActivity.whiteListManager == null) {
						blackActivity.whiteListManager = new AppManager(
								blackActivity.activity);
					}
					blackActivity.whiteListManager.addWhiteListApp(tmpApp.packageName,
							tmpApp.title);
					BlackListActivity.this.noticeBar.setText(getString(R.string.has_add_to_whitelist));
					BlackListActivity.this.noticeBar
							.setNoticeBgColor(activity.getResources().getColor(
									R.color.notice_bar_red));
					title.setTextColor(Color.GRAY);
				}
				// The current shown state of the notice bar is passed back into show.
				BlackListActivity.this.noticeBar
						.show(true, BlackListActivity.this.noticeBar.shown,
								true);
				// The flag is set only after the manager call succeeds, so a failure leaves the
				// row unchanged. The two static flags tell the process list and the white list to
				// reload.
				tmpApp.whiteListed = checked;
				ProcessListFragment.needsReload = true;
				WhiteListActivity.reloadPending = true;
			} catch (Exception e) {
				AnalyticsHelper.reportError(activity,
						(new StringBuilder("add or delete white list app error:"))
								.append(e.toString()).toString());
			}
		}
	}
}
