// Stand-in for the Umeng social SDK's SocializeConfig: platform settings are accepted and not used.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public void setPlatforms(SHARE_MEDIA... platforms) {
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void addFollow(SHARE_MEDIA media, String uid) {
    }

    public void supportAppPlatform(Context context, SHARE_MEDIA media, String descriptor, boolean show) {
    }

    /** No sign-in runs, so no request code has a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
