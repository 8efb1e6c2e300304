/*
 * Starts the stop of the running apps after an optional rocket animation, then closes itself.
 * onCreate reads the stop_running extra and loads the preferences so that TaskSettings.showPreAnim
 * is current. If the animation is on, it lays out the rocket and starts the shake, whose listener
 * is handed the drop and fly-off animations. Two runnables are then posted with the same delay:
 * first KillAppRunnable, which gets this activity, then finish.
 */
package cn.vallelia.taskmaster.activities;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import app.ui.KillAppRunnable;
import app.ui.RocketAnimationListener;
import app.ui.TaskSettings;
import cn.vallelia.taskmaster.R;

/**
 * Opened by the home-screen shortcut and the float button: plays the rocket (unless the pre-kill
 * animation is turned off in the settings), then has LockService stop the running apps.
 */
public class KillAppActivity extends Activity {
    /**
     * From the launching intent's stop_running extra; false when the extra is absent.
     */
    private boolean stopRequested;
    private final Handler handler = new Handler();

    /**
     * Static reader of the flag, taking the activity that holds it.
     */
    public static boolean isStopRequested(KillAppActivity activity) {
        return activity.stopRequested;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopRequested = getIntent().getBooleanExtra("cn.vallelia.taskmaster.stop_running", false);
        // Loaded before showPreAnim is read just below.
        new TaskSettings(this).loadPreferences();
        long delay = 0;
        if (TaskSettings.showPreAnim.get()) {
            setContentView(R.layout.activity_killapp);
            ImageView bottom = (ImageView) findViewById(R.id.image_rocket_body);
            ImageView top = (ImageView) findViewById(R.id.image_rocket_head);
            ((AnimationDrawable) bottom.getDrawable()).start();
            // The rocket shakes on the pad, then the body drops away and the head flies off.
            AnimationSet bottomAnimation = new AnimationSet(true);
            // The body falls 300 px while fading out.
            bottomAnimation.addAnimation(new TranslateAnimation(0, 0, 0, 300));
            bottomAnimation.addAnimation(new AlphaAnimation(1, 0));
            bottomAnimation.setDuration(600);
            bottomAnimation.setFillAfter(true);
            // The head moves 2000 px up, off the screen.
            TranslateAnimation topAnimation = new TranslateAnimation(0, 0, 0, -2000);
            topAnimation.setDuration(600);
            topAnimation.setFillAfter(true);
            // Sways 6 px to each side for 100 ms, repeating 5 times in reverse: 6 passes, 600 ms
            // in all.
            Animation shake = new TranslateAnimation(-6, 6, 0, 0);
            shake.setDuration(100);
            shake.setRepeatCount(5);
            shake.setRepeatMode(Animation.REVERSE);
            shake.setAnimationListener(new RocketAnimationListener(this, bottom, bottomAnimation, top, topAnimation));
            findViewById(R.id.image_rocket).startAnimation(shake);
            // The 600 ms shake plus the 600 ms drop and fly-off make 1200 ms. With the animation
            // off, the delay stays 0 and no layout is set.
            delay = 1200;
        }
        handler.postDelayed(new KillAppRunnable(this), delay);
        // Posted after the stop runnable with the same delay, so on this handler's looper it runs
        // after that runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }
}
