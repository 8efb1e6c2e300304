/*
 * Lists the apps currently on the white list and lets the user swipe a row to take it off. Apps
 * are loaded in a background task and cached in the static allApps. They are then split, by
 * AppManager's per-app flags, into the on-screen rows and the static excludedApps list. A swipe
 * writes the change through AppManager, moves the entry from the rows to excludedApps, flags the
 * process list for reload and shows a notice. The add button opens the blacklist screen.
 */
package app.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.vallelia.taskmaster.R;

public class WhiteListActivity extends BaseTitleActivity {
	WhiteListActivity activity;
	/**
	 * Shared across instances; once it is set, refreshList reuses it instead of loading again.
	 */
	public static List<AppEntry> allApps;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList whitelistRows;
	private WhiteListAdapter adapter;

	public static ArrayList excludedApps;

	AppManager appManager;
	private SwipeListView listView;
	private View addLayout;
	private NoticeBar noticeBar;
	/**
	 * When set, onResume rebuilds the rows from the cached apps.
	 */
	public static boolean reloadPending = false;
	private ProgressDialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_white_list);
		String whiteListTitle = getString(R.string.title_activity_white_list, "");
		titleText.setText(whiteListTitle);
		activity = this;

		listView = (SwipeListView) findViewById(R.id.whitelist_app_lv);

		whitelistRows = new ArrayList();

		adapter = new WhiteListAdapter(this, whitelistRows);
		listView.setAdapter(adapter);

		WhiteListSwipeListener listener = new WhiteListSwipeListener(activity);

		listView.setSwipeListViewListener(listener);

		addLayout = findViewById(R.id.add_whitelist_layout);
		WhiteListAddClick onClickListener = new WhiteListAddClick(this);
		addLayout.setOnClickListener(onClickListener);

		noticeBar = new NoticeBar(activity, findViewById(R.id.notice_tmp_layout));
		noticeBar.setText(getString(R.string.has_remove_from_whitelist));

		// onPostExecute dismisses this dialog once the load returns, with or without apps.
		new LoadAppsTask().execute();

		// The dialog is created after the task starts, yet onPostExecute cannot run before it is
		// assigned: onPostExecute runs on the main thread, which stays busy in onCreate until this
		// method returns.
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (WhiteListActivity.reloadPending) {
			refreshList();
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		progressDialog.dismiss();
	}

	/**
	 * Without cached apps, this starts a load, whose onPostExecute calls back here once the apps
	 * arrive.
	 */
	public final void refreshList() {
		if (allApps == null) {
			new LoadAppsTask().execute();
			return;
		}
		if (appManager == null) {
			appManager = new AppManager(activity);
		}
		// isWhiteListed is read by index, one Boolean per entry, in the same order as allApps. The
		// whiteListed flag records whitelist membership for the swipe rows.
		List isWhiteList = appManager.isWhiteListed(allApps);
		whitelistRows.clear();
		excludedApps = new ArrayList<AppEntry>();
		// Example: allApps [A, B, C] with flags [true, false, true] gives rows A and C, sorted by
		// NameComparator, and an excludedApps list holding B, built fresh on each refresh.
		for (int i = 0; i < isWhiteList.size(); i++) {
			if (((Boolean) isWhiteList.get(i)).booleanValue()) {
				allApps.get(i).whiteListed = true;
				whitelistRows.add(allApps.get(i));
			} else {
				allApps.get(i).whiteListed = false;
				excludedApps.add(allApps.get(i));
			}

		}
		Collections.sort(whitelistRows, new NameComparator());
		adapter.notifyDataSetChanged();
	}

	public final class LoadAppsTask extends AsyncTask {
		private WhiteListActivity activity;

		public LoadAppsTask() {
			this.activity = WhiteListActivity.this;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			WhiteListActivity activity = this.activity;
			if (activity.appManager == null) {
				activity.appManager = new AppManager(activity.activity);
			}
			// Runs off the main thread; the AppManager is created here if refreshList has not made
			// one yet.
			return activity.appManager.getUnprotectedApps();
		}

		@Override
		protected final void onPostExecute(Object result) {
			List allApps = (List) result;
			// A null or empty result only dismisses the dialog, leaving allApps and the rows as
			// they were.
			if (allApps == null || allApps.isEmpty()) {
				activity.progressDialog.dismiss();
				return;
			}

			WhiteListActivity.allApps = allApps;
			activity.refreshList();
			try {
				activity.progressDialog.dismiss();
			} catch (Exception e) {
				AnalyticsHelper.reportError(activity.activity, "dismiss whitelist progress dialog error");
			}
			super.onPostExecute(WhiteListActivity.allApps);
		}
	}



	public final class WhiteListSwipeListener extends SwipeListViewListener {
		private WhiteListActivity activity;

		public WhiteListSwipeListener(WhiteListActivity baseSwipeListViewActivity) {
			super(baseSwipeListViewActivity);
			this.activity =  WhiteListActivity.this;
		}



		@Override
		public void onMove(int position, float x) {
			if (position < 0 || position > whitelistRows.size()-1) {
				return;
			}
			// Adapter positions map to child views by subtracting the first visible position:
			// position 12 with 10 first visible is child 2. A row scrolled out of view has no
			// child and is skipped.
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - firstVisiblePosition);
			if (view == null) return;

			TextView txtLeft = (TextView) view.findViewById(R.id.back_left_des_tv);
			TextView txtRight = (TextView) view.findViewById(R.id.back_right_des_tv);
			View back = view.findViewById(R.id.back);

			// The labels and background colour behind the row are chosen from the entry's current
			// flag.
			if (((AppEntry)whitelistRows.get(position)).whiteListed){
				txtLeft.setText(getString(R.string.selected));
				txtRight.setText(getString(R.string.selected));
				back.setBackgroundColor(getResources().getColor(R.color.primary));
			} else {
				txtLeft.setText(getString(R.string.ignore));
				txtRight.setText(getString(R.string.add));
				back.setBackgroundColor(getResources().getColor(R.color.green_opaque));
			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
		}

		@Override
		public void onSwipeStateChanged(int position, boolean isSelected) {
			super.onSwipeStateChanged(position, isSelected);

			if (position < 0 || position > whitelistRows.size() -1) {
				return;
			}

			// Any exception, such as one from a row that has no child view on screen, ends the
			// handler, and the later steps are then skipped.
			try {
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				final View view = listView.getChildAt(position - firstVisiblePosition);
				TextView title = (TextView) view.findViewById(R.id.example_row_tv_title);

				AppEntry cfg =  (AppEntry) whitelistRows.get(position);

				// isSelected true takes the app off the white list through addNormalApp, while
				// false puts it back through addWhiteListApp; the notice text, notice colour and
				// title colour follow the branch.
				if (isSelected) {
					if (appManager == null) {
						appManager = new AppManager(activity);
					}
					appManager.addNormalApp(cfg.packageName, cfg.title);
					noticeBar.setText(getString(R.string.has_remove_from_whitelist));
					noticeBar.setNoticeBgColor(getResources().getColor(R.color.notice_bar_green));
					title.setTextColor(Color.GRAY);
				} else {
					if (appManager == null) {
						appManager = new AppManager(activity);
					}
					appManager.addWhiteListApp(cfg.packageName, cfg.title);
					noticeBar.setText(getString(R.string.has_add_to_whitelist));
					noticeBar.setNoticeBgColor(getResources().getColor(R.color.notice_bar_red));
					title.setTextColor(Color.BLACK);
				}

				cfg.whiteListed = !isSelected;
				// Flags the process list to reload its data.
				ProcessListFragment.needsReload = true;
				noticeBar.show(true, noticeBar.shown, true);
				// In both branches the entry leaves the on-screen rows and joins excludedApps.
				whitelistRows.remove(cfg);
				excludedApps.add(cfg);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}
}
