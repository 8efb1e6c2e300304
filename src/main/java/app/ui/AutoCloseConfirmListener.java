/*
 * Confirm handler for the auto close screen dialog: it checks the switch, stores activeAdmin true
 * in the settings config and redraws the auto clean views. It then closes the dialog it was built
 * with rather than the one passed to onClick.
 */
package app.ui;

import android.widget.CheckBox;

import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

final class AutoCloseConfirmListener implements CustomDialog.OnSweetClickListener {
    private SettingsActivity.ClickListener clickListener;
    private final CheckBox box;
    private final CustomDialog dialog;

    AutoCloseConfirmListener(SettingsActivity.ClickListener clickListener, CheckBox box, CustomDialog dialog) {
        this.clickListener = clickListener;
        this.box = box;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(CustomDialog customDialog) {
        box.setChecked(true);
        SettingsActivity.getConfig(clickListener.activity).setActiveAdmin(true);
        clickListener.activity.refreshAutoCleanViews();
        dialog.dismiss();
    }
}
