package com.renrevik.doc.classification.docclassification.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Builds the intent that shows a local file in a viewer app chosen by the file's type.
 */
public class OpenFileUtil {

    /**
     * An ACTION_VIEW intent for the file, typed by its extension (any type when the extension is
     * unknown). From Android 7 the file goes through the app's FileProvider; callers add
     * FLAG_GRANT_READ_URI_PERMISSION before starting it.
     */
    public static Intent openFile(String filePath, Context context) {
        File file = new File(filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, getMimeType(file.getName()));
        return intent;
    }

    private static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
        }
        return "*/*";
    }
}
