/*
 * Shows a full-screen mask as the custom view of a Toast while a list of app entries is displayed
 * one by one. show() resets the progress figures, posts the ShowRunnable tick chain, reposts the
 * 75 s AutoHideRunnable and schedules a fresh Timer task every 100 ms. hide() stops the Timer,
 * raises the static isHiding flag so the tick chain ends, and posts a HideToastRunnable carrying
 * the message 1 s later. The tick chain and the auto-hide each end the mask on their own if hide()
 * is never called. Per-view state lives in instance fields that show() and hide() rebuild or
 * clear, while isHiding, lastShowTime, resultToast and instance are shared by all instances.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import cn.vallelia.taskmaster.R;

/**
 * A full-screen toast whose view is this layout. show() cycles through the items' icons and names
 * while a Timer counts the percent figure up to the given total. hide() tears both down.
 */
public class FullScreenToastMaskView extends LinearLayout implements MaskCallback
{
    /**
     * Set by show() before it posts the first tick, so the tick chain always reads the iterator of
     * the latest list.
     */
    private Iterator<AppEntry> itemIterator;
    private List<AppEntry> pendingItems;

    /**
     * Calls hide(null) on the enclosing view; the constructor and each show() post it with a delay
     * of timeoutMillis.
     */
    final class AutoHideRunnable implements Runnable
    {
        private FullScreenToastMaskView owner = null;

        private AutoHideRunnable()
        {
            this.owner = FullScreenToastMaskView.this;
        }

        AutoHideRunnable(byte b)
        {
            this();
        }

        @Override
        public final void run()
        {
            this.owner.hide(null);
        }
    }
    
    /**
     * Runs every 1800 ms on the view's queue. Each tick re-shows the toast and displays the next
     * item. After the items run out it keeps ticking until more than timeoutMillis has passed
     * since the last show(). It then cancels the toast, the progress Timer and the pending
     * callbacks itself and stops without reposting.
     */
    final class ShowRunnable implements Runnable
    {
        private FullScreenToastMaskView owner = null;

        private ShowRunnable()
        {
            this.owner = FullScreenToastMaskView.this;
        }

        ShowRunnable(byte b)
        {
            this();
        }

        @Override
        public final void run()
        {
            // Re-showing on every tick keeps the LENGTH_LONG toast up for as long as the chain
            // runs.
            this.owner.toast.show();
            if (this.owner.itemIterator.hasNext())
            {
                // Counts items displayed by this view; show() does not reset it.
                this.owner.shownCount++;
                AppEntry item = this.owner.itemIterator.next();
                this.owner.appIconView.setImageDrawable(item.icon);
                // The line is the mask title text followed by the item's title in brackets, e.g.
                // an item titled Clock shows the title text and then [ Clock ].
                this.owner.appNameView.setText(this.owner.getResources().getString(R.string.full_screen_mask_title) + "[ " + item.title + " ]");
            }
            else
            {
                // Written only on ticks after the list is used up; ticks that display an item
                // leave it unchanged.
                this.owner.lastTickTime = System.currentTimeMillis();
                // For a list of up to 42 items and ticks exactly 1.8 s apart, the first tick past
                // 75 s since lastShowTime is the one at about 75.6 s, the 43rd after show().
                if(this.owner.lastTickTime - lastShowTime > this.owner.timeoutMillis)
                {
                    // This path does not set isHiding; only hide() does. It stops the progress
                    // Timer as hide() does.
                    FullScreenToastMaskView owner = this.owner;
                    if(owner.hideTask != null)
                    {
                        owner.removeCallbacks(owner.hideTask);
                        owner.hideTask = null;
                    }
                    if (owner.myTimer != null)
                    {
                        owner.myTimer.cancel();
                        owner.myTimer = null;
                    }
                    if (owner.myTimerTask != null)
                    {
                        owner.myTimerTask.cancel();
                        owner.myTimerTask = null;
                    }
                    owner.toast.cancel();
                    // Removes any tick already queued, so the chain is over once this returns.
                    owner.removeCallbacks(owner.showTask);
                    FullScreenToastMaskView.this.showTask = null;
                    return;
                }
            }
            // isHiding is static, so a hide() on any instance stops every instance's tick from
            // reposting.
            if(!isHiding)
            {
                // The same runnable is reposted, so show()'s removeCallbacks(showTask) finds it as
                // long as showTask still points to it.
                this.owner.postDelayed(this, 1800);
            }
        }
    }
    
