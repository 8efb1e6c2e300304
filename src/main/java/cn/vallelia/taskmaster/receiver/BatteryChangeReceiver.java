/*
 * Drops every broadcast it receives, since onReceive has an empty body.
 */
package cn.vallelia.taskmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Battery-change receiver type held by LockService and MenuItem.Options; the code registers none,
 * so it has no work of its own.
 */
public class BatteryChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
