/*
 * Holds one row of the default white list: display name, package name and type bits, all public
 * and set directly or through the three-argument constructor.
 */
package app.ui;

/**
 * Row of table default_white_list, keyed by package name; type holds the app's action bits and is
 * boxed, so it stays null unless set.
 */
public class DefaultWhiteListApp {
	public String name;
	public String packageName;

	public Integer type;

	public DefaultWhiteListApp() {

	}

	public DefaultWhiteListApp(String name, String packageName, Integer type) {
		this.name = name;
		this.packageName = packageName;
		this.type = type;
	}

}
