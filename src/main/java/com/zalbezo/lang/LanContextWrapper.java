/*
 * Builds a Context whose resources use the language the player stored, read from the same "lang"
 * preference that EyouLang writes.
 */
package com.zalbezo.lang;

import android.content.Context;
import android.content.res.Configuration;

import com.zalbezo.tool.SharedPreferencesUtils;
import com.zalbezo.tool.ZalbeZoUtil;

import java.util.Locale;

public class LanContextWrapper {
    /**
     * Gives the context, and the default locale, the language stored under "lang" (a BCP 47
     * tag). While none is stored the context is returned unchanged.
     */
    public static Context wrap(Context context) {
        String lang = (String) SharedPreferencesUtils.getParam(context, "lang", "");
        if (ZalbeZoUtil.isNullOrEmpty(lang)) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(lang);
        // Also changes the process-wide default locale, so code outside this context follows the
        // pick too.
        Locale.setDefault(locale);
        // Copies the current configuration so that only the locale differs.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