    static final String logTag = FullScreenToastMaskView.class.getSimpleName();
    /**
     * Set to true only by hide() and back to false only by show().
     */
    private static boolean isHiding = false;
    private TextView appNameView;
    private ImageView appIconView;
    /**
     * Filled by the constructor with the default display's size in pixels and used only to derive
     * maskSize.
     */
    private Point screenSize = new Point();
    private int shownCount = 0;
    private int maskSize;
    ShowRunnable showTask;
    /**
     * Static: the latest show() of any instance starts the 75 s window checked by the tick.
     */
    private static long lastShowTime;

    AutoHideRunnable hideTask = null;
    Context context;
    double targetProgress = 0;
    double currentProgress = 0;
    /**
     * Stays 1.0 until the first show() replaces it with the per-tick share of the total.
     */
    double progressStep = 1.0;
    /**
     * The Timer period in milliseconds, and the tick length that show() divides the estimated time
     * by.
     */
    private int tickInterval=100;
    private long timeoutMillis;
    TextView percentView;
    private long lastTickTime;    
    ToastMaskHandler progressHandler= null;
 
    Toast toast;
    /**
     * Static, so show() on any instance cancels and clears it.
     */
    static Toast resultToast ;
    private AnimationDrawable satellite_animationDrawable = null;
    private ImageView satelliteView1 = null;
    private ImageView satelliteView2 = null;
    private ImageView satelliteView3 = null;
    private Timer myTimer = null;
    private ToastMaskTimerTask myTimerTask = null;
    private Animation ani;
    
    /**
     * Holds only the first instance ever built; later instances never replace it.
     */
    private static FullScreenToastMaskView instance;

    @SuppressLint("NewApi")
    public FullScreenToastMaskView(Context context)
    {
        super(context);
        this.context = context;
        // Also used as the delay of the auto-hide posted below, which each show() posts again, so
        // it is counted from the latest show().
        timeoutMillis = 75 * 1000;
        this.showTask = new ShowRunnable((byte) 0);
        this.toast = new Toast(this.context);
        // Inflating with this as root adds the layout's views as children of this view, which is
        // why the findViewById calls on this find them.
        LayoutInflater.from(this.context).inflate(R.layout.view_full_screen_mask, this);
        WindowManager wm = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The size is read once here, so maskSize does not follow later display changes.
        wm.getDefaultDisplay().getSize(this.screenSize);
        // This square frame is larger than both screen sides, so it covers the screen in either
        // orientation. For example, 1080x1920 gives 2120x2120.
        this.maskSize = Math.max(this.screenSize.x, this.screenSize.y) + 200;
        if(instance == null)
        {
        	instance = this;
        }
        findViewById(R.id.full_screen_mask_frame).setLayoutParams(new LayoutParams(this.maskSize, this.maskSize));
        this.toast.setDuration(Toast.LENGTH_LONG);
        // Gravity TOP|LEFT with zero offsets pins the square's corner to the screen's top left, so
        // the oversized frame runs past the right and bottom edges.
        this.toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        this.toast.setView(this);
        // hideTask is always null at this point, so every new view schedules hide(null) 75 s after
        // it is built, until show() posts it again.
        if (hideTask == null)
        {
            hideTask = new AutoHideRunnable((byte) 0);
            postDelayed(hideTask, timeoutMillis);
        }
        percentView = (TextView) findViewById(R.id.inc_time_number);
        // createFromAsset throws if the font asset is missing, so the layout and this asset must
        // ship together.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "AndroidClock.ttf");  
        percentView.setTypeface(tf);
        this.progressHandler = new ToastMaskHandler(this);
       
    }

