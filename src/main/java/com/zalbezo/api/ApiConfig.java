/*
 * Reads the SDK server's game id, coin id, two paths and base URL from string resources once, on
 * the first getInstance call.
 */
package com.zalbezo.api;

import android.content.Context;

import com.zalbezo.tool.MResource;

/**
 * The SDK server's settings, from string resources. The system property zalbezo.base_url, when
 * set, takes the base URL's place.
 */
public class ApiConfig {
    private static ApiConfig instance;
    public final String gameId;
    public final String coinId;
    public final String payVerifyPath;
    public final String facebookUserInfoPath;
    private final String baseUrl;

    private ApiConfig(Context context) {
        gameId = string(context, "zalbezo_game_id");
        coinId = string(context, "zalbezo_coin_id");
        payVerifyPath = string(context, "zalbezo_pay_verify_path");
        facebookUserInfoPath = string(context, "zalbezo_facebook_user_info_path");
        baseUrl = string(context, "zalbezo_base_url");
    }

    /**
     * Only the first caller's context is read; later contexts are ignored and the cached values
     * are returned.
     */
    public static ApiConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    instance = new ApiConfig(context);
                }
            }
        }
        return instance;
    }

    private static String string(Context context, String name) {
        return context.getString(MResource.getIdByName(context, "string", name));
    }

    public String getBaseUrl() {
        // Read on every call, so setting the property at runtime redirects the next request.
        // Callers append paths directly, so the base must end with a slash.
        return System.getProperty("zalbezo.base_url", baseUrl);
    }
}
