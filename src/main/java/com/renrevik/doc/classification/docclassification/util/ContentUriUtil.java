/*
 * Resolves a Uri to a file path by its kind: document Uris from the KitKat documents framework are
 * decoded per provider authority, other content Uris are asked for their _data column, and file
 * Uris give their path. Each query goes through getDataColumn, which catches provider errors and
 * returns null, so a failed lookup ends as a null result rather than an exception.
 */
package com.renrevik.doc.classification.docclassification.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a file:// or content:// Uri into a local file path.
 */
public class ContentUriUtil {
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";
    private static final String MEDIA_AUTHORITY = "com.android.providers.media.documents";

    /**
     * The file path behind the Uri, or null when it cannot be found (for example a FileProvider
     * Uri of another app); callers then try other ways.
     */
    public static String getPath(Context context, Uri uri) {
        // isDocumentUri exists only from KitKat, so the version check must come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if (EXTERNAL_STORAGE_AUTHORITY.equals(authority)) {
                // "primary:Download/a.me"
                String[] split = docId.split(":", 2);
                // Only the primary volume is mapped; "primary:Download/a.me" becomes the external
                // storage directory plus "/Download/a.me", and other volumes end as null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (DOWNLOADS_AUTHORITY.equals(authority)) {
                // "raw:/storage/emulated/0/Download/a.me" or a numeric id
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (MEDIA_AUTHORITY.equals(authority)) {
                // "image:123"
                String[] split = docId.split(":", 2);
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    // "image:123" queries the images table with _id=? and argument "123"; unknown
                    // types or an id without a colon give null.
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
            return null;
        }
        // Reached for non-document Uris and on releases before KitKat.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The _data column of the first row, or null when the provider has no such column or row.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // query can return null, and an empty result has no first row.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no _data column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers that do not know the column, or refuse the query, throw here.
            e.printStackTrace();
        } finally {
            // Closed on every path, including the early return with a value.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
