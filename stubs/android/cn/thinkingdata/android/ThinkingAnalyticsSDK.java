// Stand-in for the ThinkingData analytics SDK, which would send events to an outside server: it logs what it receives.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class ThinkingAnalyticsSDK {
    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private static ThinkingAnalyticsSDK instance;

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (instance == null) {
            Log.i("ThinkingAnalytics", "init " + appId);
            instance = new ThinkingAnalyticsSDK();
        }
        return instance;
    }

    public static void calibrateTime(long timestamp) {
        Log.i("ThinkingAnalytics", "calibrateTime " + timestamp);
    }

    public void login(String accountId) {
        Log.i("ThinkingAnalytics", "login " + accountId);
    }

    public void identify(String distinctId) {
        Log.i("ThinkingAnalytics", "identify " + distinctId);
    }

    public void setSuperProperties(JSONObject properties) {
        Log.i("ThinkingAnalytics", "superProperties " + properties);
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        // Asks the tracker only once, to log it. The real SDK calls the tracker for each tracked
        // event and adds its properties to that event.
        Log.i("ThinkingAnalytics", "dynamicSuperProperties " + tracker.getDynamicSuperProperties());
    }

    public void user_set(JSONObject properties) {
        Log.i("ThinkingAnalytics", "user_set " + properties);
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("ThinkingAnalytics", "track " + eventName + " " + properties);
    }
}
