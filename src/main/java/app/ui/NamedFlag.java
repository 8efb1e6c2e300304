package app.ui;

/**
 * Row of table custom_white_list: the user's choice per package; whiteListed is a Boolean and
 * stays null unless set.
 */
public class NamedFlag {
	public String name;
	public String packageName;

	public Boolean whiteListed;

	public NamedFlag() {

	}

	public NamedFlag(String name, String packageName, Boolean whiteListed) {
		this.name = name;
		this.packageName = packageName;
		this.whiteListed = whiteListed;
	}

}
