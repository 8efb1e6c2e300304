/*
 * Drives other apps' settings screens from accessibility events. Every event rescans the active
 * window and moves one of two small click state machines one step forward. When a stop session is
 * current, it works on the head of that session's queue: first the stop button, then the OK in the
 * dialog. When no session is current but switchButton is set, it clicks that switch and reports
 * the result. Events that arrive before the wanted screen is up leave the state unchanged, so the
 * next event simply tries again.
 */
package cn.vallelia.taskmaster.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.AutoConfigOverlay;
import app.ui.EnvChecker;
import app.ui.GuideSettingsActivity;
import app.ui.TaskSettings;
import cn.vallelia.taskmaster.R;
import o.bk;

/**
 * While an o.bk stop session runs, clicks "Force stop" on the queued app's details screen and then
 * OK in the confirm dialog; a disabled or missing button is reported as failed-stop. Also clicks
 * Disable/Enable on the Samsung app's details screen that o.cf opens (the setup guide's auto-config).
 */
public class TaskmasterAccessibilityService extends AccessibilityService {
    /** The connected service, or null when it is off. */
    public static TaskmasterAccessibilityService instance;
    /**
     * The session that the next three fields belong to; a different current session resets all
     * three.
     */
    private bk seenSession;
    /**
     * Package whose stop button was clicked and whose dialog OK is still awaited.
     */
    private String clickedPackage;
    /**
     * Package that is finished (its OK was clicked or its button was disabled); events are ignored
     * while it heads the queue.
     */
    private String donePackage;
    /** Set by LockService before o.cf opens the Samsung app's screen: the button to click there. */
    public static String switchButton;
    /**
     * True after Disable was clicked, until the OK in the confirm dialog is found and clicked.
     */
    private boolean confirmPending;

    @Override
    public void onServiceConnected() {
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From the setup guide once the service is on: leave the settings screen still on top.
        if (intent != null && intent.getBooleanExtra("cn.vallelia.taskmater.service-perform-button", false)) {
            String top = intent.getStringExtra("cn.vallelia.taskmater.service-top-activity");
            // Only when the recorded top activity lies in the settings package; any other screen
            // is left alone.
            if (top != null && top.startsWith(getString(R.string.setting_package))) {
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // A stop session takes priority: switch mode runs only when no session is current.
        bk session = bk.current;
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (session == null && switchButton != null && root != null) {
            switchApp(root);
            return;
        }
        if (session == null || root == null || bk.do_(session).isEmpty()) {
            return;
        }
        if (session != seenSession) {
            seenSession = session;
            clickedPackage = null;
            donePackage = null;
        }
        // Only the queue head is handled, and pkg stays the same until the head changes.
        // donePackage stops a finished head from being clicked again.
        String pkg = bk.do_(session).get(0).pendingTitle;
        if (pkg.equals(donePackage)) {
            return;
        }
        // Second phase: the stop was clicked, so this waits for the confirm dialog; until its OK
        // appears, events pass without changing anything.
        if (pkg.equals(clickedPackage)) {
            AccessibilityNodeInfo ok = find(root, getString(R.string.dlg_ok), getString(R.string.dialog_ok));
            if (ok != null) {
                ok.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                donePackage = pkg;
            }
            return;
        }
        // The local label plus any names from TaskSettings.getRemoteStopNames, all matched without
        // regard to case, so differently labelled stop buttons are found too.
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.force_stop));
        List remote = TaskSettings.getRemoteStopNames(this);
        if (remote != null) {
            names.addAll(remote);
        }
        AccessibilityNodeInfo button = find(root, names.toArray(new String[0]));
        // The details screen is not up yet; a later event tries again.
        if (button == null) {
            return;
        }
        if (button.isEnabled()) {
            button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            clickedPackage = pkg;
        } else {
            // A disabled stop button leaves nothing to click. Marking the package done makes the
            // failed-stop broadcast go out only once for it.
            donePackage = pkg;
            sendBroadcast(new Intent("cn.example.taskmaster.failed-stop"));
        }
    }

    /** Clicks the switch button (Disable asks to confirm: then OK) and reports the outcome. */
    private void switchApp(AccessibilityNodeInfo root) {
        // Example with switchButton equal to disable_text: one event clicks Disable and sets
        // confirmPending, then a later event finds OK, clicks it and reports 100.
        if (confirmPending) {
            AccessibilityNodeInfo ok = find(root, getString(R.string.dlg_ok), getString(R.string.dialog_ok));
            if (ok != null) {
                ok.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                switchDone(100);
            }
            return;
        }
        AccessibilityNodeInfo button = find(root, switchButton);
        // Only Disable is treated as asking for confirmation; any other text counts as done once
        // clicked.
        boolean disable = switchButton.equals(getString(R.string.disable_text));
        if (button == null) {
            // The opposite button shown: the app is already switched.
            if (find(root, getString(disable ? R.string.enable_text : R.string.disable_text)) != null) {
                switchDone(100);
            }
            return;
        }
        // A disabled switch cannot be pressed, so the result 0 is reported and switch mode ends.
        if (!button.isEnabled()) {
            switchDone(0);
            return;
        }
        button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        confirmPending = disable;
        if (!confirmPending) {
            switchDone(100);
        }
    }

    /** Records the result (100 = done) for EnvCheckService; a waiting guide overlay (120 s) is ended. */
    private void switchDone(int result) {
        // Clearing switchButton ends switch mode, so later events fall back to the session path or
        // do nothing.
        switchButton = null;
        confirmPending = false;
        HashMap<String, Integer> report = new HashMap<>();
        report.put("com.vlingo.midas", result); // o.cf's package
        EnvChecker.reportAutoConfigResult(this, report);
        // 120000 ms is 120 s after AutoConfigOverlay.lastShownTime. NEW_TASK is required to start
        // an activity from a service context, and SINGLE_TOP reuses a guide that is already on
        // top.
        if (System.currentTimeMillis() - AutoConfigOverlay.lastShownTime < 120000) {
            Intent guide = new Intent(this, GuideSettingsActivity.class);
            guide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            guide.putExtra("cn.vallelia.taskmaster.stop-config-self", true);
            startActivity(guide);
        }
    }

    /** The first node (depth first) whose text is one of the names. */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String... names) {
        // getChild can return null, so null nodes end that branch.
        if (node == null) {
            return null;
        }
        // Preorder search: a node's own text is tested before its children, so a matching ancestor
        // wins over its descendants.
        for (String name : names) {
            if (node.getText() != null && name.equalsIgnoreCase(node.getText().toString())) {
                return node;
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), names);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
