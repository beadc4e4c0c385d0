/*
 * Stand-in for AppsFlyer's optional License Verification Library (com.appsflyer:lvl), which no
 * registry here serves. The AppsFlyer SDK asks it whether Google Play licenses this install; there
 * is no licensing service here, so the check always fails.
 */
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    /**
     * Ignores its nonce and context and fails at once.
     */
    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new IllegalStateException("no license verification service"));
    }
}
