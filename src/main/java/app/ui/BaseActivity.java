/*
 * Base activity that keeps its subclass's simple name in a static tag and a reference to itself in
 * current. It reports resume and pause to AnalyticsHelper and handles the Back key. On
 * MainActivity a first Back press only shows a toast, and a second press within one second sends
 * the user home and ends the process. Any other activity finishes with a slide-out animation.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.activities.MainActivity;

/**
 * 继承的基类Activity
 */
public class BaseActivity extends ActivityBase {
    /**
     * Static, so it is shared by every instance: each onCreate overwrites it, and it holds the
     * name of the most recently created activity.
     */
    protected static String tag = "BaseActivity";
    public BaseActivity current;
    /**
     * Starts at 0, so the first press is compared against time since boot.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName();
        current = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (current instanceof MainActivity) {
                        //判断如果超过1秒，则再次提示
                        if ((SystemClock.elapsedRealtime() - lastBackPressTime) > 1000) {
                            lastBackPressTime = SystemClock.elapsedRealtime();
                            Toast.makeText(current, current.getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            // Bringing the home screen forward before finish and System.exit(0)
                            // means the user lands on the launcher and not on another task screen.
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            home.addCategory(Intent.CATEGORY_HOME);
                            startActivity(home);
                            finish();
                            System.exit(0);
                        }
                    } else {
                        finish();
                        // The exit animation is set right after finish so it applies to this
                        // closing transition.
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        return true;
                    }
                    break;
            }
        }

        // Key-up events and every other key fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Public and not final, so a subclass can return a different main activity class.
     */
    public Class<?> getMainActivityClass(){
        return MainActivity.class;
    }

    /**
     * Activity显示出来后回调此方法<br>
     * Activity created or was awakened from sleep
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with AnalyticsHelper.onPause in onPause, so every resume report has a matching
        // pause.
        AnalyticsHelper.onResume(this);
    }

    /**
     * Activity可见时回调<br>
     * Activity becomes visible
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Activity被挂起时回调此方法 <br>
     * Activity has lost focus but is still visible
     */
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    /**
     * Activity被关闭时回调此方法
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 方向改变的时候回调方法<br>
     * Called by the system when the device configuration changes while your activity is running
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
