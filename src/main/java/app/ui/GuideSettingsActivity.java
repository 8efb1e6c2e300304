/*
 * Setup screen that walks through an accessibility step, a Flyme 4 screen-lock step and an
 * optional shortcut before handing off to MainActivity. Each onResume rebuilds the screen from
 * reflective boolean calls on classes resolved as o.bg and o.cd and from firstStartState
 * preferences. It disables finished steps and enables the final button only when no step cleared
 * showTips. The accessibility button starts AccessibilityPoller, which re-checks every 500 ms on
 * the static handler and, once true, starts TaskmasterAccessibilityService and relaunches this
 * activity. Shared state lives in static fields: instance, handler, toast and the overlay.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.accessibility.TaskmasterAccessibilityService;
import cn.vallelia.taskmaster.activities.MainActivity;

public class GuideSettingsActivity extends Activity {
	/**
	 * Set in each onCreate; the reflective calls and inner classes use it as the Context, so it
	 * always points at the latest instance.
	 */
	private static GuideSettingsActivity instance;
	private SharedPreferences prefs;
	/**
	 * Static, so one overlay outlives activity instances. It is created on the first auto-config
	 * run and dismissed when an intent carries the stop-config-self flag.
	 */
	private static AutoConfigOverlay guideTipView = null;
	private ContextWrapper autoConfigHelper = null;
	/**
	 * Holds the accessibility tip toast; it is cancelled and cleared before the overlay is shown
	 * or the poller relaunches the activity.
	 */
	private static Toast toast = null;
	static final String TAG = GuideSettingsActivity.class.getSimpleName();
	/**
	 * Recreated in each onCreate; the poller reposts itself here, and onResume removes it from
	 * here.
	 */
	private static Handler handler;
	private AccessibilityPoller accessibilityPoller = null;

	/**
	 * Static accessor for the private helper field; it stays null until onResume has built the
	 * helper.
	 */
	static ContextWrapper getAutoConfigHelper(GuideSettingsActivity activity) {
		return activity.autoConfigHelper;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable, checked or not, propagates
		// unchanged. The RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
	
	final class AccessibilityPoller implements Runnable {
		private GuideSettingsActivity owner = GuideSettingsActivity.this;
			
		@Override
		public final void run() {
			try {
				boolean ready;
				try {
					// A failure rethrows its cause, so an exception raised inside the invoked
					// method surfaces as itself rather than wrapped.
					ready = (Boolean) ClassResolver.resolve("o.bg")
							.getMethod("if_", Context.class)
							.invoke(null, new Object[] { instance });
				} catch (Throwable e) {
					throw e.getCause();
				}
				// A true result relaunches the activity; a false one schedules this same runnable
				// 500 ms later, so polling continues until true or until onResume removes it.
				if (ready) {
					Intent intent = new Intent(owner, GuideSettingsActivity.class);
					intent.addFlags(0x74400000);
					try {
						if (toast != null) {
							toast.cancel();
							toast = null;
						}
						// Short pause after cancelling the toast, before the service and activity
						// are started.
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.getMessage();
					}
					Intent serviceIntent = new Intent(
							instance.getApplicationContext(),
							TaskmasterAccessibilityService.class);
					serviceIntent.putExtra("cn.vallelia.taskmater.service-perform-button",
							true);
					// getRunningTasks lists the most recent task first, so index 0 gives the class
					// name of the activity currently on top, which is passed to the service.
					List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) instance
							.getSystemService("activity")).getRunningTasks(2);
					serviceIntent.putExtra("cn.vallelia.taskmater.service-top-activity",
							tasks.get(0).topActivity
									.getClassName());
					owner.startService(serviceIntent);
					instance.getApplicationContext().startActivity(intent);
				} else {
					try {
						handler.postDelayed(this, 500L);
					} catch (Exception e) {
						e.getMessage();
					}
				}
			} catch (Throwable throwable) {
				throw rethrow(throwable);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_settings);
		instance = this;
		handler = new Handler();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			boolean showTips = true;
			prefs = getSharedPreferences("firstStartState", MODE_PRIVATE);
			getIntent().getBooleanExtra("cn.vallelia.taskmaster.stop-config-self",
					false);
			// A poll left from an earlier button press is cancelled on every resume, so at most
			// one runs per activity.
			if (accessibilityPoller != null) {
				handler.removeCallbacks(accessibilityPoller);
				accessibilityPoller = null;
			}
			Button enableAccessibilityBtn = (Button) findViewById(R.id.button_enable_accessibility);
			boolean accessibilityMissing;
			try {
				accessibilityMissing = (Boolean) ClassResolver.resolve("o.bg")
						.getMethod("do_", Context.class)
						.invoke(null, new Object[] { instance });
			} catch (Throwable e) {
				throw e.getCause();
			}
			// A false result marks the accessibility button done and goes on to the o.cd check. A
			// true result enables the button, resets autoConfigFinish and clears showTips.
			if (!accessibilityMissing) {
				enableAccessibilityBtn.setEnabled(false);
				enableAccessibilityBtn.setTextColor(Color.parseColor("#FFFFFF"));
				enableAccessibilityBtn
						.setText(R.string.guide_setting_sub_button_accessibility_done);
				// Built once per activity and reused by AutoConfigStarter.
				if (autoConfigHelper == null) {
					ContextWrapper helper;
					try {
						helper = (ContextWrapper) ClassResolver.resolve("o.cd")
								.getDeclaredConstructor(Context.class)
								.newInstance(new Object[] { instance });
					} catch (Throwable e) {
						throw e.getCause();
					}
					autoConfigHelper = helper;
				}
				boolean configAvailable;
				try {
					configAvailable = (Boolean) ClassResolver.resolve("o.cd")
							.getMethod("if_", (Class<?>[]) null)
							.invoke(autoConfigHelper, (Object[]) null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				// When true, an intent with stop-config-self marks auto-config finished and
				// dismisses the overlay. Otherwise, while unfinished, the overlay is shown and
				// ticking, AutoConfigStarter is posted after 500 ms, and showTips is cleared.
				if (configAvailable) {
					getIntent().getBooleanExtra(
							"cn.vallelia.taskmaster.stop-config-self", false);
					boolean stopFlag = getIntent().getBooleanExtra(
							"cn.vallelia.taskmaster.stop-config-self", false);
					if (stopFlag) {
						prefs.edit().putBoolean("autoConfigFinish", true).commit();
						new StringBuilder("mGuideACFTV:").append(guideTipView);
						if (guideTipView != null) {
							guideTipView.dismissAfterDelay();
						}
					} else if (!prefs.getBoolean("autoConfigFinish", false)) {
						if (toast != null) {
							toast.cancel();
							toast = null;
						}
						if (guideTipView == null) {
							guideTipView = new AutoConfigOverlay(instance);
						}
						AutoConfigOverlay overlay = guideTipView;
						new StringBuilder("mResultTost:").append((Object) null);
						overlay.toast.show();
						overlay.post(overlay.tickTask);
						// The show time is kept in a static field of the overlay class.
						AutoConfigOverlay.lastShownTime = System.currentTimeMillis();
						new Handler().postDelayed(new AutoConfigStarter(
								this), 500L);
						showTips = false;
					}
				}
			} else {
				enableAccessibilityBtn.setEnabled(true);
				enableAccessibilityBtn
						.setOnClickListener(new EnableAccessibilityClickListener());
				prefs.edit().putBoolean("autoConfigFinish", false).commit();
				showTips = false;
			}
			Button meizuScreenlockBtn = (Button) findViewById(R.id.button_enable_meizu_screenlock);
			// The screen-lock step exists only on Flyme 4 and its layout is hidden elsewhere;
			// while that step is pending, it also keeps the final button disabled.
			if (DeviceUtils.isMeizuFlyme4())
				if (!prefs.getBoolean("meizuScreenlockEnabled", false)) {
					meizuScreenlockBtn.setEnabled(true);
					meizuScreenlockBtn
							.setOnClickListener(new MeizuScreenlockClickListener());
					showTips = false;
				} else {
					meizuScreenlockBtn.setEnabled(false);
					meizuScreenlockBtn.setTextColor(Color.parseColor("#FFFFFF"));
					meizuScreenlockBtn
							.setText(R.string.guide_setting_sub_button_meizu_screenlock_done);
				}
			else
				((LinearLayout) findViewById(R.id.guide_settings_meizu_layout))
						.setVisibility(View.GONE);
			Button launchButton = (Button) findViewById(R.id.button_allclean);
			CheckBox shortcutCheckBox = (CheckBox) findViewById(R.id.checkbox_shortcut);
			LinearLayout tipPanel = (LinearLayout) findViewById(R.id.guide_setting_tips);
			// showTips is still true only if no step above cleared it. Then isUnconfig is set
			// false, and the shortcut option, tips and final button appear.
			if (showTips) {
				prefs.edit().putBoolean("isUnconfig", false).commit();
				shortcutCheckBox.setVisibility(View.VISIBLE);
				tipPanel.setVisibility(View.VISIBLE);
				launchButton.setVisibility(View.VISIBLE);
				launchButton.setEnabled(true);
				launchButton.setTextColor(Color.parseColor("#FFFFFF"));
				launchButton.setOnClickListener(new ShortcutSetupClickListener(
						this, shortcutCheckBox));
			} else {
				launchButton.setEnabled(false);
			}
			AnalyticsHelper.onResume(this);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.onPause(this);
	}

	final class EnableAccessibilityClickListener implements
			android.view.View.OnClickListener {
		private EnableAccessibilityClickListener() {
			owner = GuideSettingsActivity.this;
		}

		@Override
		public final void onClick(View v) {
			try {
				// One poller per activity is reused and posted at once, so its first check runs on
				// the next handler turn.
				if (owner.accessibilityPoller == null) {
					owner.accessibilityPoller = owner.new AccessibilityPoller();
				}
				handler.post(owner.accessibilityPoller);
				try {
					ClassResolver.resolve("o.bg").getMethod("for_", Context.class)
							.invoke(null, new Object[] { instance });
				} catch (Throwable e) {
					throw e.getCause();
				}
				View accessibilityTipLayout = LayoutInflater.from(instance).inflate(
						R.layout.guide_accessibility_view, null);
				// The tip layout is stretched to the width of the default display.
				Point screenSize = new Point();
				((WindowManager) instance.getApplicationContext().getSystemService(
						"window")).getDefaultDisplay().getSize(screenSize);
				RelativeLayout tipLayout = (RelativeLayout) accessibilityTipLayout
						.findViewById(R.id.auto_lock_guide_view);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						screenSize.x, LinearLayout.LayoutParams.WRAP_CONTENT);
				tipLayout.setLayoutParams(params);
				// The toast and its view are built on the first click only; later clicks reshow
				// that same toast.
				if (toast == null) {
					toast = new Toast(instance);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setView(accessibilityTipLayout);
				}
				toast.show();
			} catch (Throwable throwable) {
				throw rethrow(throwable);
			}
		}

		private GuideSettingsActivity owner;
	}

	final class MeizuScreenlockClickListener implements
			android.view.View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				// A fresh keyguard lock is disabled and then re-enabled at once. A failure is
				// reported, and the step is still marked done below.
				KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager) owner
						.getSystemService("keyguard"))
						.newKeyguardLock(GuideSettingsActivity.TAG);
				keyguardLock.disableKeyguard();
				keyguardLock.reenableKeyguard();
			} catch (Exception e) {
				e.getMessage();
				AnalyticsHelper.reportException(instance, e);
			}
			// The preference is written whatever the outcome; calling onResume directly then
			// redraws the steps, which disables this button.
			owner.prefs.edit().putBoolean("meizuScreenlockEnabled", true)
					.commit();
			owner.onResume();
		}

		private GuideSettingsActivity owner;

		private MeizuScreenlockClickListener() {
			owner = GuideSettingsActivity.this;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity and finishes this screen; the event still goes on to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
