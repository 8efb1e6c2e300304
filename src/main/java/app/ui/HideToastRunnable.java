/*
 * Hides a mask's toast: it cancels the owner's toast, unschedules and clears its pending show
 * task, then, given a message, shows it as a long toast kept in a static field.
 */
package app.ui;

import android.widget.Toast;

final class HideToastRunnable implements Runnable
{
    private final String message;
    private FullScreenToastMaskView owner;

    
     HideToastRunnable(FullScreenToastMaskView owner, String str)
    {
    	this.owner = owner;
        message = str;
        
    }

    @Override
    public final void run()
    {
        owner.toast.cancel();
        owner.removeCallbacks(owner.showTask);
        StringBuilder sb = new StringBuilder("remove mShowRunnable in hide:");
        sb.append(owner.showTask);
        owner.showTask = null;
        // A null message ends after the hide.
        if (message == null)
            return;
        FullScreenToastMaskView.resultToast = Toast.makeText(owner.context, this.message, Toast.LENGTH_LONG);
        FullScreenToastMaskView.resultToast.show();
    }
}
