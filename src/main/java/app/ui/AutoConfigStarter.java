/*
 * Reflectively calls a no-argument method on the guide activity's auto-config helper and reads its
 * Boolean result; every exception, checked or not, propagates out of run through rethrow.
 */
package app.ui;

import android.content.ContextWrapper;

/**
 * Posted once, 500 ms after the auto-config mask shows: starts the auto-config through o.cd. Both
 * outcomes just return, so the run has an effect only if the reflective call throws.
 */
final class AutoConfigStarter implements Runnable {
	private GuideSettingsActivity guideActivity;

	AutoConfigStarter(GuideSettingsActivity activity) {
		guideActivity = activity;
	}

	@Override
	public final void run() {
		try {
			ContextWrapper helper = GuideSettingsActivity.getAutoConfigHelper(guideActivity);
			boolean configComplete;
			try {
				// Invokes "for" on the helper built in onResume. Invoked on a null helper, this
				// would throw.
				configComplete = (Boolean) ClassResolver.resolve("o.cd")
						.getMethod("for_", (Class<?>[]) null)
						.invoke(helper, (Object[]) null);
			} catch (Throwable e) {
				// invoke wraps the target's exception, so its cause is thrown to surface the
				// original error.
				throw e.getCause();
			}
			if (configComplete) {
				String str = GuideSettingsActivity.TAG;
				return;
			} else {
				String str = GuideSettingsActivity.TAG;
				return;
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the throwable passes unchecked and the declared return
		// value is never produced.
		throw (T) thrown;
	}
}
