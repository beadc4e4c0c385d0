/*
 * Sends payment events to two trackers: AppsFlyer through payAfTrack and the SDK server through
 * payTrack. Both read values kept in shared preferences, the currency code and the player's uid,
 * and report empty strings when none is stored.
 */
package com.zalbezo.af;

import android.app.Activity;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.tool.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class LanucherMonitor {
    private static LanucherMonitor instance;

    /**
     * Lazily created single instance; it holds no state.
     */
    public static LanucherMonitor getInstance() {
        if (instance == null) {
            synchronized (LanucherMonitor.class) {
                if (instance == null) {
                    instance = new LanucherMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * An AppsFlyer purchase event for the amount, in the currency the purchase was priced in.
     */
    public void payAfTrack(Activity activity, String amount) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, amount);
        // The currency comes from the stored currency_code, empty if never stored; the amount is
        // sent as the given string.
        values.put(AFInAppEventParameterName.CURRENCY, SharedPreferencesUtils.getParam(activity, "currency_code", ""));
        AppsFlyerLib.getInstance().logEvent(activity, AFInAppEventType.PURCHASE, values);
    }

    /**
     * A "pay" event with the amount as its count, to the SDK server's track endpoint.
     */
    public void payTrack(Activity activity, String amount) {
        String uid = (String) SharedPreferencesUtils.getParam(activity, "uid", "");
        // Server and role ids are sent empty; the amount travels as the count parameter.
        EyouSDK.getInstance().track(activity, "", "", uid, amount, "pay");
    }
}
