/*
 * Share popup whose targets depend on the default locale's country. For "cn" the WeChat, WeChat
 * Moments and Sina buttons get click handling; for any other country, Facebook, Twitter and
 * Google+ do. The constructor computes hours and watts from a saved total, formats the share text,
 * and registers per-platform content on one Umeng service. onClick posts through that service for
 * Umeng-backed targets with a ShareListener that closes the popup. For Facebook it uses the share
 * dialog when it can be presented, and for Google+ it sends a plain-text intent, showing a toast
 * when the app is missing.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.vallelia.taskmaster.R;

import com.facebook.widget.FacebookDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TwitterShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Locale;

/**
 * Popup offering the share targets for the current country.
 */
public final class SharePopup extends PopupWindow implements
		View.OnClickListener {

	private ResultActivity activity;
	/**
	 * Keyed by a fixed descriptor string; the content set on it in the constructor is what
	 * postShare later sends.
	 */
	private UMSocialService shareService = UMServiceFactory
			.getUMSocialService("com.example.taskmaster");
	private String shareText;
	private UMImage shareImage;
	private Code status = Code.NONE;
	private String country;

	enum Code {
		NONE, POST_STATUS_UPDATE
	}

	public SharePopup(ResultActivity activity) {
		super(activity);

		this.activity = activity;

		LayoutInflater inflater = LayoutInflater.from(activity);
		@SuppressLint("InflateParams")
		View layout = inflater.inflate(R.layout.custom_share_board, null);

		// Lower-cased so that "CN" from the locale matches "cn" below.
		country = Locale.getDefault().getCountry().toLowerCase();
		// If a listed button is missing from the layout, the resulting exception is logged and the
		// later buttons in that branch get no listener, but the popup is still built.
		try {
			if (country.equals("cn")) {
				layout.findViewById(R.id.wechat).setOnClickListener(this);
				layout.findViewById(R.id.wechat_circle).setOnClickListener(this);
				layout.findViewById(R.id.sina).setOnClickListener(this);
			} else {
				layout.findViewById(R.id.facebook).setOnClickListener(this);
				layout.findViewById(R.id.twitter).setOnClickListener(this);
				layout.findViewById(R.id.google_plus).setOnClickListener(this);	
			}
		} catch (Exception e) {
			Log.e("CustomShareBoard", e.getMessage());
		}

		this.setContentView(layout);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);

		// set share content
		shareImage = new UMImage(this.activity, R.drawable.share_logo);

		// Read in multi-process mode, then converted to hours truncated to hundredths by long
		// division: 150 gives 15000 / 60 = 250, then 2.5.
		float hour = this.activity.getSharedPreferences(
				"power_svae_record", Context.MODE_MULTI_PROCESS).getLong(
				"total_increase_time", 0) * 100 / 60 / 100f;
		// Truncated to thousandths: 2.5 hours gives 2500 / 48 = 52.08, cut to 52, then 0.052.
		float watts = ((long) ((hour * 1000) / 48)) / 1000f;
		
		if (country.equals("cn")) {
			// The "cn" text takes both hour and watts as format arguments; the other text takes
			// only hour.
			shareText = this.activity.getString(R.string.share_content_cn,
					hour, watts);

			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(shareText);
			weixinContent.setTitle(this.activity.getString(R.string.app_name));
			weixinContent.setTargetUrl(this.activity
					.getString(R.string.company_site));
			weixinContent.setShareMedia(shareImage);
			// Each platform-specific content object is set on the same service, one for each
			// target, so each postShare below sends the matching content.
			shareService.setShareMedia(weixinContent);

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(shareText);
			circleMedia.setTitle(this.activity.getString(R.string.app_name));
			circleMedia.setShareMedia(shareImage);
			circleMedia.setTargetUrl(this.activity
					.getString(R.string.company_site));
			shareService.setShareMedia(circleMedia);

			SinaShareContent sinaContent = new SinaShareContent();
			sinaContent.setShareContent(shareText);
			sinaContent.setShareImage(shareImage);
			sinaContent.setTargetUrl(this.activity
					.getString(R.string.company_site));
			shareService.setShareMedia(sinaContent);

		} else {
			// Only Twitter content is registered here, because the Facebook and Google+ paths do
			// not post through the service.
			shareText = this.activity.getString(R.string.share_content, hour);
			TwitterShareContent twitterContent = new TwitterShareContent();
			twitterContent.setShareContent(shareText);
			twitterContent.setShareMedia(shareImage);
			twitterContent
					.setTargetUrl(this.activity.getString(R.string.company_site));
			shareService.setShareMedia(twitterContent);
		}
	}

	@Override
	@SuppressLint({ "InflateParams", "DefaultLocale" })
	public final void onClick(View v) {

		int id = v.getId();
		Intent intent = new Intent();

		switch (id) {

		case R.id.wechat:
			shareService.postShare(activity, SHARE_MEDIA.WEIXIN,
					new ShareListener(this));
			break;

		case R.id.wechat_circle:
			shareService.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
					new ShareListener(this));
			break;

		case R.id.sina:
			shareService.postShare(activity, SHARE_MEDIA.SINA,
					new ShareListener(this));
			break;

		case R.id.facebook:
			// True only when an installed Facebook app can present the share dialog.
			boolean installed = FacebookDialog.canPresentShareDialog(activity,
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
			if (installed) {
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
						activity)
						.setLink(activity.getString(R.string.company_site))
						.setName(activity.getString(R.string.app_name))
						.setPicture(activity.getString(R.string.web_logo))
						.build();
				// The pending call is tracked by the activity's helper so the dialog result can be
				// delivered later; the popup stays open on this path.
				ResultActivity.facebookHelper.trackPendingDialogCall(shareDialog
						.present());
				// Recorded by hand, because this path does not go through postShare.
				SocializeUtils.sendAnalytic(activity, "com.example.taskmaster",
						shareText, shareImage, SHARE_MEDIA.FACEBOOK.toString());
			} else {
				Toast.makeText(
						activity,
						activity.getString(R.string.have_not_install,
								"facebook"), Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.twitter:
			shareService.postShare(activity, SHARE_MEDIA.TWITTER,
					new ShareListener(this));
			break;

		case R.id.google_plus:

			// setPackage limits the intent to the Google+ app, so resolveActivity returns null
			// when that app is not installed.
			intent.setAction(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, shareText)
					.setPackage("com.google.android.apps.plus");

			final PackageManager packageManager = activity.getPackageManager();
			
			if (intent.resolveActivity(packageManager) != null) {
				activity.startActivity(intent);
				SocializeUtils.sendAnalytic(activity, "com.example.taskmaster",
						shareText, shareImage, SHARE_MEDIA.GOOGLEPLUS.toString());
			} else {
				Toast.makeText(
						activity,
						activity.getString(R.string.have_not_install,
								"Google+"), Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}
}
