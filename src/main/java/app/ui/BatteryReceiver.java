/*
 * Samples app usage on each broadcast and stores it, with a daily roll-up near the start of each
 * hour. onReceive keeps the Context in a field and starts UsageTask, whose background method fills
 * a BatteryUsageSampler with running-process and traffic data and writes its records through
 * BatteryDBProvider. In the first ten minutes of an hour it also runs BatteryUsageCollector over
 * the last 23 hours and then truncates the record table.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.vallelia.taskmaster.batteryusgdao.BatteryDBProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class BatteryReceiver extends BroadcastReceiver {

    /**
     * Written by onReceive and read later by UsageTask on its worker thread.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        new UsageTask().execute(new Void[0]);
    }


    public final class UsageTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object... voids) {
            BatteryUsageSampler sampler = new BatteryUsageSampler(BatteryReceiver.this.context.getApplicationContext());
            sampler.snapshotTime = System.currentTimeMillis();
            sampler.usageRecords = new HashMap<>();
            // Static cache: filled on first use and reused for the rest of the process.
            if(BatteryUsageSampler.whiteList == null) {
                BatteryUsageSampler.whiteList = (new WhiteListManager(sampler.context)).getInvisibleAppPackages();
            }
            sampler.sampleRunningProcesses();
            sampler.updateTrafficStats();
            ArrayList listRecords = new ArrayList<>(sampler.usageRecords.values());
            BatteryDBProvider dbProvider = new BatteryDBProvider(sampler);
            dbProvider.updateBatteryUsgRecord(listRecords);
            dbProvider.closeDBHelper();

            // Epoch milliseconds modulo one hour; below 600000 means the first ten minutes of an
            // hour, e.g. 12:05:00 leaves 300000, so the roll-up runs.
            if(System.currentTimeMillis() % 3600000L<600000){
                BatteryUsageCollector collector = new BatteryUsageCollector(BatteryReceiver.this.context.getApplicationContext());
                collector.usageByPackage = new HashMap<>();
                long currentTime = System.currentTimeMillis();
                long startTime = currentTime-23*3600000L;
                collector.loadUsage(startTime, currentTime);
                collector.flushUsage(startTime, currentTime);

                if(collector.dbProvider == null) {
                    collector.dbProvider = new BatteryDBProvider(collector);
                }
                collector.dbProvider.truncateBatteryUsgRecord();
                if(collector.dbProvider != null) {
                    collector.dbProvider.closeDBHelper();
                    collector.dbProvider = null;
                }
            }
            return true;
        }
    }
}
