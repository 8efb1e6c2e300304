// Stand-in for the Umeng social SDK's platform enum.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, TWITTER, FACEBOOK, GOOGLEPLUS;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
