// Stand-in for the Umeng social SDK's sign-in handler base.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
