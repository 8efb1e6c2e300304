/*
 * Plain holder with one constructor, so both values must be passed, even as null.
 */
package app.ui;

/**
 * Row of table boot_record: its id and the boot's timestamp; boxed, so unset ones are null.
 */
public class BootRecord {
	public Long id;
	public Long timestamp;

	public BootRecord(Long id, Long timestamp) {
		this.id = id;
		this.timestamp = timestamp;
	}

}
