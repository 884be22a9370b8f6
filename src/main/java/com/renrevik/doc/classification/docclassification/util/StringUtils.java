package com.renrevik.doc.classification.docclassification.util;

/**
 * String helpers used across the app.
 */
public class StringUtils {

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The last path segment, e.g. "/sdcard/a/b.me" gives "b.me". An empty path gives "".
     */
    public static String getFileName(String path) {
        if (isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
