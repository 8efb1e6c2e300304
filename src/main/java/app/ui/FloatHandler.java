/*
 * Applies float visibility requests from FloatWindowService's polling task on the handler's own
 * thread. A `what` of 0 hides the shared view with INVISIBLE, which keeps it attached. A `what` of
 * 1 shows it, or creates it through the service when absent. Other codes are ignored.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class FloatHandler extends Handler {
	private FloatWindowService service;

	FloatHandler(FloatWindowService service) {
		this.service = service;
	}

	@Override public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if (FloatWindowService.floatWindow != null && FloatWindowService.floatWindow.getVisibility() == View.VISIBLE) {
					FloatWindowService.floatWindow.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				if (FloatWindowService.floatWindow == null) {
					service.showFloat();
				} else if (FloatWindowService.floatWindow.getVisibility() != View.VISIBLE) {
					FloatWindowService.floatWindow.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
}
