/*
 * Row holder for orphan_process_app; OrphanAppService builds one per owning package, with id null
 * and the process's uid.
 */
package app.ui;

/**
 * Row of table orphan_process_app: a package, its orphan process and that process's uid; the
 * fields stay null unless set.
 */
public class OrphanProcessApp {
	public Long id;
	public String packageName;

	public String orphan;
	public Integer uid;

	public OrphanProcessApp() {

	}

	public OrphanProcessApp(Long id, String packageName, String orphan,
			Integer uid) {
		this.id = id;
		this.packageName = packageName;
		this.orphan = orphan;
		this.uid = uid;
	}

}
