// Stand-in for the Umeng analytics SDK, which would send events to an outside server: it logs what it receives.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    public static void preInit(Context context, String channel) {
        Log.i("MobclickAgent", "preInit channel=" + channel);
    }

    public static void init(String channel, boolean agreed) {
        Log.i("MobclickAgent", "init channel=" + channel + " agreed=" + agreed);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "onEvent " + eventId);
    }
}
