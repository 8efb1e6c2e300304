// Stand-in for the Umeng analytics SDK's online-config callback (com.umeng.analytics.onlineconfig.c).
package com.umeng.analytics.onlineconfig;

public interface c {
    /** A report policy (and its interval) sent by the online-config server. */
    void a(int policy, long interval);
}
