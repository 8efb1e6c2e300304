/*
 * Fades out the dialog's whole window by rewriting its alpha attribute on each animation step,
 * rather than transforming a view.
 */
package app.ui;

import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

public final class DialogFadeAnimation extends Animation
{
    
    private CustomDialog dialog;

    public DialogFadeAnimation(CustomDialog customdialog)
    {
        super();
        dialog = customdialog;
    }
    
    @Override
    protected final void applyTransformation(float time, Transformation transform){
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Alpha runs opposite to progress: time 0 gives 1.0, 0.25 gives 0.75, 1 gives 0. The
        // changed params must be set back on the window to take effect.
        lp.alpha = 1.0f - time;
        dialog.getWindow().setAttributes(lp);
        return;
    }

}
