/*
 * Public mutable fields are read and written directly. The seven-argument constructor takes its
 * values in field order, id through timeStamp, and stores them without checks.
 */
package app.ui;

/**
 * Row of table system_info: usage readings and CPU times at one moment; boxed fields stay null
 * unless the full constructor supplies them.
 */
public class SystemInfo {
	public Long id;

	public Integer cpuUsage;
	public Integer memUsage;
	public Integer batteryUsage;

	public Long totalCpuTime;
	public Long idleCpuTime;
	public Long timeStamp;

	public SystemInfo() {

	}

	public SystemInfo(
						Long id, Integer cpuUsage, Integer memUsage,
						Integer batteryUsage, Long totalCpuTime, Long idleCpuTime,
						Long timeStamp) {
		this.id = id;
		this.cpuUsage = cpuUsage;
		this.memUsage = memUsage;
		this.batteryUsage = batteryUsage;
		this.totalCpuTime = totalCpuTime;
		this.idleCpuTime = idleCpuTime;
		this.timeStamp = timeStamp;
	}

}
