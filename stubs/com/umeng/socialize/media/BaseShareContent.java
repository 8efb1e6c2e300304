// Stand-in for the Umeng social SDK's share content base: text, title, link and image.
package com.umeng.socialize.media;

public class BaseShareContent {
    public void setShareContent(String text) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String url) {
    }

    public void setShareMedia(UMImage image) {
    }

    public void setShareImage(UMImage image) {
    }
}
