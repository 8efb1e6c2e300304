/*
 * Row holder for one sampled usage record; the no-arg constructor leaves every field null, which
 * is why BatteryUsageSampler sets cpuTime, memUsg, wakelockCount and senors to 0 before adding to
 * them.
 */
package app.ui;

/**
 * One battery-usage sample of a package (table battery_usg_record).
 */
public class BatteryUsageRecord {
	public Long id;
	public String pkg;
	public Integer wakelockCount;
	public Integer memUsg;
	public Long netSend;
	public Long netRcv;
	public Long cpuTime;
	public Integer senors;
	public Long timestamp;

	public BatteryUsageRecord() {

	}

	public BatteryUsageRecord(Long id, String pkg, Integer wakelockCount, Integer memUsg, Long netSend,
			Long netRcv, Long cpuTime, Integer senors, Long timestamp) {
		this.id = id;
		this.pkg = pkg;
		this.wakelockCount = wakelockCount;
		this.memUsg = memUsg;
		this.netSend = netSend;
		this.netRcv = netRcv;
		this.cpuTime = cpuTime;
		this.senors = senors;
		this.timestamp = timestamp;
	}

}
