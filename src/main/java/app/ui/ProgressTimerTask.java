/*
 * Runs on the Timer thread each tick, adding progressStep to progress until it reaches
 * progressTarget, where it is clamped. It then sends message 1 so MaskHandler shows the value on
 * its own thread.
 */
package app.ui;

import android.os.Message;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    private FullScreenMaskView owner;

    public final void run() {
        if(owner.progress < owner.progressTarget) {
            owner.progress += owner.progressStep;
        } else {
            owner.progress = owner.progressTarget;
        }
        Message message = Message.obtain(owner.handler, 1);
        owner.handler.sendMessage(message);
    }

    ProgressTimerTask(FullScreenMaskView mask) {
        super();
        this.owner = mask;
    }
}
