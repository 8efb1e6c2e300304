/*
 * Runs on the looper of the thread that built the mask. Message 1 writes the progress, cut to an
 * int, into timeText, and message 2 starts the icon animation once appIconImage has been found;
 * other codes are ignored.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

final class MaskHandler extends Handler {
    private FullScreenMaskView owner;

    public final void handleMessage(Message message) {
        switch(message.what) {
            case 1: {
                owner.timeText.setText(String.valueOf((int)owner.progress));
                break;
            }
            case 2: {
                if(owner.appIconImage != null) {
                    owner.appIconImage.startAnimation(owner.fadeAnimation);
                    
                }
                break;
                
            }
            default: {
                break;
            }
        }
    }

    MaskHandler(FullScreenMaskView mask) {
        super();
        this.owner = mask;
    }
}
