// Stand-in for the Umeng social SDK's TwitterShareContent.
package com.umeng.socialize.media;

public class TwitterShareContent extends BaseShareContent {
}
