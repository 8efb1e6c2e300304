// Stand-in for the Umeng feedback SDK's contact screen (only its type is used).
package com.umeng.fb;

import android.app.Activity;

public class ContactActivity extends Activity {
}
