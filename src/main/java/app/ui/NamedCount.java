package app.ui;

/**
 * Holder; count is boxed and stays null unless set.
 */
public class NamedCount {
	public String name;
	public String key;

	public Integer count;

	public NamedCount() {

	}

	public NamedCount(String name, String key, Integer count) {
		this.name = name;
		this.key = key;
		this.count = count;
	}

}
