package app.ui;

/**
 * Plain name and package name holder; both are null after the no-arg constructor.
 */
public class NamedPair {
	public String name;
	public String packageName;

	public NamedPair() {

	}

	public NamedPair(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

}
