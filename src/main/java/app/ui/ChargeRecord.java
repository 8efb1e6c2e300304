/*
 * Holds one charge as five boxed public fields, so any of them may be null; the constructor stores
 * all five exactly as given, with no checks on order or range.
 */
package app.ui;

/**
 * One charge: its span and the battery levels at both ends (table charge_record).
 */
public class ChargeRecord {
	public Long id;
	public Long fromTimestamp;
	public Long endTimestamp;
	public Integer startLevel;
	public Integer endLevel;

	public ChargeRecord(Long id, Long fromTimestamp, Long endTimestamp, Integer startLevel, Integer endLevel) {
		this.id = id;
		this.fromTimestamp = fromTimestamp;
		this.endTimestamp = endTimestamp;
		this.startLevel = startLevel;
		this.endLevel = endLevel;
	}

}
