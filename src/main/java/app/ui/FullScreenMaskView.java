/*
 * A full-screen overlay shown while a list of apps is worked through. show adds the shared
 * instance to the window manager and registers a receiver for package restart broadcasts. It also
 * starts three loops: a PollTask on MaskHandler every 6 s, a Timer-driven ProgressTimerTask every
 * 100 ms that counts the displayed number up, and a 75 s AutoHideTask. A restart broadcast, or a
 * poll tick while apps remain, sends message 2, which starts the icon animation handled by
 * NextAppAnimationListener. hide stops these and posts HideRunnable, which removes the window a
 * second later, while PollTask removes it by itself once no app remains and the timeout has
 * passed.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vallelia.taskmaster.R;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class FullScreenMaskView extends LinearLayout implements MaskCallback {
    static final String TAG = FullScreenMaskView.class.getSimpleName();
    
    WindowManager windowManager;
    Context context;
    private WindowManager.LayoutParams layoutParams;
    private Point screenSize;
    
    private PackageRestartReceiver receiver;
    static FullScreenMaskView instance;
    TextView timeText;
    TextView appNameText;
    ImageView appIconImage;
    AutoHideTask autoHideTask;
    /**
     * Delay in ms between PollTask runs, also used after each restart broadcast.
     */
    private long pollInterval;
    /**
     * Limit in ms for AutoHideTask and for PollTask's removal check.
     */
    private long timeout;
    PollTask showRunnable;
    private long lastTickTime;
    /**
     * Set by each show and static, so PollTask measures the timeout from the latest show of any
     * view.
     */
    static long lastShownTime;
    /**
     * Created over items by show; PollTask and the receiver test hasNext to decide whether another
     * app remains.
     */
    Iterator<AppEntry> itemIterator;
    private List<AppEntry> items;
    Animation fadeAnimation;
    MaskHandler handler;
    
    private AnimationDrawable satelliteAnim1 = null;
    private AnimationDrawable satelliteAnim2 = null;
    private AnimationDrawable satelliteAnim3 = null;
    private ImageView satelliteImage1 = null;
    private ImageView satelliteImage2 = null;
    private ImageView satelliteImage3 = null;
    /**
     * The number in timeText: progress climbs by progressStep each tick until it reaches
     * progressTarget.
     */
    double progressTarget;
    double progress;
    double progressStep;
    /**
     * Period of ProgressTimerTask in ms, also used to turn the estimated time into a tick count.
     */
    private int tickPeriod;
    private Timer timer;
    private ProgressTimerTask progressTask;
    /**
     * Static flag read by PollTask; while it is true the task stops posting itself again.
     */
    private static boolean stopped = false;
    private Animation rotateAnimation;
    
    /**
     * Toast of the last hide message, static so the next show can cancel it.
     */
    static Toast resultToast;
    
    /**
     * Side of the square mask frame: the larger screen dimension plus 200 pixels, so the square
     * covers the screen in either orientation.
     */
    private int maskSize;
    
    /**
     * Returns the window params, so layout and WindowManager share one object.
     */
    public final ViewGroup.LayoutParams getLayoutParams() {
        return this.createLayoutParams();
    }
    
    /**
     * Sets the default timings (poll 6000 ms, timeout 75000 ms, tick 100 ms), inflates the layout,
     * sizes the frame and posts the timeout fallback.
     */
    @SuppressLint("NewApi")
    public FullScreenMaskView(Context context) {
        super(context);
        this.screenSize = new Point();
        this.windowManager = (WindowManager) this.getContext().getApplicationContext()
            .getSystemService(Context.WINDOW_SERVICE);
        this.autoHideTask = null;
        this.progressTarget = 0.0;
        this.progress = 0.0;
        this.progressStep = 1.0;
        this.tickPeriod = 100;
        this.handler = null;
        
        this.context = context;
        this.pollInterval = 6000;
        this.timeout = 75000;
        this.showRunnable = new PollTask();
        
        LayoutInflater.from(this.context).inflate(R.layout.view_full_screen_mask, this);
        this.windowManager.getDefaultDisplay().getSize(this.screenSize);
        
        this.maskSize = Math.max(screenSize.x, screenSize.y)+200;
        
        // The first view created becomes the shared instance that show adds and hide removes.
        // Later views do not replace it while it is set.
        if (instance == null) {
            instance = this;
        }
        findViewById(R.id.full_screen_mask_frame).setLayoutParams(new LinearLayout.LayoutParams(maskSize, maskSize));
        // Fallback that hides the mask after 75 s even if hide is never called. Each show posts it
        // again, counted from that show.
        if (this.autoHideTask == null) {
            this.autoHideTask = new AutoHideTask();
            this.postDelayed(this.autoHideTask, this.timeout);
        }
        this.timeText = (TextView) this.findViewById(R.id.inc_time_number);
        this.timeText.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "AndroidClock.ttf"));
        // MaskHandler binds to the looper of the thread running this constructor, and its messages
        // touch views, so the view is built on the UI thread.
        this.handler = new MaskHandler(this);
    }

    /**
     * Creates the overlay params once, non-focusable and laid out over the whole screen at the top
     * left; every call then locks the orientation and resizes to the current display.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        if (this.layoutParams == null) {
            this.layoutParams = new WindowManager.LayoutParams();
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            this.layoutParams.format = PixelFormat.RGBA_8888;
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            this.layoutParams.x = 0;
            this.layoutParams.y = 0;
        }

        // From API 18 SCREEN_ORIENTATION_LOCKED keeps whatever orientation is current; earlier
        // versions pin landscape or portrait from the current configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        } else {
            this.layoutParams.screenOrientation = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        
        
        this.windowManager.getDefaultDisplay().getSize(this.screenSize);
        this.layoutParams.width = screenSize.x;
        this.layoutParams.height = screenSize.y;
        return this.layoutParams;
    }

    /**
     * Sets the progress target and step, adds the window and starts all loops; returns true.
     * Example: 5 items give 5 × 6000 = 30000 ms, under the 75000 ms cap, so 300 ticks of 100 ms,
     * and runningApps 12 gives a step of 0.04 per tick.
     */
    public final boolean show(List<AppEntry> items, double runningApps) {
        AnalyticsHelper.onResume(this.context);
        // Any fraction of runningApps is dropped.
        this.progressTarget = (int)runningApps;
        this.progress = 0;
        final long estiTime = Math.min(items.size() * pollInterval, timeout);
        this.progressStep = this.progressTarget / (estiTime / tickPeriod);
        // Adds the shared instance, which is not always this view. Once a hide has removed it,
        // this view becomes the shared instance again.
        if (instance == null) {
            instance = this;
        }
        windowManager.addView(instance, createLayoutParams());
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_RESTARTED");
        filter.addDataScheme("package");
        this.receiver = new PackageRestartReceiver();
        // Registered on each show and unregistered by hide or the timeout path; the package data
        // scheme is needed because these broadcasts carry a package URI.
        this.context.registerReceiver(this.receiver, filter);
        // A toast left by the previous hide is cancelled so it does not sit over the mask.
        if (resultToast != null) {
            resultToast.cancel();
            resultToast = null;
        }
        this.items = items;
        this.itemIterator = this.items.iterator();
        this.appIconImage = (ImageView)this.findViewById(R.id.app_icon_image);
        this.appNameText = (TextView)this.findViewById(R.id.app_name_text);
        
        // Clearing the flag lets PollTask keep posting itself. hide and the timeout path clear
        // showRunnable, so a later show builds a new one.
        stopped = false;
        if (this.showRunnable == null) {
            this.showRunnable = new PollTask();
        }
        // Runs the first poll on the handler's thread as soon as it is free.
        this.handler.post(this.showRunnable);
        lastShownTime = System.currentTimeMillis();
        // The timeout fallback runs 75 s after this show, also after a hide cleared it.
        if (this.autoHideTask == null) {
            this.autoHideTask = new AutoHideTask();
        }
        // Any earlier pending fallback is dropped first, so only one is queued.
        this.removeCallbacks(this.autoHideTask);
        this.postDelayed(this.autoHideTask, this.timeout);
        this.progress = 0;
        // Made anew after hide or the timeout path cancelled them, since a cancelled Timer or
        // TimerTask cannot be scheduled again.
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.progressTask == null) {
            this.progressTask = new ProgressTimerTask(this);
        }
        if(this.timer != null && this.progressTask != null)
        {
            this.timer.schedule(this.progressTask, 0, this.tickPeriod);
        }
        
        // The layout must give these images AnimationDrawable sources, or the casts fail; one
        // rotate animation is shared by all three.
        satelliteImage1 = (ImageView)findViewById(R.id.satellite_image_1);
        satelliteImage2 = (ImageView)findViewById(R.id.satellite_image_2);
        satelliteImage3 = (ImageView)findViewById(R.id.satellite_image_3);
        satelliteAnim1 = (AnimationDrawable)satelliteImage1.getDrawable();
        satelliteAnim1.start();
        satelliteAnim2 = (AnimationDrawable)satelliteImage2.getDrawable();
        satelliteAnim2.start();
        satelliteAnim3 = (AnimationDrawable)satelliteImage3.getDrawable();
        satelliteAnim3.start();
        rotateAnimation =AnimationUtils.loadAnimation(this.context, R.anim.satellite_rotate);
        satelliteImage1.startAnimation(rotateAnimation);
        satelliteImage2.startAnimation(rotateAnimation);
        satelliteImage3.startAnimation(rotateAnimation);

        // The animation MaskHandler starts on message 2.
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fullscreen_icon_scale);
        fadeAnimation.setAnimationListener(new NextAppAnimationListener(this));
        AppEntry info;
        // The first app is shown here directly; an empty list leaves the icon and name as they
        // were.
        if (this.itemIterator.hasNext()) {
            info = this.itemIterator.next();
            this.appIconImage.setImageDrawable(info.icon);
            this.appNameText.setText(String.valueOf(this.getResources()
                .getString(R.string.full_screen_mask_title)) + info.title);
        }
        return true;
    }

    /**
     * Removes the timeout fallback and the receiver, sets stopped so PollTask ends, sends message
     * 2 for one more icon animation, cancels the progress timer and sets progress to the target.
     * The window is removed by HideRunnable 1000 ms later, which also shows message as a toast
     * when it is not null. Always returns true.
     */
    public final boolean hide(String message) {
        AnalyticsHelper.onPause(this.context);
        if (this.autoHideTask != null) {
            this.removeCallbacks(this.autoHideTask);
            this.autoHideTask = null;
        }
        if (this.receiver != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; it is caught and receiver then stays set.
            try {
                this.context.unregisterReceiver(this.receiver);
                this.receiver = null;
            } catch (IllegalArgumentException cause) {
                cause.getMessage();
            }
        }
        
        stopped = true;
        handler.sendEmptyMessage(2);
        this.postDelayed(new HideRunnable(this, message), 1000);
        
        
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if(progressTask != null)
        {
            progressTask.cancel();
            progressTask = null;
        }
        // Sets the counter value to the target at once.
        progress = progressTarget;
        return true;
    }

    /**
     * Calls hide with no message, so no toast follows.
     */
    final class AutoHideTask implements Runnable {
        private FullScreenMaskView owner;

        public final void run() {
            owner.hide(null);
        }

        private AutoHideTask() {
            super();
            owner = FullScreenMaskView.this;
        }

        AutoHideTask(byte arg2) {
            this();
        }
    }

    /**
     * On each restart broadcast it cancels the pending poll, sends message 2 if apps remain and
     * schedules a fresh PollTask 6 s later, so the next poll counts from the latest broadcast.
     */
    final class PackageRestartReceiver extends BroadcastReceiver {
        private FullScreenMaskView owner;

        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_RESTARTED")) {
                if (owner.showRunnable != null) {
                    owner.handler.removeCallbacks(owner.showRunnable);
                    owner.showRunnable = null;
                }
                if (owner.itemIterator.hasNext()) {
                    owner.handler.sendEmptyMessage(2);
                }
                owner.showRunnable = owner.new PollTask();
                owner.handler.postDelayed(owner.showRunnable, owner.pollInterval);
            }
        }

        private PackageRestartReceiver() {
            super();
            owner = FullScreenMaskView.this;
        }

        PackageRestartReceiver(byte arg2) {
            this();
        }
    }

    /**
     * Sends message 2 while apps remain. When none remain and more than timeout ms have passed
     * since the latest show, it tears down and removes the window at once with no toast. Otherwise
     * it posts itself again after pollInterval unless stopped is set.
     */
    final class PollTask implements Runnable {
        private FullScreenMaskView owner;
        
        public final void run() {
            if (owner.itemIterator.hasNext()) {
                owner.handler.sendEmptyMessage(2);
            } else {
                owner.lastTickTime = System.currentTimeMillis();
                // Nothing left to show and the timeout has passed: remove the mask
                if (owner.lastTickTime - FullScreenMaskView.lastShownTime > owner.timeout) {
                    FullScreenMaskView mask = owner;

                    if (mask.autoHideTask != null) {
                        mask.removeCallbacks(mask.autoHideTask);
                        mask.autoHideTask = null;
                    }
                    mask.removeCallbacks(mask.showRunnable);
                    mask.showRunnable = null;
                    // As in hide, the receiver and the progress timer are released.
                    if (mask.receiver != null) {
                        mask.context.unregisterReceiver(mask.receiver);
                        mask.receiver = null;
                    }
                    if (mask.timer != null) {
                        mask.timer.cancel();
                        mask.timer = null;
                    }
                    if (mask.progressTask != null) {
                        mask.progressTask.cancel();
                        mask.progressTask = null;
                    }
                    // removeView throws IllegalArgumentException when the instance is not
                    // attached; instance then stays set.
                    try {
                        mask.windowManager.removeView(FullScreenMaskView.instance);
                        FullScreenMaskView.instance = null;
                    } catch (IllegalArgumentException ex) {
                        ex.getMessage();
                    }
                    return;
                }
            }
            if (!stopped) {
                owner.handler.postDelayed(this, owner.pollInterval);
                return;
            }
        }
        
        private PollTask() {
            owner = FullScreenMaskView.this;
        }
        
        PollTask(byte b) {
            this();
        }
    }

    /**
     * Resizes the shared instance to the new display; skipped once a removal has set instance to
     * null.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(instance != null)
        {
            windowManager.updateViewLayout(instance, this.createLayoutParams());
        }
    }
}
