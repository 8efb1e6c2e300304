/*
 * Last stage of the result screen's intro: once the second image has turned in, it wires the done
 * button, fills the result text with the activity's battery minutes and a stored total, then shows
 * the text block, button and back area and slides the button and text up into place.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallelia.taskmaster.R;

final class SecondAnimationListener implements Animation.AnimationListener {

    private FirstAnimationListener animationParent;

    SecondAnimationListener(final FirstAnimationListener parent) {
        this.animationParent = parent;
    }

    @Override
    public final void onAnimationStart(final Animation arg0) {
    }

    @Override
    public final void onAnimationRepeat(final Animation arg0) {
    }

    @Override
    public final void onAnimationEnd(final Animation arg0) {
        final ResultActivity activity = this.animationParent.activity;
        final Button doneButton = (Button) activity.findViewById(R.id.result_button_done);
        doneButton.setOnClickListener(activity.new ResultDoneListener());
        final LinearLayout resultBg = (LinearLayout) activity.findViewById(R.id.result_text_layout);
        final TextView resultText = (TextView) activity.findViewById(R.id.result_text);
        // The total fills one string resource and goes on the line after the minutes line.
        String header =
                activity.getString(R.string.clean_result_total_hours, getTotalTime());
        resultText.setText(activity.getString(R.string.clean_result_minutes,
                activity.batteryLeftMinutes)
                + "\n" + header);

        doneButton.setVisibility(View.VISIBLE);
        resultBg.setVisibility(View.VISIBLE);
        activity.goBackLayout.setVisibility(View.VISIBLE);

        // One animation is set on both views before it starts, so they move from 50 px below
        // together with the same timing.
        final Animation tran = new TranslateAnimation(0, 0, 50, 0);
        doneButton.setAnimation(tran);
        resultBg.setAnimation(tran);
        tran.setDuration(200);
        tran.setFillAfter(true);
        tran.start();
    }

    private float getTotalTime() {
        // Get the preferences: totalTime
        Context con = this.animationParent.activity.current.getApplicationContext();
        // MODE_MULTI_PROCESS reloads values written by another process; a missing key yields 0.
        SharedPreferences prefs = con.getSharedPreferences("power_svae_record", Context.MODE_MULTI_PROCESS);
        // The integer math truncates before the float division: 90 gives 9000 / 60 = 150, then
        // 1.5, and 100 gives 10000 / 60 = 166, then 1.66.
        long totalTime = prefs.getLong("total_increase_time", 0);
        // Keep two decimal.
        return (float) (totalTime * 100 / 60) / 100;
    }
}
