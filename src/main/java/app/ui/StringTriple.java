/*
 * Mutable holder of three public strings; all are null after the no-arg constructor.
 */
package app.ui;

public final class StringTriple {
	public String name;
	public String value;
	public String extra;

	public StringTriple() {
	}

	public StringTriple(String name, String value, String extra) {
		this.name = name;
		this.value = value;
		this.extra = extra;
	}

}
