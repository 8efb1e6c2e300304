/*
 * Two steps share the per-package map: loadUsage reads the records of a time range from the
 * battery database and adds each record's CPU time to its package's sum and to totalUsage, then
 * flushUsage writes one cache row per package.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;

import cn.vallelia.taskmaster.batteryusgdao.BatteryDBProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums the battery usage (CPU time) of the sampled records per package, and writes the sums into
 * the usage cache.
 */
public class BatteryUsageCollector extends ContextWrapper {
    public BatteryDBProvider dbProvider;
    public HashMap<String, Long> usageByPackage = new HashMap<>();
    public long totalUsage;

    public BatteryUsageCollector(Context context) {
        super(context);
    }

    /** Adds the records between from and to. */
    public void loadUsage(long from, long to) {
        // The provider is created here on first use, so flushUsage needs a prior loadUsage.
        if (dbProvider == null) {
            dbProvider = new BatteryDBProvider(this);
        }
        List<BatteryUsageRecord> records = dbProvider.getBatteryUsgRecordByTime(from, to);
        if (records == null) {
            return;
        }
        for (BatteryUsageRecord record : records) {
            // A null CPU time counts as 0: records A:10, A:null, B:5 give A=10, B=5 and a total of
            // 15.
            long usage = record.cpuTime == null ? 0 : record.cpuTime;
            Long sum = usageByPackage.get(record.pkg);
            // Sums are never reset, so a second call adds on top of the first.
            usageByPackage.put(record.pkg, sum == null ? usage : sum + usage);
            totalUsage += usage;
        }
    }

    /** Replaces the cache with one row per package for from..to. */
    public void flushUsage(long from, long to) {
        List<BatteryUsageCache> caches = new ArrayList<>();
        for (Map.Entry<String, Long> usage : usageByPackage.entrySet()) {
            BatteryUsageCache cache = new BatteryUsageCache();
            cache.pkg = usage.getKey();
            cache.cpuTime = usage.getValue();
            cache.fromTimestamp = from;
            cache.endTimestamp = to;
            caches.add(cache);
        }
        dbProvider.updateBatteryUsgCache(caches);
    }
}