    @Override
    public boolean show(List<AppEntry> itemsList, double totalMilis)
    {
    	// Paired with the onPause call that hide() makes.
    	AnalyticsHelper.onResume(context);
    	// The int cast drops any fraction of the total.
    	targetProgress = (int)totalMilis ;   	
    	currentProgress = 0;
    	// Spreads the total over 1800 ms per item in 100 ms ticks. For example, 5 items and a
    	// total of 9000 give 9000 ms, 90 ticks and a step of 100. An empty list makes the divisor
    	// 0, so the step is infinite, or NaN for a zero total, and the counter settles on the
    	// total within two ticks.
    	int estimateTime = itemsList.size() * 1800;
    	progressStep = targetProgress / (estimateTime / tickInterval); 	  
        
        // Otherwise the result message from the previous hide() could still be on screen over the
        // new mask.
        if (resultToast != null)
        {
            resultToast.cancel();
            resultToast = null;
        }
        // Keeps the new list and restarts iteration at its first item; any items left from an
        // earlier list are dropped.
        this.pendingItems = itemsList;
        this.itemIterator = this.pendingItems.iterator();
        // They must be set before the tick is posted below, since each item tick writes to them.
        this.appIconView = (ImageView) findViewById(R.id.app_icon_image);
        this.appNameView = (TextView) findViewById(R.id.app_name_text);
        // Must be cleared before the first tick runs, or ShowRunnable would not repost itself.
        isHiding = false;
        // Shows the mask at once rather than waiting for the posted tick, which runs only when the
        // view's message queue reaches it.
        this.toast.show();
        // hide() and the tick's timeout path clear showTask, so a later show() builds a new one.
        // A tick still pending is removed, so only one chain runs.
        if (this.showTask == null)
        {
            this.showTask = new ShowRunnable((byte) 0);
        }
        removeCallbacks(this.showTask);
        // post rather than postDelayed, so the first item appears on the queue's next pass and the
        // rest follow 1800 ms apart.
        post(this.showTask);
        lastShowTime = System.currentTimeMillis();
        currentProgress = 0;
        // The auto-hide runs 75 s after this show(), also after a hide() cleared it.
        if (hideTask == null)
        {
            hideTask = new AutoHideRunnable((byte) 0);
        }
        removeCallbacks(hideTask);
        postDelayed(hideTask, timeoutMillis);
        // hide() and the tick's timeout path null the Timer and its task, so each show() after
        // them builds fresh ones. A cancelled Timer or an already scheduled TimerTask cannot be
        // scheduled again, so a task left by an earlier show() is cancelled and replaced.
        if (myTimer == null)
        {
    	    myTimer = new Timer();
       
        }
        if (myTimerTask != null)
        {
            myTimerTask.cancel();
        }
        myTimerTask = new ToastMaskTimerTask(this);
        if (myTimer != null && myTimerTask != null)
        {
            // Starts at once and repeats every tickInterval ms, i.e. every 100 ms, until hide() or
            // the tick's timeout path cancels it.
            myTimer.schedule(myTimerTask, 0, tickInterval);	    
        }
        satelliteView1 = (ImageView) findViewById(R.id.satellite_image_1);
        satelliteView2 = (ImageView) findViewById(R.id.satellite_image_2);
        satelliteView3 = (ImageView) findViewById(R.id.satellite_image_3);
        // The first satellite's drawable must be an AnimationDrawable, or this cast throws.
        satellite_animationDrawable = (AnimationDrawable) satelliteView1.getDrawable();
        satellite_animationDrawable.start();
        // One Animation object drives all three satellites, so they rotate in step.
        ani = AnimationUtils.loadAnimation(context, R.anim.satellite_rotate);     
        satelliteView1.startAnimation(ani); 
        satelliteView2.startAnimation(ani); 
        satelliteView3.startAnimation(ani); 
        // Always returns true; nothing in show() reports failure through the result.
        return true;
    }

    @Override
    public boolean hide(String message)
    {
    	AnalyticsHelper.onPause(context);
    	// Dropping the pending auto-hide means a manual hide() is not followed by a second one at
    	// 75 s; when AutoHideRunnable itself calls hide(), this only clears the field so the next
    	// show() builds a new one.
    	if (hideTask != null)
        {
            removeCallbacks(hideTask);
            hideTask = null;
        }
        // Set before the toast is removed 1000 ms later. A tick falling in that second still runs
        // once but does not repost.
        isHiding = true;
        postDelayed(new HideToastRunnable(this, message), 1000);
        
        if (myTimer != null)
        {
            myTimer.cancel();
            myTimer = null;
        }
        if (myTimerTask != null)
        {
            myTimerTask.cancel();
            myTimerTask = null;
        }
        
        // Leaves the counter at the total once the Timer is stopped.
        currentProgress = targetProgress;
        // Always true, like show().
        return true;
    }
}
