/*
 * Fetches every file record for the logged-in account from the server, then opens
 * Main_New_Activity. A non-empty result is first written to the local database by GreenDaoTask in
 * the background: it deletes through dbManager, then inserts. An empty result opens the main
 * screen directly. The request starts as soon as the content view is built. It can start again
 * from the reload button, which appears when the request errors, the server reports failure or the
 * JSON cannot be read.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.renrevik.doc.classification.docclassification.util.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitDataActivity extends BaseActivity implements VolleyUtil.NetWorkCallback {
    private View contentView;
    private VolleyUtil volleyUtil;
    private static final String TAG = InitDataActivity.class.getSimpleName();
    /**
     * Refilled on each successful response and read by GreenDaoTask on its background thread.
     */
    private List<FileInfo> fileInfoList = new ArrayList<>();
    private TaskDetailActivity.FILE_CHANGE_TYPE file_change_type;
    private LoadingDialog loadingDialog;
    public static WeakHandler handler;

    @Override
    protected View createContentView(ViewGroup container) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_init_data, container);
        loadingDialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        // The loading dialog cannot be dismissed by touch; GreenDaoTask closes it after the
        // database write.
        loadingDialog.setCanceledOnTouchOutside(false);
        volleyUtil = new VolleyUtil(this, InitDataActivity.this);
        getAllFileFromService();
        contentView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllFileFromService();
            }
        });
        return contentView;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getAllFileFromService() {

        // The reload button is hidden while a request runs, and each failure path shows it again.
        contentView.findViewById(R.id.reload).setVisibility(View.GONE);

        Map<String, String> paramMap = new HashMap<String, String>();
        String accounType = DocApplication.accountInfo.getAccountType();
        // Account type "1" queries by company with createrId "0". Type "0" queries by the
        // account's own id as creator with accountCompanyId "0". Any other value, or null, sends
        // neither key. A non-numeric type makes Integer.valueOf throw NumberFormatException.
        if (accounType != null && Integer.valueOf(accounType) == 1) {
            paramMap.put("createrId", "0");
            paramMap.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        } else if (accounType != null && Integer.valueOf(accounType) == 0) {
            paramMap.put("createrId", String.valueOf(DocApplication.accountInfo.getId()));
            paramMap.put("accountCompanyId", "0");
        }
        paramMap.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        paramMap.put("taskCompanyId", "0");

        file_change_type = TaskDetailActivity.FILE_CHANGE_TYPE.QUERY_ALL_FILE;
        volleyUtil.getFromServiceByString(paramMap, "http://docs-server.example/archive/archive/getAllFile.do", "正在初始化数据...", this, true, true);
    }

    @Override
    public void onResponse(JSONObject response, boolean isSuccess, String orignResponse) {
        if (isSuccess) {

            // Cleared before parsing so a retried load does not keep records from an earlier
            // response.
            fileInfoList.clear();
            try {
                // Each array element is read as a string and parsed by Gson into a FileInfo. A
                // missing or non-array resultObj throws JSONException, which shows reload instead
                // of moving on.
                JSONArray jsonArray = response.getJSONArray("resultObj");
                Log.d(TAG, "jsonArray.length() =" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), FileInfo.class);
                    Log.d(TAG, "fileInfo =" + fileInfo);
                    fileInfoList.add(fileInfo);
                }
                Log.d(TAG, "fileInfoList =" + fileInfoList);
                if (fileInfoList.size() > 0) {
                    GreenDaoTask greenDaoTask = new GreenDaoTask();
                    greenDaoTask.execute(TaskDetailActivity.FILE_CHANGE_TYPE.QUERY_ALL_FILE_FROM_SERVICE_CALLBACK);
                } else {
                    Intent intent = new Intent(InitDataActivity.this, Main_New_Activity.class);
                    startActivity(intent);
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                contentView.findViewById(R.id.reload).setVisibility(View.VISIBLE);
            }
        } else {
            contentView.findViewById(R.id.reload).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(TAG, "onErrorResponse");
        contentView.findViewById(R.id.reload).setVisibility(View.VISIBLE);
    }

    public class GreenDaoTask extends AsyncTask<TaskDetailActivity.FILE_CHANGE_TYPE, Integer, Integer> {

        @Override
        protected Integer doInBackground(TaskDetailActivity.FILE_CHANGE_TYPE... params) {
            // Runs off the UI thread: existing rows are deleted, then all fetched records are
            // inserted. The passed type is not read. The dialog change is posted to the UI thread
            // because views cannot be touched here.
            DocApplication.dbManager.deleteAllUserList();
            DocApplication.dbManager.insertUserList(fileInfoList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.setText("加载成功！");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // onPostExecute runs on the UI thread after the insert finishes, so the main screen
            // opens only once the database is written. finish removes this screen from the back
            // stack.
            Intent intent = new Intent(InitDataActivity.this, Main_New_Activity.class);
            startActivity(intent);
            finish();
        }
    }
}
