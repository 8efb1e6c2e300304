/*
 * Plain row holder for table local_chain_app: the empty constructor leaves every column null and
 * the full one copies all five values as given.
 */
package app.ui;

/**
 * Row of table local_chain_app; all fields are boxed, so unset ones are null, not zero.
 */
public class LocalChainApp {
	public Long id;
	public String packageName;

	public Integer group;
	public Integer sequence;
	public Integer type;

	public LocalChainApp() {

	}

	public LocalChainApp(Long id, String packageName, Integer group,
			Integer sequence, Integer type) {
		this.id = id;
		this.packageName = packageName;
		this.group = group;
		this.sequence = sequence;
		this.type = type;
	}

}
