package app.ui;

/**
 * Record of one package event; all fields are boxed, so unset ones are null, not zero.
 */
public class TimedEvent {
	public Long timestamp;
	public String packageName;

	public Integer status;
	public Integer count;
	public Integer level;

	public TimedEvent() {

	}

	public TimedEvent(Long timestamp, String packageName, Integer status,
			Integer count, Integer level) {
		this.timestamp = timestamp;
		this.packageName = packageName;
		this.status = status;
		this.count = count;
		this.level = level;
	}

}
