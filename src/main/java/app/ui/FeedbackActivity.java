/*
 * Feedback screen with a text field and two buttons that share one listener. Only the cancel
 * button has a case, and it clears the text. The back key closes the screen with a slide-out
 * animation.
 */
package app.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.vallelia.taskmaster.R;

public class FeedbackActivity extends BaseTitleActivity {
	private FeedbackEditText contentEdit;
	private BootstrapCheckBox cancelButton;
	private BootstrapCheckBox confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		String title = getString(R.string.title_activity_feedback, "");
		titleText.setText(title);
		contentEdit = (FeedbackEditText) findViewById(R.id.feedback_content);
		cancelButton = (BootstrapCheckBox) findViewById(R.id.feedback_cancel_b);
		confirmButton = (BootstrapCheckBox) findViewById(R.id.feedback_confirm_b);
		cancelButton.setOnClickListener(new ButtonClickListener());
		confirmButton.setOnClickListener(new ButtonClickListener());
	}

	public final class ButtonClickListener implements View.OnClickListener {
		private FeedbackActivity owner = FeedbackActivity.this;

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedback_cancel_b:
				owner.contentEdit.setText("");
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a repeat sequence is handled. It finishes with a
		// left-to-right transition and returns false, so the event is not reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
