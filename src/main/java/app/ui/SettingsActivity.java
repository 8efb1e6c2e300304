/*
 * Shows the app's options as switches with colored labels and writes each change back. onCreate
 * looks up the views, attaches one shared ClickListener to the switches and the shortcut row, and
 * calls the refresh methods, which set each box from config and color its label titleColor when
 * on, descriptionColor when off. ClickListener routes by view id; several cases set a static flag
 * on TaskSettings, commit it to shared preferences, update config and log an analytics event
 * before redrawing. The lock clean and auto close switches store a turned-on value only through a
 * confirmation dialog's listener, and onResume reads the admin state back before redrawing.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SettingsActivity extends BaseTitleActivity {
    private TextView autoCloseScreenContent;
    private CheckBox autoCloseScreenSwitch;
    private TextView autoIdentifyContent;
    private CheckBox autoIdentifySwitch;
    private CheckBox cleanResultSwitch;
    private TextView cleanResultContent;
    private TextView displayAllAppContent;
    private CheckBox displayAllAppSwitch;
    private TextView floatWidgetContent;
    private CheckBox floatWidgetSwitch;
    private LayoutInflater inflater;
    private TextView lockAutoCleanContent;
    private CheckBox lockAutoCleanSwitch;
    private TextView lockCleanDelayTimeContent;
    private RangeBar rangeBar;
    private CheckBox startAnimSwitch;
    private TextView startAnimContent;
    private NoticeBar noticeTip;
    /**
     * Stays null unless onCreate finds a Samsung device where the compatibility check allows the
     * row; refreshDisplayViews tests for that.
     */
    private TextView samsungCompatContent;
    private CheckBox samsungCompatSwitch;
    /**
     * Title color marks an option that is on; descriptionColor marks one that is off or whose lock
     * clean prerequisite is off.
     */
    private int titleColor;
    private int descriptionColor;

    private ViewGroup addCleanShortcutLayout;

    /**
     * Live settings object read by every refresh method and changed by the click handlers and
     * confirm listeners through getConfig.
     */
    private AppConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseTitleActivity's override, so this layout lands in the container below
        // the custom title bar.
        setContentView(R.layout.activity_settings);
        this.inflater = (LayoutInflater) this.current.getSystemService(LAYOUT_INFLATER_SERVICE);
        titleColor = getResources().getColor(R.color.text_title);
        descriptionColor = getResources().getColor(R.color.text_description);

        String settingString = getString(R.string.title_activity_setting, "");
        // Replaces the window title that BaseTitleActivity.onCreate put in the bar.
        titleText.setText(settingString);

        // Built before any refresh call below, since all of them read it.
        config = new AppConfig(this);
        // notice tooltip
        noticeTip = new NoticeBar(current, findViewById(R.id.notice_tmp_layout));
        noticeTip.setRelativePosition(2);
        noticeTip.setText(getString(R.string.added));

        rangeBar = (RangeBar) findViewById(R.id.rangebar);
        lockAutoCleanSwitch = (CheckBox) findViewById(R.id.lock_auto_clean_switch);
        lockAutoCleanContent = (TextView) findViewById(R.id.lock_auto_clean_content);
        lockCleanDelayTimeContent = (TextView) findViewById(R.id.lock_clean_delay_time_content);
        // The shared clickListener field is already set here, because field initializers run
        // before onCreate is called.
        lockAutoCleanSwitch.setOnClickListener(clickListener);

        autoCloseScreenContent = (TextView) findViewById(R.id.auto_close_screen_content);
        autoCloseScreenSwitch = (CheckBox) findViewById(R.id.auto_close_screen_switch);
        autoCloseScreenSwitch.setOnClickListener(clickListener);

        // The shortcut row is a layout, not a CheckBox, so its case in ClickListener never casts
        // the view.
        addCleanShortcutLayout = (ViewGroup) findViewById(R.id.add_clean_shortcut_layout);
        addCleanShortcutLayout.setOnClickListener(this.clickListener);

        autoIdentifyContent = (TextView) findViewById(R.id.auto_identify_content);
        autoIdentifySwitch = (CheckBox) findViewById(R.id.auto_identify_switch);
        autoIdentifySwitch.setOnClickListener(clickListener);

        // Runs only after every view it touches, including the range bar, has been looked up;
        // calling it earlier would hit null fields.
        refreshAutoCleanViews();

        // The float switch is redrawn by its own method, apart from the auto clean and display
        // groups.
        floatWidgetSwitch = (CheckBox) findViewById(R.id.float_widget_switch);
        floatWidgetContent = (TextView) findViewById(R.id.float_widget_content);
        floatWidgetSwitch.setOnClickListener(clickListener);
        refreshFloatWidget();

        // init status & listeners
        int delay = config.lockDelaySeconds / 60;
        // lockDelaySeconds is shown in whole minutes; integer division drops the remainder, e.g.
        // 150 s gives a delay of 2, which is passed as the second pin value and fills both labels.
        rangeBar.setRangePinsByValue(1, delay);
        lockCleanDelayTimeContent.setText(getString(R.string.lock_auto_clean_delay, delay));
        ((TextView) findViewById(R.id.lock_clean_delay_time_des)).setText(getString(
                R.string.lock_auto_clean_delay_des, delay));
        rangeBar.setOnRangeBarChangeListener(new RangeBar.RangeChangeListener(this));

        // On Samsung devices only, do_ called on an instance of the reflectively loaded class
        // decides the compatibility row: any result other than 1 shows and enables it, while 1
        // leaves the row hidden and its fields null.
        if (DeviceUtils.isSamsung()) {
            TaskSettings settings = new TaskSettings(this.current);
            // the compatibility task class is loaded reflectively
            Object compatTask;
            try {
                compatTask = ClassResolver.loadClass("o.cf").getDeclaredConstructor(Context.class)
                        .newInstance(settings);
            } catch (Throwable e) {
                // The cause is rethrown unchecked, so an exception raised inside the constructor
                // surfaces as itself rather than wrapped by reflection.
                throw rethrow(e.getCause());
            }
            boolean isCompatible;
            try {
                isCompatible = ((Integer) ClassResolver.loadClass("o.cf")
                        .getMethod("do_", (Class<?>[]) null).invoke(compatTask, (Object[]) null)) != 1;
            } catch (Throwable e) {
                throw rethrow(e.getCause());
            }
            if (isCompatible) {
                findViewById(R.id.samsung_campatibility_linearlayout).setVisibility(View.VISIBLE);

                samsungCompatContent = (TextView) findViewById(R.id.samsung_campatibility_content);
                samsungCompatSwitch = (CheckBox) findViewById(R.id.samsung_campatibility_switch);
                samsungCompatSwitch.setEnabled(true);
                // Only this path registers the Samsung switch, so its click case runs only where
                // the row was shown.
                samsungCompatSwitch.setOnClickListener(clickListener);
            }
        }

        displayAllAppContent = (TextView) findViewById(R.id.display_all_app_content);
        displayAllAppSwitch = (CheckBox) findViewById(R.id.display_all_app_switch);
        displayAllAppSwitch.setOnClickListener(clickListener);

        cleanResultSwitch = (CheckBox) findViewById(R.id.clean_result_switch);
        cleanResultContent = (TextView) findViewById(R.id.clean_result_content);
        cleanResultSwitch.setOnClickListener(clickListener);

        startAnimContent = (TextView) findViewById(R.id.start_anim_content);
        startAnimSwitch = (CheckBox) findViewById(R.id.start_anim_switch);
        startAnimSwitch.setOnClickListener(clickListener);

        // Runs last, after the Samsung block, so it sees whether the compatibility views were
        // created.
        refreshDisplayViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device-admin screen may have been declined: show whether the admin is really active.
        config.activeAdmin = AdminLauncher.isAdminActive(this);
        refreshAutoCleanViews();
    }

    /**
     * Also undoes a dropped double tap, since it redraws the box from config.floatEnabled rather
     * than from the tap.
     */
    private void refreshFloatWidget() {
        floatWidgetSwitch.setChecked(config.floatEnabled);
        floatWidgetContent.setTextColor(config.floatEnabled ? titleColor : descriptionColor);
    }

    /**
     * Package-visible so the confirm listeners can redraw. Lock clean is the master option: the
     * range bar is enabled only with it, and the auto close and auto identify boxes show checked
     * in the title color only when it and their own flag are both true; e.g. disableLockStop false
     * with activeAdmin true leaves auto close unchecked in the description color.
     */
    final void refreshAutoCleanViews() {
        lockAutoCleanSwitch.setChecked(config.disableLockStop);
        lockAutoCleanContent.setTextColor(config.disableLockStop ? titleColor : descriptionColor);
        lockCleanDelayTimeContent.setTextColor(config.disableLockStop ? titleColor : descriptionColor);
        rangeBar.setEnabled(config.disableLockStop);

        autoCloseScreenContent.setTextColor(
                config.disableLockStop
                        ? config.activeAdmin
                                ? titleColor : descriptionColor
                        : descriptionColor);
        autoCloseScreenSwitch.setChecked(config.disableLockStop && config.activeAdmin);

        autoIdentifyContent.setTextColor(
                config.disableLockStop
                        ? config.ignoreActiveMusic
                                ? titleColor : descriptionColor
                        : descriptionColor);
        autoIdentifySwitch.setChecked(config.disableLockStop && config.ignoreActiveMusic);
    }

    /**
     * Redraws the Samsung, all-apps, clean-result and start-animation rows; the Samsung row only
     * if onCreate created its views.
     */
    private void refreshDisplayViews() {
        if (samsungCompatSwitch != null) {
            samsungCompatSwitch.setChecked(config.samsungCompat);
            samsungCompatContent.setTextColor(config.samsungCompat ? titleColor : descriptionColor);
        }

        displayAllAppSwitch.setChecked(config.showAllApps);
        displayAllAppContent.setTextColor(config.showAllApps ? titleColor : descriptionColor);

        cleanResultSwitch.setChecked(config.showResultNotify);
        cleanResultContent.setTextColor(config.showResultNotify ? titleColor : descriptionColor);

        startAnimSwitch.setChecked(config.showPreAnim);
        startAnimContent.setTextColor(config.showPreAnim ? titleColor : descriptionColor);
    }

    /**
     * Time of the last float widget tap that was let through; only that case reads or writes it.
     */
    private long lastClickTime = 0;

    /**
     * Created with the activity instance, one listener shared by the switches and the shortcut
     * row.
     */
    private ClickListener clickListener = new ClickListener();

    /**
     * Dispatches on the clicked view's id. For a CheckBox, isChecked() already returns the state
     * after the tap, since the box toggles before its click listener runs.
     */
    public final class ClickListener implements View.OnClickListener {

        /**
         * Read by the confirm listeners, which receive this ClickListener instead of the activity.
         */
        SettingsActivity activity = SettingsActivity.this;

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.lock_auto_clean_switch: {
                    CheckBox checkBox = (CheckBox) view;
                    // Turning on needs confirmation: the box is put back to off at once, and in
                    // this code only CheckConfirmListener checks it again and stores true, when
                    // the dialog is confirmed.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        CustomDialog dialog;
                        View contentView = activity.inflater.inflate(R.layout.note_detail, null,
                                false);

                        ((TextView) contentView.findViewById(R.id.note_des_addition)).setText(
                                activity.getString(R.string.lock_auto_clean_des_additional));
                        ((TextView) contentView.findViewById(R.id.note_des)).setText(
                                activity.getString(R.string.lock_auto_clean_des));
                        dialog = new CustomDialog(activity.current, CustomDialog.CUSTOM_TYPE);
                        dialog.setCustomTitleTextIcon("fa-exclamation-triangle")
                                .setCustomTitleText(activity.getString(R.string.note))
                                .setCustomContentView(contentView)
                                .setConfirmText(activity.getString(R.string.confirm))
                                .setCancelText(activity.getString(R.string.cancel)).show();
                        // The confirm listener is attached after show(); CheckConfirmListener
                        // dismisses the dialog handed to its onClick.
                        dialog.setConfirmClickListener(new CheckConfirmListener(this, checkBox));
                    } else {
                        // Turning off needs no dialog; isChecked() is false here, so false is
                        // stored and the dependent options redraw as off.
                        getConfig(activity).setDisableLockStop(checkBox.isChecked());
                        activity.refreshAutoCleanViews();
                    }
                    break;
                }

                case R.id.auto_close_screen_switch: {
                    CheckBox checkBox = (CheckBox) view;
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        // Auto close depends on lock clean; with lock clean off the tap is undone
                        // and no dialog appears.
                        if (!getConfig(activity).disableLockStop)
                            return;
                        CustomDialog dialog;
                        View contentView = activity.inflater.inflate(R.layout.note_detail, null,
                                false);

                        ((TextView) contentView.findViewById(R.id.note_des_addition)).setText(
                                activity.getString(R.string.auto_close_screen_additional));
                        ((TextView) contentView.findViewById(R.id.note_des)).setText(
                                activity.getString(R.string.auto_close_screen_des));
                        dialog = new CustomDialog(activity.current, CustomDialog.CUSTOM_TYPE);
                        dialog.setCustomTitleTextIcon("fa-exclamation-triangle")
                                .setCustomTitleText(activity.getString(R.string.note))
                                .setCustomContentView(contentView)
                                .setConfirmText(activity.getString(R.string.confirm))
                                .setCancelText(activity.getString(R.string.cancel)).show();
                        // The listener gets this dialog so it can dismiss it after storing
                        // activeAdmin true.
                        dialog.setConfirmClickListener(
                                new AutoCloseConfirmListener(this, checkBox, dialog));
                    } else {
                        // Turning off stores false at once; onResume later reads the real admin
                        // state back.
                        getConfig(activity).setActiveAdmin(checkBox.isChecked());
                        activity.refreshAutoCleanViews();
                    }
                    break;
                }

                case R.id.add_clean_shortcut_layout: {
                    AppConfig.settings.createShortcut();
                    // show notice
                    activity.noticeTip.show(true, activity.noticeTip.shown, true);
                    break;
                }
                case R.id.auto_identify_switch: {
                    CheckBox checkBox = (CheckBox) view;
                    // Auto identify depends on lock clean too; with it off the tap is undone and
                    // nothing is saved.
                    if (!getConfig(activity).disableLockStop) {
                        checkBox.setChecked(false);
                        return;
                    }
                    AppConfig appConfig = getConfig(activity);
                    boolean checked = checkBox.isChecked();
                    TaskSettings settings = AppConfig.settings;
                    // The static flag is created lazily with false before being set; the display,
                    // result and animation cases below follow the same order.
                    if (TaskSettings.ignoreActiveMusic == null) {
                        TaskSettings.ignoreActiveMusic = new AtomicBoolean(false);
                    }
                    TaskSettings.ignoreActiveMusic.set(checked);
                    // The preference is written from the static flag just set, and commit() writes
                    // synchronously, so the stored value is in place before the redraw.
                    SharedPreferences.Editor editor = settings.context.getSharedPreferences(
                            "cn.vallelia.taskmanager.config", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("cn.vallelia.taskmaster.ignore_activa_music",
                            TaskSettings.ignoreActiveMusic.get());
                    editor.commit();
                    // The activity's own field is updated before refreshAutoCleanViews, which
                    // reads it.
                    appConfig.ignoreActiveMusic = checked;
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("config_ignore_active_music", checked ? "enable" : "disable");
                    // Each option is logged under config_change_value with its own key set to
                    // enable or disable.
                    AnalyticsHelper.onEventWithParams(null, "config_change_value", values);
                    activity.refreshAutoCleanViews();
                    break;
                }

                case R.id.float_widget_switch: {
                    long click = SystemClock.elapsedRealtime();
                    // A second tap within 300 ms is dropped and the box redrawn from config.
                    if (click - lastClickTime < 300) {
                        activity.refreshFloatWidget();
                        return;
                    }
                    // Only taps that pass move the mark, so after a passed tap at t, taps at
                    // t+200, t+400 and t+600 ms are dropped, passed and dropped.
                    lastClickTime = click;
                    AppConfig appConfig = getConfig(activity);
                    boolean checked = ((CheckBox) view).isChecked();
                    appConfig.floatEnabled = checked;
                    // Both the activity's flag and its configState copy take the new value;
                    // configState is then copied into the static FloatConfig.
                    appConfig.configState.floatEnabled = checked;
                    TaskSettings settings = AppConfig.settings;
                    TaskSettings.FloatConfig current = appConfig.configState;
                    // The static FloatConfig is created lazily before the copy, like the
                    // AtomicBoolean flags.
                    if (TaskSettings.floatConfig == null) {
                        TaskSettings.floatConfig = new TaskSettings.FloatConfig();
                    }
                    TaskSettings.FloatConfig saved = TaskSettings.floatConfig;
                    saved.floatEnabled = current.floatEnabled;
                    // floatOnlyLauncher is copied as it stands, so both keys below are written
                    // from the same object.
                    saved.floatOnlyLauncher = current.floatOnlyLauncher;
                    SharedPreferences.Editor editor = settings.context.getSharedPreferences(
                            "cn.vallelia.taskmanager.config", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("cn.vallelia.taskmanager.float_enable",
                            TaskSettings.floatConfig.floatEnabled);
                    editor.putBoolean("cn.vallelia.taskmanager.float_only_launcher",
                            TaskSettings.floatConfig.floatOnlyLauncher);
                    editor.commit();
                    // Called after commit, so the preferences already hold both float values when
                    // it runs.
                    settings.notifyConfigChanged();
                    activity.refreshFloatWidget();
                    break;
                }

                case R.id.display_all_app_switch: {
                    CheckBox checkBox = (CheckBox) view;
                    AppConfig appConfig = getConfig(activity);
                    boolean checked = checkBox.isChecked();
                    TaskSettings settings = AppConfig.settings;
                    if (TaskSettings.appShowFilter == null) {
                        TaskSettings.appShowFilter = new AtomicBoolean(false);
                    }
                    TaskSettings.appShowFilter.set(checked);
                    SharedPreferences.Editor editor = settings.context.getSharedPreferences(
                            "cn.vallelia.taskmanager.config", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("cn.vallelia.taskmanager.app_show_filter",
                            TaskSettings.appShowFilter.get());
                    editor.commit();
                    appConfig.showAllApps = checked;
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("config_enable_all_app", checked ? "enable" : "disable");
                    AnalyticsHelper.onEventWithParams(null, "config_change_value", values);
                    // Sets the static reload flag on ProcessListFragment whenever the app filter
                    // changes, in either direction.
                    ProcessListFragment.needsReload = true;
                    activity.refreshDisplayViews();
                    break;
                }

                case R.id.clean_result_switch: {
                    CheckBox checkBox = (CheckBox) view;
                    AppConfig appConfig = getConfig(activity);
                    boolean checked = checkBox.isChecked();
                    TaskSettings settings = AppConfig.settings;
                    if (TaskSettings.showResultNotify == null) {
                        TaskSettings.showResultNotify = new AtomicBoolean(false);
                    }
                    TaskSettings.showResultNotify.set(checked);
                    SharedPreferences.Editor editor = settings.context.getSharedPreferences(
                            "cn.vallelia.taskmanager.config", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("cn.vallelia.taskmanager.show_result_notify",
                            TaskSettings.showResultNotify.get());
                    editor.commit();
                    appConfig.showResultNotify = checked;
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("config_enable_result", checked ? "enable" : "disable");
                    AnalyticsHelper.onEventWithParams(null, "config_change_value", values);
                    activity.refreshDisplayViews();
                    break;
                }

                case R.id.start_anim_switch: {
                    CheckBox checkBox = (CheckBox) view;
                    AppConfig appConfig = getConfig(activity);
                    boolean checked = checkBox.isChecked();
                    TaskSettings settings = AppConfig.settings;
                    if (TaskSettings.showPreAnim == null) {
                        TaskSettings.showPreAnim = new AtomicBoolean(false);
                    }
                    TaskSettings.showPreAnim.set(checked);
                    SharedPreferences.Editor editor = settings.context.getSharedPreferences(
                            "cn.vallelia.taskmanager.config", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("cn.vallelia.taskmanager.show_pre_anmi",
                            TaskSettings.showPreAnim.get());
                    editor.commit();
                    appConfig.showPreAnim = checked;
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("config_show_pre_anim", checked ? "enable" : "disable");
                    AnalyticsHelper.onEventWithParams(null, "config_change_value", values);
                    activity.refreshDisplayViews();
                    break;
                }

                case R.id.samsung_campatibility_switch: {
                    CheckBox checkBox = (CheckBox) view;
                    AppConfig appConfig = getConfig(activity);
                    boolean checked = checkBox.isChecked();
                    TaskSettings settings = AppConfig.settings;
                    boolean canUse;

                    // canUse is false off Samsung or when the guard declines. Then samsungCompat keeps
                    // its old value, a failure toast shows, and the redraw below puts the box back
                    // to the stored state.
                    if (!DeviceUtils.isSamsung()) {
                        canUse = false;
                    } else if (!RunningRecordService.RunningRecord.verifyOrRedirect(settings)) {
                        canUse = false;
                    } else {
                        // the compatibility task class is loaded reflectively
                        Object compatTask;
                        try {
                            compatTask = ClassResolver.loadClass("o.cf")
                                    .getDeclaredConstructor(Context.class).newInstance(settings);
                        } catch (Throwable e) {
                            throw rethrow(e.getCause());
                        }
                        int state;
                        try {
                            state = (Integer) ClassResolver.loadClass("o.cf")
                                    .getMethod("do_", (Class<?>[]) null)
                                    .invoke(compatTask, (Object[]) null);
                        } catch (Throwable e) {
                            throw rethrow(e.getCause());
                        }
                        // State 1 starts nothing. Otherwise turning off starts LockService with
                        // the enable extra unless the state is 3, and turning on starts it with
                        // the disable extra only when the state is 3; e.g. turning on with state 2
                        // starts nothing.
                        if (state != 1) {
                            if (!checked) {
                                if (state != 3) {
                                    Intent intent = new Intent(settings.getApplicationContext(),
                                            LockService.class);
                                    intent.putExtra("cn.vallelia.taskmater.service-enable-app", true);
                                    settings.getApplicationContext().startService(intent);
                                }
                            } else if (state == 3) {
                                Intent intent = new Intent(settings.getApplicationContext(),
                                        LockService.class);
                                intent.putExtra("cn.vallelia.taskmater.service-disable-app", true);
                                settings.getApplicationContext().startService(intent);
                            }
                        }
                        // Reached whether or not a service was started, so the new value is kept.
                        canUse = true;
                    }
                    if (canUse) {
                        appConfig.samsungCompat = checked;
                    }

                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("config_samsung_compat", checked ? "enable" : "disable");
                    // Logged with the requested value even when canUse is false and the value is
                    // not kept.
                    AnalyticsHelper.onEventWithParams(null, "config_change_value", values);

                    if (!canUse) {
                        Toast.makeText(activity.current,
                                activity.getString(R.string.enable_fail), Toast.LENGTH_SHORT)
                                .show();
                    }

                    activity.refreshDisplayViews();
                    break;
                }
            }
        }
    }

    /**
     * Static accessor through which the confirm listeners and ClickListener reach the config; it
     * returns the activity's own object, so changes made through it show on the next refresh.
     */
    public static AppConfig getConfig(SettingsActivity self) {
        return self.config;
    }

    /**
     * Hands the delay label to callers outside this class.
     */
    public static TextView getLockCleanDelayTimeContent(SettingsActivity activity) {
        return activity.lockCleanDelayTimeContent;
    }

    // throws the given throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type lets call sites write throw rethrow(...), so the
        // compiler sees the branch end and the variables set in the try blocks count as definitely
        // assigned; T is inferred as RuntimeException, so checked throwables need no throws
        // clause.
        throw (T) thrown;
    }
}
