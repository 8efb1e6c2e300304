package app.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.vallelia.taskmaster.R;

/**
 * 关于界面
 */
public class AboutActivity extends BaseTitleActivity {
    private View copyrightLayout = null;
    private View gpRateButton = null;
    private View twitterButton = null;
    private View weiboButton = null;
    private View facebookButton = null;
    private AboutActivity activity = null;
    private String channel= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String title = getString(R.string.title_activity_about,"");
        titleText.setText(title);
        // Holds this activity so readMetaData and the listener's launch call can reach it through
        // the field.
        activity = this;
        // The channel is read from the "UMENG_CHANNEL" manifest meta-data and decides which links
        // are offered below. A missing channel counts as not "tstore".
        channel= readMetaData(activity, "UMENG_CHANNEL");
        TextView nameView = (TextView) findViewById(R.id.app_name_view);
        nameView.setText(getString(R.string.app_name));
        TextView versionView = (TextView) findViewById(R.id.version_view);
        // The version text comes from RunningRecordService.RunningRecord.getVersionName, not from
        // the layout.
        versionView.setText(RunningRecordService.RunningRecord.getVersionName(this));

        copyrightLayout= findViewById(R.id.copyright_linearlayout);
        // The literal is the receiver of equalsIgnoreCase, so a null channel is compared without a
        // NullPointerException.
        if(!"tstore".equalsIgnoreCase(channel))
            copyrightLayout.setOnClickListener(new LinkClickListener());

        gpRateButton= findViewById(R.id.gp_rate_b);
        // GONE removes the rate button from the layout entirely, so it takes no space on tstore
        // builds.
        if("tstore".equalsIgnoreCase(channel))
            gpRateButton.setVisibility(View.GONE);
        else
            gpRateButton.setOnClickListener(new LinkClickListener());

        // The three social buttons are wired the same way on every channel.
        facebookButton = findViewById(R.id.follow_fb_b);
        facebookButton.setOnClickListener(new LinkClickListener());

        twitterButton = findViewById(R.id.follow_twitter_b);
        twitterButton.setOnClickListener(new LinkClickListener());

        weiboButton=findViewById(R.id.follow_weibo_b);
        weiboButton.setOnClickListener(new LinkClickListener());
    }

    /**
     * Asks PackageManager for this package's ApplicationInfo with GET_META_DATA and returns the
     * string under key. It returns null when there is no meta-data bundle, the key is absent or
     * not a string, or the package lookup fails.
     */
    private static String readMetaData(AboutActivity context, String key) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            if (appInfo.metaData != null) {
                return appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }

        return null;
    }

    /**
     * The instance initializer captures the enclosing activity, so each new listener is bound to
     * the activity that created it.
     */
    public final class LinkClickListener implements View.OnClickListener {
        private AboutActivity activity;

        {
            activity = AboutActivity.this;
        }

        @Override
        public final void onClick(View v) {
            Intent i = null;
            // A view id that matches no case leaves i null, and nothing is started.
            switch (v.getId()){
                case R.id.copyright_linearlayout:
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.company_site)));
                    break;
                case R.id.gp_rate_b:
                    i= new Intent(Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.market_link)));
                    // The market link is tried first; on a device where no app resolves it, the
                    // Google Play web link is used instead.
                    if(i.resolveActivity(activity.getPackageManager()) == null) {
                        i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(activity.getString(R.string.googleplay_link)));
                    }
                    break;
                case R.id.follow_fb_b:
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.facebook_link)));
                    break;
                case R.id.follow_twitter_b:
                    i= new Intent(Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.twitter_link)));
                    break;
                case R.id.follow_weibo_b:
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.weibo_link)));
                    break;
            }
            if (i != null) {
                // Checking resolveActivity first avoids ActivityNotFoundException: when nothing
                // can handle the URI, the tap is silently ignored.
                if (i.resolveActivity(activity.getPackageManager()) != null)
                    activity.activity.startActivity(i);
            }
        }
    }
}
