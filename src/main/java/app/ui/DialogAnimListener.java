/*
 * Closes the dialog after its exit animation ends. The dialog view is hidden, and then a
 * DialogDismissTask is posted to that view, so the real dismissal runs on a later pass of the
 * view's message queue rather than inside the animation callback.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

public final class DialogAnimListener implements Animation.AnimationListener {
    CustomDialog dialog;
    
    public DialogAnimListener(CustomDialog d){
        dialog = d;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        dialog.mDialogView.setVisibility(View.GONE);
        dialog.mDialogView.post(new DialogDismissTask(this));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {        
        
    }
}
