package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.vallelia.taskmaster.R;

final class AddTimeAnimationListener implements Animation.AnimationListener {
	private BatteryStatusFragment fragment;

	AddTimeAnimationListener(BatteryStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		TextView addTimeMinusTextView;
		// getView() is null once the view is destroyed. The failure is reported and the text
		// update is skipped.
		try {
			addTimeMinusTextView = (TextView) fragment.getView().findViewById(
					R.id.add_battery_left_time_minutes);
		} catch (Exception e) {
			AnalyticsHelper.onEvent(fragment.activity,
					"nullpointerexception in onAnimation start");

			return;
		}

		try {
			addTimeMinusTextView.setText("+" + fragment.addedMinutes);
			addTimeMinusTextView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			AnalyticsHelper.onEvent(fragment.activity,
					"nullpointerexception in addTimeMinusTextView set");
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Adds whole minutes as seconds, so 5 minutes adds 300 s, then redraws the time at once
		// instead of waiting for the next tick. A destroyed view has no label left to hide.
		BatteryStatusFragment.batteryLeftSeconds += fragment.addedMinutes * 60;
		View view = fragment.getView();
		if (view != null) {
			view.findViewById(R.id.add_battery_left_time_minutes)
					.setVisibility(View.INVISIBLE);
		}
		fragment.updateTimeText(BatteryStatusFragment.batteryLeftSeconds);
	}
}
