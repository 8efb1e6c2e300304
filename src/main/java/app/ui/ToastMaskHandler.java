/*
 * Reads the owner's fields only when each message is handled, so the text shows the progress at
 * handling time, not at sending time.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Carries percent updates from the Timer thread onto the looper of the thread that built the view.
 * Message 1 shows the integer part of currentProgress, and other codes are ignored.
 */
final class ToastMaskHandler extends Handler
{
	private FullScreenToastMaskView owner;
	ToastMaskHandler(FullScreenToastMaskView fullScreenMaskView2)
	{
		owner = fullScreenMaskView2;
    }
	@Override
    public final void handleMessage(Message msg)
    {
        switch(msg.what)
        {
           
        case 1:
	        // The cast truncates toward zero, so a progress of 42.9 shows as 42.
	        owner.percentView.setText(String.valueOf((int) owner.currentProgress));
	        break;
        default:
        	break;
        }
    }
    
}
