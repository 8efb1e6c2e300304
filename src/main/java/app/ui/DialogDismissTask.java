/*
 * Posted by DialogAnimListener to finish closing the shared dialog. It calls dismissFromCancel
 * when mCloseFromCancel is set and dismissDialog otherwise.
 */
package app.ui;

import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

final class DialogDismissTask implements Runnable {

    private DialogAnimListener animListener;

    DialogDismissTask(DialogAnimListener animListener) {
        this.animListener = animListener;
    }

    @Override
    public void run() {
        if (animListener.dialog.mCloseFromCancel) {
            animListener.dialog.dismissFromCancel();
        } else {
            animListener.dialog.dismissDialog();
        }
    }
}
