// Stand-in for the Umeng social SDK's SocializeUtils: share analytics are not sent anywhere.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.media.UMImage;

public class SocializeUtils {
    public static void sendAnalytic(Context context, String descriptor, String text, UMImage image, String platform) {
    }
}
