/*
 * Runnable that marks its AutoConfigOverlay dismissed, cancels its toast and removes any pending
 * tick task.
 */
package app.ui;

final class AutoConfigDismissTask implements Runnable {
	private AutoConfigOverlay owner;
	
    AutoConfigDismissTask(AutoConfigOverlay owner){
    	this.owner = owner;
    }
	
	@Override
	public final void run() {

		owner.dismissed = true;

		owner.toast.cancel();
		owner.removeCallbacks(owner.tickTask);
	}

}
