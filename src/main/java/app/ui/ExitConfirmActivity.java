/*
 * Confirmation dialog shown before leaving: the first button ends the whole process with
 * System.exit, and the second closes only this dialog.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.vallelia.taskmaster.R;

public class ExitConfirmActivity extends Activity {
	private View okButton;
	private View cancelButton;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		// A window feature has to be requested before content is set, so this call comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_confirm_base);
		okButton = findViewById(R.id.button1);
		cancelButton = findViewById(R.id.button2);
		okButton.setOnClickListener(new ButtonClickListener());
		cancelButton.setOnClickListener(new ButtonClickListener());
	}

	final class ButtonClickListener implements View.OnClickListener {
		private ExitConfirmActivity owner = ExitConfirmActivity.this;

		@Override
		public final void onClick(View v) {
			if (v.getId() == R.id.button1) {
				System.exit(0);
			} else if (v.getId() == R.id.button2) {
				owner.finish();
			} 
		}
	}
}
