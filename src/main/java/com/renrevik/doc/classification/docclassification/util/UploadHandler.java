/*
 * Every callback arrives on the main looper, so dialogs and toasts are handled on the UI thread.
 * sendList and syncedList are kept index-aligned: the k-th confirmation for a batch marks
 * sendList[k] as synced. A batch ends in finishUpload, either after the last confirmation or on a
 * disconnect. finishUpload posts the confirmed files to the server and then calls
 * ActivityCallback.toGetAllFile. setDatas must run before the dialogs are shown; until then
 * incoming messages are ignored.
 */
package com.renrevik.doc.classification.docclassification.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.bean.UploadDataInfo;
import com.renrevik.doc.classification.docclassification.service.ClientThread;
import com.renrevik.doc.classification.docclassification.service.SendFileService;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickPcDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.SocketDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.UploadDataDialog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the unsynced files of a folder to a PC: PickPcDialog -> SocketDialog (ip, port) ->
 * SendFileService.connectService -> UploadDataDialog -> SendMsgThread batch with progress.
 * Receives the service's UI messages (DocApplication hands it over as replyTo):
 * what=2 obj 1 connected / 0 failed; what=0 obj progress 0..100, 101 a file confirmed;
 * what=1 connection error.
 */
public class UploadHandler extends Handler {
    private static final String TAG = "UploadHandler";

    private Context context;
    private Activity activity;
    private FileInfo folder;
    /**
     * Set by setDatas and may be null. getService then takes DocApplication's reference, or starts
     * a bind when that is null too.
     */
    private SendFileService sendFileService;
    private ServiceConnection serviceConnection;
    private UploadDataInfo uploadDataInfo;
    private ActivityCallback activityCallback;

    /**
     * Set only while a connect started from SocketDialog is pending. handleMessage's what=2 branch
     * ignores connect results while it is null.
     */
    private SocketDialog socketDialog;
    private MaterialDialog materialDialog;
    /**
     * Files of the running batch, in sending order; null when no batch runs.
     */
    private List<FileInfo> sendList;
    /**
     * Files confirmed in this batch, in sendList order. Its size is the index in sendList of the
     * file now being sent.
     */
    private List<FileInfo> syncedList = new ArrayList<>();

    public UploadHandler() {
        // Main looper, so handleMessage runs on the UI thread whatever thread the service sends
        // from.
        super(Looper.getMainLooper());
    }

    public interface ActivityCallback {
        void toGetAllFile();
    }

