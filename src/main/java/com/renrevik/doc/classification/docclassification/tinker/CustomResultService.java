/*
 * Tinker result service that logs each patch outcome and deletes the raw patch file named by
 * rawPatchFilePath, but only when patching succeeded. A null result is logged and otherwise
 * ignored, and the superclass onPatchResult is not called.
 */
package com.renrevik.doc.classification.docclassification.tinker;

import android.util.Log;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

public class CustomResultService  extends DefaultTinkerResultService {

    private static final String TAG = "CustomResultService";
    @Override
    public void onPatchResult(final PatchResult result) {
        if (null == result) {
            TinkerLog.e(TAG, "DefaultTinkerResultService received null result!!!!");
            Log.d(TAG, "DefaultTinkerResultService received null result!!!!");
            return;
        }
        TinkerLog.i(TAG, "DefaultTinkerResultService received a result:%s ", result.toString());
        Log.d(TAG, "DefaultTinkerResultService received a result:%s "+ result.toString());

        // A failed patch keeps its raw file on disk.
        if (result.isSuccess) {
            Log.d(TAG, "deleteRawPatchFile");
            deleteRawPatchFile(new File(result.rawPatchFilePath));
        }
    }
}
