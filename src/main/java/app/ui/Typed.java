package app.ui;

public interface Typed {
	/**
	 * Type tag as a short value.
	 */
	short getType();
}