    public void setActivityCallback(ActivityCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    public void setUploadDataInfo(UploadDataInfo uploadDataInfo) {
        this.uploadDataInfo = uploadDataInfo;
    }

    /**
     * Must be called before showPickPcDialog. While context is null, handleMessage drops every
     * message.
     */
    public void setDatas(Context context, Activity activity, FileInfo folder, SendFileService sendFileService, ServiceConnection serviceConnection) {
        this.context = context;
        this.activity = activity;
        this.folder = folder;
        this.sendFileService = sendFileService;
        this.serviceConnection = serviceConnection;
    }

    public void showPickPcDialog() {
        final PickPcDialog pickPcDialog = new PickPcDialog(activity);
        pickPcDialog.setTvIntBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPcDialog.dismiss();
                // When a bind had to be started this returns null, and the user taps again once
                // the service is connected.
                if (getService() == null) {
                    Toast.makeText(context, "正在启动上传服务，请稍后重试", Toast.LENGTH_SHORT).show();
                } else if (ClientThread.isConnecting && sendFileService.clientThread != null) {
                    // still connected from an earlier upload: no new socket
                    showUploadDataDialog();
                } else {
                    showSocketDialog();
                }
            }
        }).setCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPcDialog.dismiss();
            }
        }).show();
    }

    /**
     * Falls back to the application's reference and binds again when there is none.
     */
    private SendFileService getService() {
        if (sendFileService == null) {
            sendFileService = DocApplication.sendFileService;
        }
        if (sendFileService == null) {
            // The bind completes later through serviceConnection, so this call still returns null.
            context.bindService(new Intent(context, SendFileService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        return sendFileService;
    }

    private void showSocketDialog() {
        socketDialog = new SocketDialog(activity);
        socketDialog.setInfoText("");
        socketDialog.setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = socketDialog.getIp();
                int port = socketDialog.getPort();
                // An empty ip or a negative port keeps the dialog open and shows a toast.
                if (StringUtils.isEmpty(ip) || port < 0) {
                    Toast.makeText(context, "请把信息填写完整", Toast.LENGTH_SHORT).show();
                } else {
                    socketDialog.setInfoText("正在连接......");
                    // The result arrives later as a what=2 message, which closes this dialog.
                    sendFileService.connectService(ip, port);
                }
            }
        }).setCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSocketDialog();
            }
        }).show();
    }

    private void dismissSocketDialog() {
        if (socketDialog != null && socketDialog.isShowing()) {
            socketDialog.dismiss();
        }
        // Null marks that no connect is pending.
        socketDialog = null;
    }

    private void showUploadDataDialog() {
        final UploadDataDialog uploadDataDialog = new UploadDataDialog(activity);
        uploadDataDialog.setUploadDataInfo(uploadDataInfo).setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDataDialog.dismiss();
                startUpload();
            }
        }).setCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDataDialog.dismiss();
            }
        }).show();
    }

    private void startUpload() {
        ClientThread clientThread = sendFileService.clientThread;
        // The link is checked again because it may have dropped while the dialogs were open.
        if (!ClientThread.isConnecting || clientThread.sendMsgThread == null || clientThread.receiveMsgThread == null) {
            Toast.makeText(context, "连接已断开，请重新连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // unsynced files of the folder's sub-task (its top-level folder, as both summaries count
        // them: the finished-pick page hands over a folder below it) whose local file exists
        String[] ids = folder.getPathAddress().split("/");
        // For a pathAddress of "/12/34/56", split gives "", "12", "34" and "56", so the sub-task
        // fid is "12". A path without any '/' gives a single element, and the folder's own fid is
        // used.
        String subTaskFid = ids.length > 1 ? ids[1] : folder.getFid();
        List<FileInfo> list = new ArrayList<>();
        // Queries with the %fid% pattern and the values 1 and 0, then keeps only files whose local
        // copy exists.
        for (FileInfo fileInfo : DocApplication.dbManager.queryUserListByPathAddressAandTypeAndSync("%" + subTaskFid + "%", 1, 0)) {
            String path = fileInfo.getMobilePath();
            if (StringUtils.isEmpty(path)) {
                // The stored path is used when mobilePath is empty.
                path = fileInfo.getPath();
            }
            if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                list.add(fileInfo);
            }
        }
        if (list.size() == 0) {
            Toast.makeText(context, "没有可上传的文件！", Toast.LENGTH_SHORT).show();
            return;
        }
        sendList = list;
        // A fresh batch starts with nothing confirmed, so index 0 is the first file to be
        // confirmed.
        syncedList = new ArrayList<>();
        // A determinate bar out of 100 that cannot be cancelled, so it stays until finishUpload
        // dismisses it.
        materialDialog = new MaterialDialog.Builder(activity)
                .title("文件上传(1/" + list.size() + ")")
                .content("正在上传文件..." + "\n" + list.get(0).getName())
                .progress(false, 100, false)
                .cancelable(false)
                .show();
        clientThread.sendMsgThread.setUploadDataInfo(uploadDataInfo);
        // Progress and confirmations for this batch come back as what=0 messages.
        clientThread.sendMsgThread.notifySendNewFile(list, true);
    }

    /**
     * A file confirmed by the PC (the sender has already moved on to the next one).
     */
    private void onFileConfirmed() {
        // With 3 files, the first confirmation finds syncedList empty and marks sendList[0]. The
        // size then becomes 1, the next file is sendList[1], and the title reads 2/3.
        FileInfo fileInfo = sendList.get(syncedList.size());
        fileInfo.setIsSync(1);
        // The local row is marked synced before the server is told, so it stays marked even if the
        // later server call fails.
        DocApplication.dbManager.updateUser(fileInfo);
        syncedList.add(fileInfo);
        if (syncedList.size() >= sendList.size()) {
            Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
            finishUpload();
        } else if (materialDialog != null) {
            FileInfo next = sendList.get(syncedList.size());
            materialDialog.setTitle("文件上传(" + (syncedList.size() + 1) + "/" + sendList.size() + ")");
            materialDialog.setContent("正在上传文件..." + "\n" + next.getName());
            // The bar restarts at 0 for the next file.
            materialDialog.setProgress(0);
        }
    }

    /**
     * Ends the batch: reports the synced files to the server, then lets the screen refresh.
     */
    private void finishUpload() {
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
        materialDialog = null;
        // sendList is cleared first, so what=0 messages still in the queue are ignored from now
        // on.
        sendList = null;
        // A batch that broke off before any confirmation skips the server call.
        if (syncedList.size() == 0) {
            toGetAllFile();
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        data.put("fileitems", GSonUtil.createGSon().toJson(syncedList));
        // The JSON has already been built into data, so the list can be replaced.
        syncedList = new ArrayList<>();
        // Both a response and an error refresh the screen.
        VolleyUtil volleyUtil = new VolleyUtil(activity, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                toGetAllFile();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toGetAllFile();
            }
        });
        volleyUtil.getFromServiceByString(data, "http://archive-server.example/archive/archive/updateManyFile.do", "正在保存...", activity, true, true);
    }

    private void toGetAllFile() {
        if (activityCallback != null) {
            activityCallback.toGetAllFile();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d(TAG, "handleMessage what=" + msg.what + " obj=" + msg.obj);
        if (context == null) {
            // no upload was ever set up
            return;
        }
        switch (msg.what) {
            case 2:
                // only a connect that SocketDialog asked for
                if (socketDialog == null) {
                    break;
                }
                dismissSocketDialog();
                // obj is an Integer here and is unboxed for the comparison.
                if ((int) msg.obj == 1) {
                    Toast.makeText(context, "连接PC服务端成功!!!", Toast.LENGTH_SHORT).show();
                    showUploadDataDialog();
                } else {
                    Toast.makeText(context, "连接PC服务端失败!!!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                Toast.makeText(context, "连接已断开，请重新连接", Toast.LENGTH_SHORT).show();
                dismissSocketDialog();
                // A disconnect during a batch ends it, and only the files confirmed so far are
                // reported.
                if (sendList != null) {
                    finishUpload();
                }
                break;
            case 0:
                if (sendList == null) {
                    break;
                }
                int progress = (int) msg.obj;
                // 101 lies above the 0..100 progress range and marks one file as confirmed.
                if (progress == 101) {
                    onFileConfirmed();
                } else if (materialDialog != null) {
                    materialDialog.setProgress(progress);
                }
                break;
        }
    }
}
