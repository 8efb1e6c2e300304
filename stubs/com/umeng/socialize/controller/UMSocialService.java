// Stand-in for the Umeng social SDK's share service. Social posting is a sign-in service that is not
// rebuilt: a post completes at once (code 200) without leaving the device.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
    }

    public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(media, 200, new SocializeEntity());
        }
    }
}
