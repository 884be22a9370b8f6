package com.renrevik.doc.classification.docclassification.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.callback.OnGreenDaoSuccess;

import java.util.List;

/**
 * Checks in the background whether FILE_INFO already holds the logged-in user's files (the rows that
 * InitDataActivity downloads for the account). The answer goes to callback.isSuccess on the UI thread: true → main screen,
 * false → InitDataActivity downloads everything.
 */
public class GreenDaoTaskUtil extends AsyncTask<Integer, Integer, Boolean> {

    private static final String TAG = "GreenDaoTaskUtil";
    private OnGreenDaoSuccess callback;
    private Activity activity;

    public GreenDaoTaskUtil(OnGreenDaoSuccess callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        if (DocApplication.accountInfo == null) {
            return false;
        }
        // the same rows that InitDataActivity downloads: an admin's (accountType "1") are the company's,
        // anyone else's are their own
        boolean admin = "1".equals(DocApplication.accountInfo.getAccountType());
        String companyId = DocApplication.accountInfo.getAccountCompanyId();
        int uid = DocApplication.accountInfo.getId();
        List<FileInfo> list = DocApplication.dbManager.queryUserList();
        for (FileInfo fileInfo : list) {
            if (admin ? companyId != null && companyId.equals(fileInfo.getAccountCompanyId()) : fileInfo.getUid() == uid) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        Log.d(TAG, "local data of the user: " + isSuccess);
        // the screen that asked may be gone meanwhile (e.g. back pressed)
        if (activity != null && activity.isFinishing()) {
            return;
        }
        callback.isSuccess(isSuccess);
    }
}
