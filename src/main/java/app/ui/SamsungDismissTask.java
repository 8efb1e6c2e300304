/*
 * Runnable that sets the shared static dismissed flag and removes the overlay's pending tick task.
 */
package app.ui;

final class SamsungDismissTask implements Runnable {
	private SamsungVoiceOverlay owner;

	SamsungDismissTask(SamsungVoiceOverlay owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		SamsungVoiceOverlay.dismissed = true;
		owner.removeCallbacks(owner.tickTask);
	}
}
