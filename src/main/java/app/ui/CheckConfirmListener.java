/*
 * Confirm handler for the lock clean dialog: once the user confirms, it checks the switch that
 * ClickListener had reset, stores disableLockStop true, redraws the dependent auto clean views and
 * dismisses the dialog.
 */
package app.ui;

import android.widget.CheckBox;

import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

final class CheckConfirmListener implements CustomDialog.OnSweetClickListener {
    private SettingsActivity.ClickListener clickListener;
    private final CheckBox box;

    CheckConfirmListener(SettingsActivity.ClickListener clickListener, CheckBox box) {
        this.clickListener = clickListener;
        this.box = box;
    }

    @Override
    public final void onClick(CustomDialog customDialog) {
        box.setChecked(true);
        SettingsActivity.getConfig(clickListener.activity).setDisableLockStop(true);
        clickListener.activity.refreshAutoCleanViews();
        customDialog.dismiss();
    }
}
