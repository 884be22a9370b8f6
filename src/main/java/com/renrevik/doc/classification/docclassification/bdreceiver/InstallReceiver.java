package com.renrevik.doc.classification.docclassification.bdreceiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by BaseActivity.initView for DownloadManager.ACTION_DOWNLOAD_COMPLETE. The update
 * APK is downloaded with OkHttp and installed by BaseActivity.loadFile after its same-signer
 * check, so this receiver only logs the finished download and installs nothing itself.
 */
public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            Log.d(TAG, "download complete, id =" + id);
        }
    }
}
