package cn.vallelia.taskmaster.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

import app.ui.TaskSettings;
import cn.vallelia.taskmaster.R;
import o.bk;

/**
 * While an o.bk stop session runs, clicks "Force stop" on the queued app's details screen and then
 * OK in the confirm dialog; a disabled or missing button is reported as failed-stop.
 */
public class TaskmasterAccessibilityService extends AccessibilityService {
    /** The connected service, or null when it is off. */
    public static TaskmasterAccessibilityService instance;
    private bk seenSession;
    private String clickedPackage;
    private String donePackage;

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
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        bk session = bk.current;
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (session == null || root == null || bk.do_(session).isEmpty()) {
            return;
        }
        if (session != seenSession) {
            seenSession = session;
            clickedPackage = null;
            donePackage = null;
        }
        String pkg = bk.do_(session).get(0).pendingTitle;
        if (pkg.equals(donePackage)) {
            return;
        }
        if (pkg.equals(clickedPackage)) {
            AccessibilityNodeInfo ok = find(root, getString(R.string.dlg_ok), getString(R.string.dialog_ok));
            if (ok != null) {
                ok.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                donePackage = pkg;
            }
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.force_stop));
        List remote = TaskSettings.getRemoteStopNames(this);
        if (remote != null) {
            names.addAll(remote);
        }
        AccessibilityNodeInfo button = find(root, names.toArray(new String[0]));
        if (button == null) {
            return;
        }
        if (button.isEnabled()) {
            button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            clickedPackage = pkg;
        } else {
            donePackage = pkg;
            sendBroadcast(new Intent("cn.example.taskmaster.failed-stop"));
        }
    }

    /** The first node (depth first) whose text is one of the names. */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String... names) {
        if (node == null) {
            return null;
        }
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
