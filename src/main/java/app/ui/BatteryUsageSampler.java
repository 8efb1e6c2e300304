/*
 * Builds one sampling pass: callers set usageRecords, snapshotTime and whiteList, then
 * sampleRunningProcesses adds CPU ticks and resident memory of every running process to the record
 * of its first package, and updateTrafficStats fills that package uid's network bytes. The uids
 * map is filled alongside new records and read by updateTrafficStats.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.TrafficStats;

import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;

/**
 * One battery sample: a BatteryUsageRecord per running package (CPU time and memory of its
 * processes, then the network bytes of its uid).
 */
public class BatteryUsageSampler extends ContextWrapper {
    /** Packages never sampled (the invisible list), loaded once by BatteryReceiver. */
    public static List<String> whiteList;
    public Context context;
    public long snapshotTime;
    public HashMap<String, BatteryUsageRecord> usageRecords;
    private final HashMap<String, Integer> uids = new HashMap<>();

    public BatteryUsageSampler(Context context) {
        super(context);
        this.context = context;
    }

    public void sampleRunningProcesses() {
        for (ActivityManager.RunningAppProcessInfo process : new AppManager(this).getRunningProcesses()) {
            // Only the first package of each process is used, so several processes of one package
            // add into a single record.
            String pkg = process.pkgList[0];
            if (whiteList.contains(pkg)) {
                continue;
            }
            BatteryUsageRecord record = usageRecords.get(pkg);
            if (record == null) {
                record = new BatteryUsageRecord();
                record.pkg = pkg;
                record.cpuTime = 0L;
                record.memUsg = 0;
                record.wakelockCount = 0;
                record.senors = 0;
                record.timestamp = snapshotTime;
                usageRecords.put(pkg, record);
                uids.put(pkg, process.uid);
            }
            record.cpuTime += readCpuTime(process.pid);
            record.memUsg += readResidentKb(process.pid);
        }
    }

    /** utime + stime (clock ticks) from /proc/<pid>/stat; 0 when unreadable. */
    private static long readCpuTime(int pid) {
        try (RandomAccessFile file = new RandomAccessFile("/proc/" + pid + "/stat", "r")) {
            String line = file.readLine();
            // Cutting after the last ')' skips a process name that may hold spaces; index 0 is
            // then the state field, so 11 and 12 are the 14th and 15th fields, utime and stime.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Resident memory in KB from /proc/<pid>/statm (4 KB pages); 0 when unreadable. */
    private static int readResidentKb(int pid) {
        try (RandomAccessFile file = new RandomAccessFile("/proc/" + pid + "/statm", "r")) {
            // The second field is resident pages; 2500 pages give 10000 KB.
            return Integer.parseInt(file.readLine().split(" ")[1]) * 4;
        } catch (Exception e) {
            return 0;
        }
    }

    public void updateTrafficStats() {
        for (BatteryUsageRecord record : usageRecords.values()) {
            int uid = uids.get(record.pkg);
            // Counts are totals of the uid since boot; a negative value, returned when
            // unsupported, becomes 0.
            record.netSend = Math.max(TrafficStats.getUidTxBytes(uid), 0);
            record.netRcv = Math.max(TrafficStats.getUidRxBytes(uid), 0);
        }
    }
}
