/*
 * Makes sure a display language exists before the caller goes on. showLangDialog checks the stored
 * "lang" preference and, when it is empty, builds a non-cancelable list from the zalbezo_langs
 * array resource. The picked tag is written to the same preference that LanContextWrapper reads,
 * and the listener hears only after that write.
 */
package com.zalbezo.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalbezo.gp.listener.OnLangListener;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;
import com.zalbezo.tool.ZalbeZoUtil;

import java.util.Locale;

public class EyouLang {
    private static EyouLang instance;

    /**
     * Lazily creates the one shared instance; the class lock guards creation.
     */
    public static EyouLang init() {
        if (instance == null) {
            synchronized (EyouLang.class) {
                if (instance == null) {
                    instance = new EyouLang();
                }
            }
        }
        return instance;
    }

    /**
     * With a language stored the listener hears at once. Otherwise the player picks one from the
     * list, each shown in its own language; the pick is stored under "lang".
     */
    public void showLangDialog(final Activity activity, final OnLangListener listener) {
        if (!ZalbeZoUtil.isNullOrEmpty((String) SharedPreferencesUtils.getParam(activity, "lang", ""))) {
            listener.onSuccess();
            return;
        }
        // Each entry is a BCP 47 tag, and the list shows the same order, so a click index maps
        // straight back to a tag.
        final String[] tags = activity.getResources().getStringArray(MResource.getIdByName(activity, "array", "zalbezo_langs"));
        String[] names = new String[tags.length];
        for (int i = 0; i < tags.length; i++) {
            Locale locale = Locale.forLanguageTag(tags[i]);
            // Names each locale in its own language, e.g. en-US gives "English (United States)".
            names[i] = locale.getDisplayName(locale);
        }
        // Not cancelable, so the dialog can only be left by picking an item.
        new AlertDialog.Builder(activity)
                .setTitle(MResource.getIdByName(activity, "string", "lang_title"))
                .setCancelable(false)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the tag, not the display name, taken at the clicked index.
                        SharedPreferencesUtils.setParam(activity, "lang", tags[which]);
                        listener.onSuccess();
                    }
                })
                .show();
    }
}
