/*
 * Shows the remaining battery time as hours and minutes, counts it down on a handler loop, adds
 * time announced by a broadcast, and builds the settings menu opened from an icon. onCreateView
 * inflates the layout, creates an o.dy instance by reflection and registers the receiver. onResume
 * starts the ticker, registers the receiver again if onDestroyView dropped it, and rebuilds the
 * menu; onPause stops the ticker. The static batteryLeftSeconds and lastTickTime are shared with
 * TimeTicker and AddTimeAnimationListener, which both change the count and redraw it through
 * updateTimeText. Menu choices that leave the screen set a static flag so the drawer is closed on
 * the next onResume.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.vallelia.taskmaster.R;
import app.ui.aV;

/**
 * 
 * 电池状态片段
 * 
 */
public class BatteryStatusFragment extends BaseFragment {
	/**
	 * Static, so TimeTicker and AddTimeAnimationListener change the same count; updateTimeText
	 * only draws it.
	 */
	static long batteryLeftSeconds = 0;
	// 上次时钟Tick时间
	static long lastTickTime;

	/**
	 * Created on the first setupDrawerMenu call and reused afterwards; its visibility follows the
	 * stored badge count.
	 */
	private BadgeView menuBadge;

	private AppManager appManager;

	/**
	 * Assigned from R.id.dl_right on each setupDrawerMenu call, which onResume makes, so it is
	 * null until the first resume.
	 */
	aV drawerLayout;
	private View settingIconEntry;

	/**
	 * Whole minutes from the last broadcast; AddTimeAnimationListener shows them as +N and adds
	 * N*60 seconds when its animation ends.
	 */
	long addedMinutes;

	TextView batteryTimeIncView;
	private TextView batteryHoursView;
	private TextView batteryMinutesView;

	private View rootView;

	private static boolean closeDrawerOnResume = false;

	private ArrayList menuItems;
	private MenuAdapter menuAdapter;
	private ListView rightMenuList;
	/**
	 * Null means no tick is scheduled: onResume posts one only when it is null, and onPause
	 * removes it and sets it back to null.
	 */
	private TimeTicker timeTicker = null;
	private Handler handler = new Handler();
	ActivityBase activity;

	/**
	 * Set to null by onDestroyView so that onResume knows it has to register a fresh receiver.
	 */
	private IncreaseReceiver increaseReceiver = new IncreaseReceiver();
	private Object batteryEstimator;

	/**
	 * Called by menu clicks that leave this screen; onResume reads the flag and then clears it.
	 */
	static void requestCloseDrawerOnResume() {
		closeDrawerOnResume = true;
	}

