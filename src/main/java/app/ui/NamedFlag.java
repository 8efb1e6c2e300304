package app.ui;

/**
 * Holder; enabled is a Boolean and stays null unless set.
 */
public class NamedFlag {
	public String name;
	public String key;

	public Boolean enabled;

	public NamedFlag() {

	}

	public NamedFlag(String name, String key, Boolean enabled) {
		this.name = name;
		this.key = key;
		this.enabled = enabled;
	}

}
