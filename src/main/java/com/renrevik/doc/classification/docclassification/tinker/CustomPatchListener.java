/*
 * Tinker patch listener that logs each patch path before handing the check to
 * DefaultPatchListener, and keeps an MD5 string set through its setter.
 */
package com.renrevik.doc.classification.docclassification.tinker;

import android.content.Context;
import android.util.Log;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

public class CustomPatchListener extends DefaultPatchListener {

    private static final String TAG = "CustomPatchListener";

    public void setCurrentMD5(String currentMD5) {
        this.currentMD5 = currentMD5;
    }

    // 当前补丁包的md5值
    private String currentMD5;

    public CustomPatchListener(Context context) {
        super(context);
    }

    @Override
    protected int patchCheck(String path) {
        Log.d(TAG, "patchCheck  path =" + path);
        // The superclass result is returned unchanged, so logging does not affect whether a patch
        // is accepted.
        return super.patchCheck(path);
    }
}
