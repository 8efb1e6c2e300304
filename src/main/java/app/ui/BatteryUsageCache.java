/*
 * Row holder for the cached per-package usage; the full constructor mirrors every column, while
 * the no-arg one leaves all fields null for code that fills only some, as BatteryUsageCollector
 * does with pkg, cpuTime and the two timestamps.
 */
package app.ui;

/**
 * Usage of a package summed over a span (table battery_usg_cache).
 */
public class BatteryUsageCache {
	public Long id;
	public String pkg;
	public Integer wakelockCount;
	public Integer memUsg;
	public Long netSend;
	public Long netRcv;
	public Long cpuTime;
	public Integer senors;
	public Long fromTimestamp;
	public Long endTimestamp;

	public BatteryUsageCache() {

	}

	public BatteryUsageCache(Long id, String pkg, Integer wakelockCount, Integer memUsg, Long netSend,
			Long netRcv, Long cpuTime, Integer senors, Long fromTimestamp, Long endTimestamp) {
		this.id = id;
		this.pkg = pkg;
		this.wakelockCount = wakelockCount;
		this.memUsg = memUsg;
		this.netSend = netSend;
		this.netRcv = netRcv;
		this.cpuTime = cpuTime;
		this.senors = senors;
		this.fromTimestamp = fromTimestamp;
		this.endTimestamp = endTimestamp;
	}

}
