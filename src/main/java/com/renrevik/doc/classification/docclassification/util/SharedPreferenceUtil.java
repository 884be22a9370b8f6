package com.renrevik.doc.classification.docclassification.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's single preferences file.
 */
public class SharedPreferenceUtil {
    private static final String PREFERENCE_NAME = "doc_classification";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when the key has none.
     */
    public static String getSahrePreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setSharedPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void removeSharedPreference(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
