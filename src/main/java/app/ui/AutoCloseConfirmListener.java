package app.ui;

import android.widget.CheckBox;

import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

/**
 * Confirm action of the auto-close dialog. It dismisses the dialog passed to its constructor, not
 * the callback argument.
 */
final class AutoCloseConfirmListener implements CustomDialog.OnSweetClickListener {
    private SettingsActivity.ClickListener code;
    private final CheckBox box;
    private final CustomDialog dialog;

    AutoCloseConfirmListener(SettingsActivity.ClickListener code, CheckBox box, CustomDialog dialog) {
        this.code = code;
        this.box = box;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(CustomDialog customDialog) {
        box.setChecked(true);
        // Only reached after ClickListener confirmed lock auto-clean was on.
        SettingsActivity.getConfig(code.activity).setActiveAdmin(true);
        code.activity.refreshAutoCleanViews();
        dialog.dismiss();
    }
}
