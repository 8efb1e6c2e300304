package app.ui;

/**
 * Record of a package, a reason and a duration; the fields stay null unless set.
 */
public class TimedReason {
	public Long timestamp;
	public String packageName;

	public String reason;
	public Integer duration;

	public TimedReason() {

	}

	public TimedReason(Long timestamp, String packageName, String reason,
			Integer duration) {
		this.timestamp = timestamp;
		this.packageName = packageName;
		this.reason = reason;
		this.duration = duration;
	}

}
