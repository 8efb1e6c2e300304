/*
 * A draggable floating button held in a system overlay window by one shared view, which
 * getInstance creates with the service that hosts it. During a drag, onTouchEvent moves the
 * window's layout params with the finger. A release within 3 dp of the press runs the click, which
 * can open KillAppActivity. A longer drag snaps the button to the nearer side edge and saves the
 * side and the vertical ratio to shared preferences. buildLayoutParams creates the params once and
 * restores the saved position, and the static ratios let onConfigurationChanged place the button
 * again at a new screen size.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.activities.KillAppActivity;

import java.util.HashMap;

public final class FloatShortcutView extends LinearLayout implements View.OnClickListener {
    /**
     * getInstance fills this once and returns it afterwards, so later service arguments are
     * ignored while it is set.
     */
    public static FloatShortcutView instance;
    
    /**
     * Position as a fraction of screen width and height, static so it outlives the view;
     * onConfigurationChanged multiplies them by the new screen size.
     */
    private static float savedXRatio;
    private static float savedYRatio;

    public WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Point screenSize;
    
    /**
     * Raw screen point at ACTION_DOWN, compared with the release point to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Touch offset inside the view at ACTION_DOWN; subtracting it from the raw point during a move
     * keeps the finger on the same spot of the button.
     */
    private float downX;
    private float downY;
    private FloatWindowService host;
    /**
     * Cached in pixels by getStatusBarHeight; 0 means not read yet or the lookup failed, so it is
     * tried again on the next call.
     */
    private int statusBarHeight;
    private int iconSize;
    private ImageView floatButton;
    /**
     * Left margin of the button inside this layout; window x may go down to -leftMargin so the
     * button itself can reach the left edge.
     */
    private int leftMargin;
    
    /**
     * Returns the window params rather than plain view params, so the same object serves the
     * layout and the WindowManager.
     */
    public final ViewGroup.LayoutParams getLayoutParams() {
        return this.buildLayoutParams();
    }
    
    /**
     * Private, so views come only from getInstance. Icon size and left margin are read here
     * because buildLayoutParams and onTouchEvent use them for the position bounds; the button
     * rests at 0.6 alpha and is fully opaque only while pressed.
     */
    private FloatShortcutView(FloatWindowService host) {
        super(host);
        this.screenSize = new Point();
        this.windowManager = (WindowManager) this.getContext().getApplicationContext()
            .getSystemService(Context.WINDOW_SERVICE);
        this.host = host;
        LayoutInflater.from(host).inflate(R.layout.view_float_shortcut, this);
        this.findViewById(R.id.float_button).setAlpha(0.6f);
        this.setClickable(true);
        iconSize = getResources().getDimensionPixelSize(R.dimen.float_icon_size);
        floatButton = (ImageView) findViewById(R.id.float_button);
        leftMargin = ((LinearLayout.LayoutParams)floatButton.getLayoutParams()).leftMargin;
    }

    /**
     * Synchronized so two callers cannot both find instance null and build two views.
     */
    public static synchronized FloatShortcutView getInstance(FloatWindowService service) {
        if (instance == null) {
            instance = new FloatShortcutView(service);
        }
        return instance;
    }

    /**
     * Creates the params once as a non-focusable TYPE_PHONE overlay anchored top left and sized to
     * its content, then restores the saved position. Any later call that finds x at 0 reloads the
     * saved side and height from preferences.
     */
    public final WindowManager.LayoutParams buildLayoutParams() {
        if (this.layoutParams == null) {
            this.layoutParams = new WindowManager.LayoutParams();
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            this.layoutParams.format = PixelFormat.RGBA_8888;
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // screenSize must be filled before restorePosition, which scales the saved ratio by
            // it.
            windowManager.getDefaultDisplay().getSize(screenSize);
            this.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            restorePosition();
        }
        if(this.layoutParams.x == 0)
        {
            restorePosition();
        }
        return this.layoutParams;
    }

    protected final void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
    }

    /**
     * Always returns true so the view receives the whole gesture. Example of a move: raw x 500
     * with downX 20 gives x 480, taken only while it lies above -leftMargin and below screenSize.x
     * - iconSize - leftMargin; an axis outside its range simply keeps its old value.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downRawX = event.getRawX();
                this.downRawY = event.getRawY();
                this.downX = event.getX();
                this.downY = event.getY();
                findViewById(R.id.float_button).setAlpha(1);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int mov_x = (int) (event.getRawX() - downX);
                // The status bar height is subtracted from the raw y, and the upper bound keeps
                // the icon above the bottom of the screen.
                int mov_y = (int) (event.getRawY() - downY-getStatusBarHeight());
                if (mov_x > 0 - leftMargin && mov_x < screenSize.x - iconSize-leftMargin) {
                    this.layoutParams.x = mov_x;
                    savedXRatio = (float) this.layoutParams.x / screenSize.x;
                }

                if (mov_y > 0 && mov_y <= screenSize.y - iconSize-getStatusBarHeight()) {
                    this.layoutParams.y = mov_y;
                    savedYRatio = (float) this.layoutParams.y / this.screenSize.y;
                }

                // buildLayoutParams returns the params just changed, unless x reached exactly 0,
                // in which case the saved position is reloaded.
                this.windowManager.updateViewLayout(this, this.buildLayoutParams());
                break;
            }
            case MotionEvent.ACTION_UP: {
                findViewById(R.id.float_button).setAlpha(0.6f);
                float density = this.host.getResources().getDisplayMetrics().density;

                // A release within a few dp of the press point counts as a click
                float dx = this.downRawX - event.getRawX();
                float dy = this.downRawY - event.getRawY();
                // Dividing by density turns pixels into dp; at density 2 a 5-pixel slip is 2.5 dp
                // and counts as a tap, while 6 pixels is 3 dp and counts as a drag.
                if ((Math.abs(dx / density) < 3 && Math.abs(dy / density) < 3)) {
                    this.performClick();
                    AnalyticsHelper.onEvent(host, "click_float");
                    break;
                }

                // The x ratio against display width decides the side below; x 600 on a 1080-wide
                // screen gives about 0.56, so the button goes right.
                savedXRatio = (float) this.layoutParams.x / (float) this.windowManager.getDefaultDisplay().getWidth();
                savedYRatio = (float) this.layoutParams.y / (float) this.windowManager.getDefaultDisplay().getHeight();
                
                int toX = leftMargin;
                SharedPreferences storage = host.getSharedPreferences("cn.vallelia.taskmaster.float_shortcut_config", 0);
                
                // Snap to the nearer screen edge and remember the side
                SharedPreferences.Editor editor = storage.edit();
                // Side 0 means right and 1 means left; restorePosition reads the same key with 0
                // as default, so a first start puts the button on the right.
                if (savedXRatio > 0.5) {
                    this.layoutParams.x = screenSize.x - iconSize - leftMargin;
                    toX = -toX;
                    editor.putInt("float_shortcut_side", 0);
                } else {
                    this.layoutParams.x = -leftMargin;
                    editor.putInt("float_shortcut_side", 1);
                }
                
                editor.putFloat("float_shortcut_y_percent", savedYRatio);
                // commit writes synchronously, so a restorePosition right after sees the new side.
                editor.commit();
                // Recomputed from the snapped x so a later rotation keeps the button at its edge.
                savedXRatio = (float) this.layoutParams.x / (float) this.screenSize.x;
                this.windowManager.updateViewLayout(this, this.buildLayoutParams());
                
                // Nudges the icon by leftMargin toward the screen centre over 100 ms, and the
                // single reverse repeat brings it back.
                Animation animation = new TranslateAnimation(0, toX, 0, 0);
                animation.setDuration(100);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(1);
                findViewById(R.id.float_button).setAnimation(animation);
                animation.start();
                AnalyticsHelper.onEvent(host, "move_float");
            }

        }
        return true;
    }

    /**
     * The tap branch of onTouchEvent calls this, so the click action runs through onClick before
     * the framework's own click handling.
     */
    public final boolean performClick() {
        this.onClick(this);
        return super.performClick();
    }

    /**
     * Starts KillAppActivity only when verifyOrRedirect returns true; FLAG_ACTIVITY_NEW_TASK is
     * required because the context is a service, not an activity.
     */
    public final void onClick(View view) {
        if (RunningRecordService.RunningRecord.verifyOrRedirect(host)) {
            Intent activity = new Intent(this.host, KillAppActivity.class);
            activity.putExtra("cn.vallelia.taskmaster.stop_running", true);
            activity.putExtra("cn.vallelia.taskmater.service-force-stop", true);
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.host.startActivity(activity);
        }
        AnalyticsHelper.onEvent(host, "click_float");
    }

    // Reads the status bar height through the hidden internal dimension resource
    private int getStatusBarHeight()
    {
        // Looks the value up by reflection only while it is 0; on failure the exception message
        // goes to analytics and 0 is returned, so the move bounds are not shifted.
        if(this.statusBarHeight == 0)
        {
            try
            {
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                int statusHeight = (Integer)clazz.getField("status_bar_height").get(object);
                statusBarHeight = getResources().getDimensionPixelSize(statusHeight);
            }
            catch(Exception e)
            {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sysapi", e.getMessage());
                AnalyticsHelper.onEventWithParams(host.getApplicationContext(), "error_dump", params);
            }
        }
        
        return statusBarHeight;
    }
    
    /**
     * Needs layoutParams and screenSize set first. Side 0, the default, puts x at the right edge,
     * any other side at -leftMargin; the y ratio defaults to 0.25, so on a 1920-high screen the
     * button starts at y 480.
     */
    private void restorePosition()
    {
        SharedPreferences storage = host.getSharedPreferences("cn.vallelia.taskmaster.float_shortcut_config", 0);
        int floatSide = storage.getInt("float_shortcut_side", 0);
        
        if(floatSide == 0)
        {
            layoutParams.x = screenSize.x - iconSize - leftMargin;
        }
        else
        {
            layoutParams.x = -leftMargin;
        }
        savedXRatio = layoutParams.x / screenSize.x;
        savedYRatio = storage.getFloat("float_shortcut_y_percent", 0.25f);
        layoutParams.y = (int)(screenSize.y * savedYRatio);
    }
    
    /**
     * Reads the new display size and rescales the stored ratios; a y ratio of 0.25 gives 480 on a
     * 1920-high screen and 270 after turning to a 1080-high one.
     */
    protected final void onConfigurationChanged(Configuration config)
    {
        windowManager.getDefaultDisplay().getSize(screenSize);
        layoutParams.x = (int)(screenSize.x * savedXRatio);
        layoutParams.y = (int)(screenSize.y * savedYRatio);
        windowManager.updateViewLayout(instance, this.buildLayoutParams());
        super.onConfigurationChanged(config);
    }
}
