package com.renrevik.doc.classification.docclassification.util;

import com.google.gson.Gson;

/**
 * Shared Gson instance for the app's JSON conversions (Gson is thread-safe).
 */
public class GSonUtil {
    private static final Gson GSON = new Gson();

    public static Gson createGSon() {
        return GSON;
    }
}
