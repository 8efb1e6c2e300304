/*
 * Popup window holding a two-button rating prompt for a ResultActivity. A click on either button
 * first records have_like as true in a private preferences file. After that, cancel opens feedback
 * and confirm opens the market link, falling back to a second store link when nothing resolves the
 * first. Both paths dismiss the popup.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.vallelia.taskmaster.R;

/**
 * Popup asking the user to rate the app.
 */
public final class LikePopup extends PopupWindow implements
		View.OnClickListener {

	private ResultActivity activity;

	public LikePopup(ResultActivity activity) {
		super(activity);

		this.activity = activity;

		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without a parent, because the PopupWindow itself sets the width and height
		// below.
		@SuppressLint("InflateParams")
		View layout = inflater.inflate(R.layout.custom_like_board, null);

		layout.findViewById(R.id.like_cancel_button).setOnClickListener(this);
		layout.findViewById(R.id.like_confirm_button).setOnClickListener(this);

		this.setContentView(layout);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(null);
		this.setFocusable(true);
		this.setTouchable(true);
		
	}

	@Override
	public final void onClick(View v) {

		int id = v.getId();

		// write the status to prefernces to avoid re-dislog.
		SharedPreferences pref = activity.getSharedPreferences(
				"cn.vallelia.taskmaster.config.like", Context.MODE_PRIVATE);
		// commit writes synchronously and runs before the switch, so the flag is saved even for an
		// id that matches neither case.
		Editor editor = pref.edit();
		editor.putBoolean("have_like", true);
		editor.commit();

		switch (id) {

		case R.id.like_cancel_button:
			AnalyticsHelper.startFeedback(activity);
			this.dismiss();
			break;

		case R.id.like_confirm_button:

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity
					.getString(R.string.market_link)));
			final PackageManager packageManager = activity.getPackageManager();
			
			// When no installed app handles the first link, the intent is rebuilt with the second
			// store link and resolved again.
			if (intent.resolveActivity(packageManager) == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity
						.getString(R.string.googleplay_link)));
			}

			// If neither link resolves, nothing starts, but the event is still logged and the
			// popup is still dismissed.
			if (intent.resolveActivity(packageManager) != null) {
				activity.startActivity(intent);
			}

			AnalyticsHelper.onEvent(activity, "like_clicked");

			this.dismiss();
			break;
		}
	}

}
