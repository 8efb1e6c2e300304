package app.ui;

/**
 * Record of counts over a time span; boxed fields stay null unless the full constructor supplies
 * them.
 */
public class TimedStats {
	public Long timestamp;

	public Integer type;
	public Integer count;
	public Integer level;

	public Long startTime;
	public Long endTime;
	public Long duration;

	public TimedStats() {

	}

	public TimedStats(
						Long timestamp, Integer type, Integer count,
						Integer level, Long startTime, Long endTime,
						Long duration) {
		this.timestamp = timestamp;
		this.type = type;
		this.count = count;
		this.level = level;
		this.startTime = startTime;
		this.endTime = endTime;
		this.duration = duration;
	}

}
