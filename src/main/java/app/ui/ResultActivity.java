/*
 * Result screen: on the first resume a progress ring starts filling after 1.5 s and the center
 * image flips edge-on after 2.1 s, after which FirstAnimationListener and SecondAnimationListener
 * bring in a second image and the result text. The first window focus change may show a like
 * popup, limited through private preferences to once per seven days. The share area sets the
 * social service's platforms by locale and opens a share popup; activity results go to SSO
 * handlers and the Facebook helper. The back area and the done button both return to MainActivity.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.activities.MainActivity;

import com.facebook.UiLifecycleHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.facebook.controller.UMFacebookHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Locale;

public class ResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One social service instance; each share tap rewrites its config, and onActivityResult asks
     * that config for SSO handlers.
     */
    private UMSocialService shareService = UMServiceFactory.getUMSocialService("cn.vallelia.taskmaster");
    /**
     * Set true at the end of the first window focus change on every path, so the like check runs
     * once per instance and later resumes skip the intro animation.
     */
    private boolean hasShownPrompt = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Static, so each onCreate replaces the shared helper and the other lifecycle methods use
     * whichever one was made last.
     */
    public static UiLifecycleHelper facebookHelper;
    private ViewGroup shareLayout;
    /**
     * Package-visible so SecondAnimationListener can show it once the result is revealed.
     */
    ViewGroup goBackLayout;

    private String countryCode;
    /**
     * Whole minutes read from the launching intent in onResume and shown by
     * SecondAnimationListener; 0 until read and unchanged if reading fails.
     */
    int batteryLeftMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        this.shareLayout = (ViewGroup) findViewById(R.id.share_layout);
        this.shareLayout.setOnClickListener(this);
        this.goBackLayout = (ViewGroup) findViewById(R.id.result_go_back);
        this.goBackLayout.setOnClickListener(this);

        // Must exist before onResume and onActivityResult, which call it without a null check.
        facebookHelper = new UiLifecycleHelper(this, null);
        facebookHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!this.hasShownPrompt) {
            final Handler handler = new Handler();
            handler.postDelayed(new ProgressRunnable(this, handler), 1500);

            final ImageView img = (ImageView) findViewById(R.id.center_image_1);
            // The x pivot is half the width divided by 1.414, roughly the square root of two: a
            // 200 px image gives 100 / 1.414 = 70.7, truncated to 70. The y pivot is half the
            // height, and both are offset by the view's left and top.
            final int centerXOffset = (int) ((img.getWidth() / 2) / 1.414f);
            final int centerYOffset = img.getHeight() / 2;
            // Turns the first image from 0 to 90 degrees so it ends edge-on, where
            // FirstAnimationListener takes over.
            final FlipAnimation flip =
                    new FlipAnimation(0, 90, img.getLeft() + centerXOffset, img.getTop() + centerYOffset);
            flip.setDuration(300);
            flip.setFillAfter(true);
            flip.setAnimationListener(new FirstAnimationListener(this));

            img.setAnimation(flip);
            // 2100 ms: the 1500 ms ring delay plus 600 ms.
            flip.setStartOffset(1500 + 600);
            flip.start();
        }

        try {
            // The double is truncated toward zero, so 12.9 becomes 12; if the extras are missing
            // or reading throws, the catch leaves the earlier value.
            this.batteryLeftMinutes =
                    (int) this.getIntent().getExtras().getDouble("cn.vallelia.taskmaster.battery-left-inc-minutes");
        } catch (Exception e) {
            String msg = e.getMessage();
        }

        facebookHelper.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // have_like set true stops the prompt for good; like_interval holds the last prompt or
        // first-visit time in milliseconds.
        this.prefs = current.getSharedPreferences("cn.vallelia.taskmaster.config.like", Context.MODE_PRIVATE);
        if (!this.hasShownPrompt && !this.prefs.getBoolean("have_like", false)) {

            // A stored 0 means no earlier visit: no popup is shown and only the current time is
            // saved below, so the first popup comes at least seven days later.
            if (prefs.getLong("like_interval", 0) != 0) {
                // 7 * 86400000 is seven days in milliseconds, 604,800,000, which fits in an int;
                // inside that window the stored time is kept and the method returns early.
                if ((System.currentTimeMillis() - prefs.getLong("like_interval", 0)) > 7 * 86400000) {
                    final LikePopup likePopup = new LikePopup(this);
                    likePopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } else {
                    this.hasShownPrompt = true;
                    return;
                }
            }
            // Reached on the first visit or after a popup, restarting the seven-day window from
            // now.
            this.prefsEditor = this.prefs.edit();
            this.prefsEditor.putLong("like_interval", System.currentTimeMillis());
            this.prefsEditor.commit();
        }
        this.hasShownPrompt = true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-null handler means this result answers an SSO login, such as the Sina one set up
        // on share.
        final UMSsoHandler ssoHandler = this.shareService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Every result also reaches the Facebook helper, with a new FacebookCallback.
        facebookHelper.onActivityResult(requestCode, resultCode, data, new FacebookCallback(this));
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(final View arg0) {
        final Intent intent;
        switch (arg0.getId()) {
            case R.id.share_layout:
                // 判断国别：如果为中国，则使用微信分享,微博分享
                // 其他地区分享到FB、Twitter和Google+
                this.countryCode = Locale.getDefault().getCountry().toLowerCase();
                // The country is read again on every tap; an empty code, as for a locale without a
                // region, takes the international branch.
                if (this.countryCode.equals("cn")) {
                    // 设置微信
                    this.shareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.SINA);

                    // 设置分享到sina微博SSO
                    this.shareService.getConfig().setSsoHandler(new SinaSsoHandler());
                    this.shareService.getConfig().addFollow(SHARE_MEDIA.SINA, getString(R.string.weibo_id));

                    // 添加微信
                    final String appId = "YOUR_WECHAT_APP_ID";
                    final String appSecret = "YOUR_WECHAT_APP_SECRET";
                    // 添加微信好友
                    final UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
                    wxHandler.addToSocialSDK();
                    // 支持微信朋友圈
                    final UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
                    wxCircleHandler.setToCircle(true);
                    wxCircleHandler.addToSocialSDK();
                } else {
                    // 设置 Twitter, Facebook, Google Plus
                    this.shareService.getConfig().setPlatforms(SHARE_MEDIA.TWITTER, SHARE_MEDIA.FACEBOOK,
                            SHARE_MEDIA.GOOGLEPLUS);

                    this.shareService.getConfig().supportAppPlatform(this.current, SHARE_MEDIA.TWITTER,
                            "cn.jinayu.taskmaster.twitter", true);
                    this.shareService.getConfig().addFollow(SHARE_MEDIA.TWITTER, getString(R.string.twitter_id));

                    this.shareService.getConfig().supportAppPlatform(this.current, SHARE_MEDIA.GOOGLEPLUS,
                            "cn.vallelia.taskmaster.googleplus", true);
                    this.shareService.getConfig().addFollow(SHARE_MEDIA.GOOGLEPLUS, getString(R.string.google_plus_id));

                    new UMFacebookHandler(this, "YOUR_FACEBOOK_APP_ID", UMFacebookHandler.PostType.FEED).addToSocialSDK();
                    this.shareService.getConfig().addFollow(SHARE_MEDIA.FACEBOOK, getString(R.string.facebook_id));
                }

                // Opened only after the platforms and handlers above are set, anchored at the
                // bottom of the window's decor view.
                final SharePopup sharePopup = new SharePopup(this);
                sharePopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.result_go_back:
                // NEW_TASK with CLEAR_TOP clears any activities above an existing MainActivity in
                // its task instead of stacking it on top of this screen.
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Has to follow startActivity and come before finish to replace the default
                // transition for this switch.
                this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Rotates a view about the vertical axis with android.graphics.Camera, between two angles,
     * around a fixed pivot in the view's own coordinates; as an inner class it is created through
     * an activity instance.
     */
    public final class FlipAnimation extends Animation {

        private final float fromDegrees;
        private final float toDegrees;
        private final float pivotX;
        private final float pivotY;
        private Camera camera;
        private final float depth;
        private final boolean fillAfter;

        /**
         * Creates a 3D flip animation between two rotations.
         *
         * @param fromDegrees the start angle of the 3D rotation
         * @param toDegrees the end angle of the 3D rotation
         * @param centerX the x center of the view around which the animation should occur
         * @param centerY the y center of the view around which the animation should occur
         */
        public FlipAnimation(final float fromDegrees, final float toDegrees, final float centerX, final float centerY) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.pivotX = centerX;
            this.pivotY = centerY;
            this.depth = 0;
            this.fillAfter = true;
        }

        @Override
        public final void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // applyTransformation uses this camera, so it depends on initialize having run, which
            // the framework does before the first frame.
            this.camera = new Camera();
        }

        /**
         * The angle moves linearly: from 0 to 90, interpolatedTime 0.5 gives 45 degrees and 1
         * gives 90.
         */
        @Override
        protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
            // Get current rotation position
            final float degrees =
                    this.fromDegrees + (this.toDegrees - this.fromDegrees) * interpolatedTime;
            final float x = this.pivotX;
            final float y = this.pivotY;
            final float z = this.depth;

            // Get the transformation matrix that will be applied
            // to the image view.
            final Matrix matrix = t.getMatrix();

            // Begin transformation
            this.camera.save();

            // Set the camera depth
            this.camera.translate(0, 0, z * interpolatedTime);
            // Rotate the camera along the Y axis
            this.camera.rotateY(degrees);

            // Translate the projected image to the new location
            this.camera.getMatrix(matrix);
            // Restoring right after getMatrix keeps each frame's rotation from adding onto the
            // next.
            this.camera.restore(); // Pop

            // Offset center point
            matrix.preTranslate(-x, -y);
            // With the preTranslate above, the pivot is moved to the origin before the camera
            // matrix and back after it, so the turn is about (x, y) rather than the top-left
            // corner.
            matrix.postTranslate(x, y);
        }
    }

    /**
     * Done button handler attached by SecondAnimationListener; returns to MainActivity with the
     * same flags as the back area but without the slide transition.
     */
    final class ResultDoneListener implements View.OnClickListener {

        private ResultActivity activity;

        ResultDoneListener() {
            this.activity = ResultActivity.this;
        }

        @Override
        public final void onClick(final View arg0) {
            final Intent intent = new Intent(this.activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            this.activity.finish();
        }

    }

}
