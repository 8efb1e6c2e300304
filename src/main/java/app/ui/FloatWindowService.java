/*
 * Runs as a started service that shows and hides a floating shortcut view over other apps.
 * onStartCommand reads a boolean extra and either calls showFloat, which attaches the shared view
 * through its window manager, or calls hideFloat and then stopSelf; onDestroy also hides. Below
 * API 20, showFloat starts a timer whose HomeCheckTask polls the foreground task and asks
 * FloatHandler to keep the view visible only while a home-screen app is on top. The view reference
 * is a static field shared with FloatHandler, and onBind returns null, so binding is not offered.
 */
package app.ui;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面的浮动窗口管理服务
 */
public final class FloatWindowService extends Service {

	static final String logTag = FloatWindowService.class.getSimpleName();
	private Timer pollTimer;
	private FloatHandler handler;

	/**
	 * Shared with FloatHandler and HomeCheckTask; null means this service has no float showing,
	 * and only showFloat and hideFloat set or clear it.
	 */
	static FloatShortcutView floatWindow = null;

	final void showFloat() {
		if (floatWindow == null) {
			floatWindow = FloatShortcutView.getInstance(this);
			// The view is added only when it has no parent, so a view still attached from an
			// earlier show is not added a second time.
			if (FloatShortcutView.instance.getParent() == null)
				floatWindow.windowManager.addView(FloatShortcutView.instance, floatWindow.buildLayoutParams());
		}
		// The null check keeps repeated start commands from creating a second timer; polling
		// starts at once and repeats every 500 ms.
		if (pollTimer == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {//API 20 以下轮询前台任务
			pollTimer = new Timer();
			pollTimer.schedule(new HomeCheckTask(), 0, 500);
		}
	}

	private void hideFloat() {
		if (floatWindow != null) {
			// Removal is tried only while the view is VISIBLE, and removeView on an unattached
			// view throws the IllegalArgumentException caught below. The static reference is
			// cleared either way, so the next showFloat fetches the view again.
			if (FloatShortcutView.instance.getVisibility() == View.VISIBLE) {
				try {
					floatWindow.windowManager.removeView(FloatShortcutView.instance);
				} catch (IllegalArgumentException e) {
					//视图未附加到窗口
				}
			}
			floatWindow = null;
		}
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	@Override public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override public final void onCreate() {
		super.onCreate();
		// Below Jelly Bean the service stops itself before the handler or analytics are set up.
		if (!DeviceUtils.isJellyBeanOrLater()) {
			stopSelf();
			return;
		}
		//设置浮动窗口信息
		handler = new FloatHandler( this);
		//初始化统计
		AnalyticsHelper.initAnalytics(this);
	}

	@Override public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override public final void onLowMemory() {
		super.onLowMemory();
	}

	@Override public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override public final int onStartCommand(Intent intent, int flags, int startId) {
		final int result = super.onStartCommand(intent, flags, startId);
		if (intent != null && handler != null) {
			// A missing extra defaults to true, so an intent without it shows the float. A null
			// intent, or a service that stopped itself in onCreate (no handler), leaves the state
			// unchanged.
			if (intent.getBooleanExtra("cn.vallelia.taskmaster.float_stat", true)) {
				showFloat();
			} else {
				hideFloat();
				stopSelf();
			}
		}
		return result;
	}

	@Override public final void onDestroy() {
		super.onDestroy();
		hideFloat();
	}


	private List<ActivityManager.RunningTaskInfo> runningTasks = null;
	private ActivityManager activityManager;
	/**
	 * Runs on the Timer's background thread, not the main thread, so it only sends messages: 1
	 * (show) when the top task's top activity belongs to a home package, 0 (hide) otherwise, and
	 * only while a float exists. FloatHandler was created in onCreate, so the visibility change
	 * runs on that thread.
	 */
	final class HomeCheckTask extends TimerTask {
		@Override
		public final void run() {
			activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			// Asking for at most one task means get(0) below is the foreground task.
			runningTasks = activityManager.getRunningTasks(1);

			boolean isHome = false;
			if (runningTasks != null && !runningTasks.isEmpty()) {
				getHomePackages().contains((runningTasks.get(0).topActivity).getPackageName());
				isHome = getHomePackages().contains(runningTasks.get(0).topActivity.getPackageName());
			} else {
				new StringBuilder("isHome() RunningTaskInfo:").append(runningTasks);
			}

			if (isHome) {
				if (floatWindow != null) handler.sendEmptyMessage(1);
			} else if (floatWindow != null) handler.sendEmptyMessage(0);
		}
	}

	private ArrayList homePackages = null;
	private Intent homeIntent = null;
	private List<ResolveInfo> homeActivities = null;
	/**
	 * Built on the first call and then cached per service instance: the package of every activity
	 * that resolves ACTION_MAIN with CATEGORY_HOME as a default. A launcher installed later is not
	 * seen until a new service instance builds the list.
	 */
	private ArrayList getHomePackages() {
		if (homePackages == null) {
			homePackages = new ArrayList<>();
			homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);

			homeActivities = getPackageManager().queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo e : homeActivities) {
				homePackages.add(e.activityInfo.packageName);
			}
		}
		return homePackages;
	}
}
