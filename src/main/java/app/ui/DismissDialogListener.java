/*
 * Dialog button handler that dismisses the dialog it was clicked in and does nothing else.
 */
package app.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	private ProcessListFragment owner;

	DismissDialogListener(ProcessListFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 关闭对话框
		dialog.dismiss();
	}
}
