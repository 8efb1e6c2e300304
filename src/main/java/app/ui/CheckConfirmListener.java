package app.ui;

import android.widget.CheckBox;

import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

/**
 * Confirm action of the lock auto-clean dialog, the only path that turns that setting on.
 */
final class CheckConfirmListener implements CustomDialog.OnSweetClickListener {
    private SettingsActivity.ClickListener code;
    private final CheckBox box;

    CheckConfirmListener(SettingsActivity.ClickListener code, CheckBox box) {
        this.code = code;
        this.box = box;
    }

    @Override
    public final void onClick(CustomDialog customDialog) {
        box.setChecked(true);
        // The redraw after saving re-derives the dependent rows from the new value.
        SettingsActivity.getConfig(code.activity).setDisableLockStop(true);
        code.activity.refreshAutoCleanViews();
        customDialog.dismiss();
    }
}
