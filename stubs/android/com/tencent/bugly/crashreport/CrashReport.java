// Stand-in for the Bugly crash report SDK, which would upload crashes to an outside server: it logs what it receives.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "init " + appId + " debug=" + debug);
    }

    public static void setAppChannel(Context context, String channel) {
        Log.i("CrashReport", "channel " + channel);
    }
}
