package app.ui;

public interface Typed {
	/**
	 * The field id as a short value.
	 */
	short getFieldId();
}
