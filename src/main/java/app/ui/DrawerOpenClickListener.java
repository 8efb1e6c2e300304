/*
 * Click handler that calls BatteryStatusFragment.openRightDrawer, which acts only when
 * isDrawerOpen() is false.
 */
package app.ui;

import android.view.View;

final class DrawerOpenClickListener implements View.OnClickListener {
	private BatteryStatusFragment fragment;

	DrawerOpenClickListener(BatteryStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		BatteryStatusFragment.openRightDrawer(fragment);
	}
}
