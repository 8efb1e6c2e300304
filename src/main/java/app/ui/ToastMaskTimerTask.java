/*
 * On each tick, advances the owner's currentProgress by progressStep toward targetProgress and
 * asks the owner's handler to redraw the percent.
 */
package app.ui;

import android.os.Message;

import java.util.TimerTask;

/**
 * 进度条刷新定时任务
 */
final class ToastMaskTimerTask extends TimerTask
{
	private FullScreenToastMaskView owner = null;
	
	ToastMaskTimerTask(FullScreenToastMaskView fullScreenMaskView2)
	{
		owner = fullScreenMaskView2;
    }
	

    /**
     * Runs every 100 ms on the Timer thread and clamps the counter on the tick after it passes the
     * total. For example, a total of 100 with a step of 30 gives 30, 60, 90, 120, then 100.
     */
    @Override
    public final void run()
    {
        if (this.owner.currentProgress < this.owner.targetProgress)
        {
            this.owner.currentProgress = this.owner.currentProgress + this.owner.progressStep;
        }
        else
        {
            this.owner.currentProgress = this.owner.targetProgress;
        }
        // Message.obtain takes a message from the platform pool instead of allocating one per
        // tick. The fields written here on the Timer thread are read later on the handler's
        // thread.
        Message message = Message.obtain(this.owner.progressHandler, 1);
        this.owner.progressHandler.sendMessage(message);        
    }
}
