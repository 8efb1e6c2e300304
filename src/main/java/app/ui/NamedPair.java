package app.ui;

/**
 * Plain name and value holder; both are null after the no-arg constructor.
 */
public class NamedPair {
	public String name;
	public String value;

	public NamedPair() {

	}

	public NamedPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
