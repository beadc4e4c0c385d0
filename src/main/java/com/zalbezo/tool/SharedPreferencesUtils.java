/*
 * Reads and writes single values in one private preferences file, zalbezo_sdk. setParam picks the
 * typed put from the value's runtime class and applies in the background. getParam picks the typed
 * get from the default's class, so a reader must pass a default of the type that was stored.
 */
package com.zalbezo.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file. Values are typed by the value stored or by the default read.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "zalbezo_sdk";

    /**
     * Opened on every call; Android returns the same cached instance for the same name.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value is stored as a null String, which removes the key.
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // Integer, Boolean, Float and Long keep their types; any other object, e.g. a Double 1.5,
        // is stored as its toString "1.5".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates the in-memory map at once and writes to disk later, so a getParam right
        // after already sees the new value.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = preferences(context);
        // A default of the wrong type, e.g. an Integer default for a key stored as a String, makes
        // SharedPreferences throw ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default, null included, reads the key as a String; a default that is not a
        // String fails at the cast.
        return sp.getString(key, (String) defaultObject);
    }
}
