/*
 * Final button of the setup screen: it opens MainActivity and finishes the setup activity. It
 * calls TaskSettings.createShortcut only if the check box is ticked at the moment of the click.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import cn.vallelia.taskmaster.activities.MainActivity;

final class ShortcutSetupClickListener implements android.view.View.OnClickListener {

	ShortcutSetupClickListener(GuideSettingsActivity activity, CheckBox checkBox) {
		this.activity = activity;
		checkbox = checkBox;
	}

	@Override
	public final void onClick(View v) {
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
		if (checkbox.isChecked())
			new TaskSettings(activity).createShortcut();
	}

	private final CheckBox checkbox;
	private GuideSettingsActivity activity;
}