	@Override
	public View onCreateView(LayoutInflater lyInflater, ViewGroup viewGroup,
			Bundle bundle) {
		try {
			activity = getActivity();
			appManager = new AppManager(activity);

			// 通过反射创建o.dy实例
			Object created;
			// Reflection wraps any failure thrown by the constructor, so getCause rethrows the
			// constructor's own exception.
			try {
				created = ClassResolver.resolve("o.dy")
						.getDeclaredConstructor(Context.class)
						.newInstance(activity);
			} catch (Throwable e) {
				throw e.getCause();
			}
			batteryEstimator = created;

			// 注册接收器
			activity.registerReceiver(increaseReceiver, new IntentFilter(
					"com.example.taskmaster.battery-life-increase"));

			// Kept in rootView because setupDrawerMenu later looks up the settings icon inside it.
			this.rootView = lyInflater.inflate(R.layout.status_fragment_layout,
					viewGroup, false);

			this.batteryTimeIncView = ((TextView) rootView
					.findViewById(R.id.battery_time_inc));
			this.batteryTimeIncView.setTypeface(Typeface.createFromAsset(
					getActivity().getAssets(), "AndroidClock.ttf"));
			this.batteryHoursView = (TextView) rootView
					.findViewById(R.id.battery_left_time_hours);
			this.batteryMinutesView = (TextView) rootView
					.findViewById(R.id.battery_left_time_minutes);

			return rootView;
		} catch (Throwable undeclared) {
			// Lets checked throwables leave onCreateView, which declares none, without wrapping
			// them.
			throw sneakyRethrow(undeclared);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Guarded because the receiver may already be unregistered, and unregistering it twice
		// makes Android throw IllegalArgumentException.
		if (increaseReceiver != null) {
			getActivity().unregisterReceiver(increaseReceiver);
			increaseReceiver = null;
		}
	}

	/**
	 * Splits seconds into hours and minutes, each padded to two digits: 7384 s gives 7384/3600 = 2
	 * and 7384/60 % 60 = 3, shown as "02" and "03". Hours do not wrap at 24.
	 */
	final void updateTimeText(long seconds) {
		long hours = 0;
		long minutes = 0;

		// A negative count leaves the text as it is and does not move lastTickTime.
		if (seconds >= 0) {
			hours = seconds / 3600;
			minutes = seconds / 60 % 60;
			
			try {
				this.batteryHoursView.setText(String.format("%1$02d", hours));
				this.batteryMinutesView
						.setText(String.format("%1$02d", minutes));
			} catch (Exception e) {
				AnalyticsHelper.reportError(activity,
						"setText:" + e.getMessage());
			}
			
		// The next TimeTicker run measures elapsed time from this moment.
		lastTickTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onPause() {
		// Stops the countdown while the fragment is paused.
		if (this.timeTicker != null) {
			this.handler.removeCallbacks(this.timeTicker);
			this.timeTicker = null;
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.timeTicker == null) {
			// 任务display运行接口
			this.timeTicker = new TimeTicker();
			// Posted at once, so the time is redrawn on every resume rather than 30 s later.
			this.handler.post(this.timeTicker);
		}

		if (increaseReceiver == null) {
			// 注册接收器
			increaseReceiver = new IncreaseReceiver();
			getActivity().registerReceiver(increaseReceiver, new IntentFilter(
					"com.example.taskmaster.battery-life-increase"));
		}

		// Runs on every resume, so the menu items, adapter and badge are built again each time.
		setupDrawerMenu(activity);

		// The flag is set after a menu choice that leaves this screen, so the drawer is dealt with
		// on the next return only.
		if (closeDrawerOnResume && drawerLayout.isDrawerOpen()) {
			drawerLayout.closeDrawers();
		}
		closeDrawerOnResume = false;
	}

	/**
	 * 
	 * 剩余时间定时刷新
	 * 
	 */
	final class TimeTicker implements Runnable {

		private TimeTicker() {
		}

		@Override
		public final void run() {
			// Subtracts whole elapsed seconds: 30,700 ms since lastTickTime removes 30 s, and
			// updateTimeText then moves lastTickTime to now.
			batteryLeftSeconds -= ((System.currentTimeMillis() - lastTickTime) / 1000);
			updateTimeText(batteryLeftSeconds);
			// Reschedules itself every 30 s until onPause removes it.
			handler.postDelayed(this, 30000);
		}

	}

	/**
	 * 
	 * 增量
	 * 
	 */
	final class IncreaseReceiver extends BroadcastReceiver {

		private IncreaseReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// A missing extra gives 0, and a fractional value is truncated, so 2.9 becomes 2
			// minutes.
			double d = intent.getDoubleExtra(
					"cn.vallelia.taskmaster.battery-left-inc-minutes", 0.0D);
			addedMinutes = (long) d;

			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(100);
			// The fade runs from 900 ms to 1000 ms, and the translation starts at 1000 ms, so the
			// label is visible before it moves.
			alphaAnimation.setStartOffset(900);
			
			Animation translateAnimation = AnimationUtils.loadAnimation(activity, R.anim.add_battery_left_time);
			translateAnimation.setStartOffset(1000);
			// This listener shows +N when the translation starts and adds the minutes when it
			// ends.
			translateAnimation.setAnimationListener(new AddTimeAnimationListener(BatteryStatusFragment.this));
			
			// Passing true makes the two animations share the set's interpolator.
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(alphaAnimation);
			animationSet.addAnimation(translateAnimation);
			View addTimeTextView = getView().findViewById(R.id.add_battery_left_time_minutes);
			addTimeTextView.setAnimation(animationSet);
			animationSet.start();
		}
	}

	/**
	 * 设置抽屉菜单
	 * 
	 */
	private void setupDrawerMenu(ActivityBase activity) {
		// Read from rootView, so onCreateView must have run first.
		this.settingIconEntry = this.rootView
				.findViewById(R.id.setting_icon_entry);

		// Found through the activity's view tree rather than through rootView.
		final aV drawerLayout = (aV) getActivity()
				.findViewById(R.id.dl_right);
		this.drawerLayout = drawerLayout;
		// 0为全透明
		drawerLayout.setScrimColor(0);

		this.drawerLayout.setDrawerListener(new DrawerStateListener(
				BatteryStatusFragment.this));

		this.rightMenuList = (ListView) getActivity().findViewById(
				R.id.lv_right_menu);

		// menuItems实体类
		this.menuItems = MenuItem.buildMenuItems(activity);
		// menuItems附在菜单项目适配器上
		this.menuAdapter = new MenuAdapter(activity, this.menuItems);
		// menuAdapter附在滚动菜单上
		this.rightMenuList.setAdapter(this.menuAdapter);
		// The adapter is replaced on every call, and each new adapter is attached to the list.
		this.menuAdapter.notifyDataSetChanged();

		this.rightMenuList.setOnItemClickListener(new MenuItemClickListener());

		if (this.menuBadge == null) {
			this.menuBadge = new BadgeView(activity,
					this.settingIconEntry);
		}

		// The badge is shown only when saveBadgeCount returns a positive number; otherwise it is
		// hidden and its shown flag is cleared to match.
		if (new DeviceReport(activity).saveBadgeCount() > 0) {
			this.menuBadge.show();
		} else {
			this.menuBadge.setVisibility(View.GONE);
			this.menuBadge.shown = false;
		}
		
		this.settingIconEntry.setOnClickListener(new DrawerOpenClickListener(BatteryStatusFragment.this));
	}

	/**
	 * Acts only when isDrawerOpen() is false. closeRightDrawer is the mirror and acts only when it is
	 * true. Both throw if no END-gravity drawer view exists.
	 */
	static void openRightDrawer(BatteryStatusFragment fragment) {
		if (!fragment.drawerLayout.isDrawerOpen()) {
			aV drawerLayout = fragment.drawerLayout;
			View drawerView = drawerLayout.findDrawerWithGravity(Gravity.END);
			if (drawerView == null) {
				throw new IllegalArgumentException(
						"No drawer view found with gravity " + aV.rightGravityName());
			}
			drawerLayout.openDrawer(drawerView);
		}
	}

	static void closeRightDrawer(BatteryStatusFragment fragment) {
		if (fragment.drawerLayout.isDrawerOpen()) {
			aV drawerLayout = fragment.drawerLayout;
			View drawerView = drawerLayout.findDrawerWithGravity(Gravity.END);
			if (drawerView == null) {
				throw new IllegalArgumentException(
						"No drawer view found with gravity RIGHT");
			}
			drawerLayout.closeDrawer(drawerView);
		}
	}

	/**
	 * The cast to T is erased, so the throwable is thrown as it is, while the compiler treats T as
	 * unchecked. The RuntimeException return type lets callers write throw sneakyRethrow(e) so the
	 * compiler sees the path end there.
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * 
	 * 单项点击监听器
	 * 
	 */
	public final class MenuItemClickListener implements
			ListView.OnItemClickListener {
		// 0:设置
		// 1:白名单
		// 2:检查更新
		// 3:帮助页面
		// 4:反馈
		// 5:关于

		private BatteryStatusFragment fragment = BatteryStatusFragment.this;

		@Override
		public final void onItemClick(AdapterView<?> parent, View clickedView,
				int position, long id) {
			// 菜单项非法，直接返回
			if (position < 0 || position > this.fragment.menuItems.size() - 1) {
				return;
			}

			Intent intent = null;

			ProcessListFragment.needsReload = false;

			final DeviceReport deviceReport = new DeviceReport(this.fragment.activity);

			// 获取相应MenuItem
			final MenuItem item = (MenuItem) BatteryStatusFragment.this.menuItems
					.get(position);

			// Branches on the item's type, not on its position. A type with no case leaves intent
			// null, so the drawer is simply closed.
			switch (item.type) {
			case 0:
				intent = new Intent(this.fragment.activity,
						SettingsActivity.class);

				// The stored count is written only when this item shows a nonzero count.
				if (item.count != 0) {
					clearMenuBadge(deviceReport, "func_setting");
				}

				break;
			case 1:
				intent = new Intent(this.fragment.activity,
						WhiteListActivity.class);

				if (item.count != 0) {
					clearMenuBadge(deviceReport, "ignore_list");
				}

				break;
			// This case builds no intent, so the drawer closes right after the update check.
			case 2:
				// 检查更新
				AnalyticsHelper.onEvent(this.fragment.activity, "check_update");
				// 实际进行检查更新
				AnalyticsHelper.checkForUpdate(this.fragment.activity, true);

				if (item.count != 0) {
					clearMenuBadge(deviceReport, "update");
				}

				break;
			case 3:
				intent = new Intent(this.fragment.activity, HelpActivity.class);
				break;
			case 4:
				// 启动反馈
				AnalyticsHelper.startFeedback(this.fragment.activity);

				if (item.count != 0) {
					clearMenuBadge(deviceReport, "feed_back");
				}

				// 虽然反馈没有intent，但实际是要关闭抽屉的，所以需要设置标志
				BatteryStatusFragment.requestCloseDrawerOnResume();
				// Returns before the branch below, so the drawer stays open for now and is closed
				// on the next resume.
				return;
			case 5:
				intent = new Intent(this.fragment.activity,
						AboutActivity.class);

				if (item.count != 0) {
					clearMenuBadge(deviceReport, "about");
				}

				break;
			}

			// Choices that open a new screen get a slide transition and leave the drawer to be
			// closed on return; the others close the drawer at once.
			if (intent != null) {
				this.fragment.startActivity(intent);

				// 添加右->左Transition
				this.fragment.activity.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);

				// 设置标志，以便于choose之后关闭抽屉
				BatteryStatusFragment.requestCloseDrawerOnResume();

			} else {
				// 关闭抽屉
				BatteryStatusFragment.closeRightDrawer(this.fragment);
			}
		}

		/**
		 * 清除菜单项的未读提示并刷新菜单
		 */
		private void clearMenuBadge(DeviceReport deviceReport, String key) {
			SharedPreferences.Editor editor;
			// Reuses the editor cached on DeviceReport, or creates and caches one from its prefs.
			if (deviceReport.editor != null) {
				editor = deviceReport.editor;
			} else {
				deviceReport.editor = deviceReport.prefs.edit();
				editor = deviceReport.editor;
			}
			editor.putInt(key, 0);
			// commit is synchronous, so the zero is stored before setupDrawerMenu rebuilds the
			// items and the badge.
			editor.commit();
			BatteryStatusFragment.this.setupDrawerMenu(this.fragment.activity);
		}
	}
}
