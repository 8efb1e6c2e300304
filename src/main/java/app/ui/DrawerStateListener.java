/*
 * Answers the menu drawer's open and close callbacks with empty bodies, so opening or closing the
 * drawer triggers nothing.
 */
package app.ui;

import android.view.View;

/**
 * Drawer callbacks of the main screen's menu; the screen needs nothing done on them.
 */
final class DrawerStateListener implements aV.DrawerListener {
    DrawerStateListener(BatteryStatusFragment fragment) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }
}
