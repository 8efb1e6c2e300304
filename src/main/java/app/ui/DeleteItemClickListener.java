package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

final class DeleteItemClickListener implements DialogInterface.OnClickListener {
	private ProcessListFragment owner;
	private final int position;

	DeleteItemClickListener(ProcessListFragment owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	/**
	 * Kills only the entry at the position captured when the dialog was built. That position must
	 * still index appList when the dialog is clicked. The two lists stay index-aligned.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ArrayList<String> killingLabels = new ArrayList<String>();
		ArrayList<AppEntry> killingEntries = new ArrayList<AppEntry>();

		killingLabels.add(owner.appList.get(position).packageName);
		killingEntries.add(owner.appList.get(position));

		owner.killApps(killingLabels, killingEntries);

		// 关闭对话框
		dialog.dismiss();
	}
}
