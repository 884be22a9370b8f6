/*
 * Lets the user attach up to three payment-proof images to an order received as JSON, then submits
 * the order together with the images' remote paths. Images come from the gallery (result 200) or
 * the camera (result 300). onActivityResult fills selectList and starts GreenDaoTask, whose
 * background step compresses images, makes names and remote paths and fills addfileInfos; its post
 * step appends them to the adapter and uploads them. The adapter's list is the shared state:
 * swipe-delete removes from it, the upload button caps it at three, and submit joins it into one
 * pathURL parameter.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.bean.OrderInfo;
import com.renrevik.doc.classification.docclassification.ui.adapter.AccountPayPingZhengAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.NewCommonDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.CameraPopupWindow;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.DialogPopupWindow;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
============================================================================

银行汇款

============================================================================
 */
public class AccountPayBankActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    private static final String TAG = AccountPayBankActivity.class.getSimpleName();
    private SwipeRecyclerView account_recyclerView;
    private AccountPayPingZhengAdapter accountPayPingZhengAdapter;
    private CameraPopupWindow cameraPopupWindow;
    private View contentView;
    /**
     * How many more attachments may be picked, 3 minus the current count; it is set when the
     * upload button is pressed and reused if camera permission is granted afterwards.
     */
    private int topNum;
    /**
     * Created lazily and shown only during the upload in upLoadDixs, separate from dialog, which
     * covers the save phase.
     */
    private LoadingDialog loadingDialog;
    private OrderInfo orderInfo;
    private String jsonOrderInfo;
    private LoadingDialog dialog = null;
    /**
     * Written by saveLocalFileList on the background thread and read by upLoadDixs on the main
     * thread after the task finishes; it is cleared on each run, so it holds only the latest
     * batch.
     */
    private List<FileInfo> addfileInfos = new ArrayList<>();
    /**
     * Holds the latest pick only: the gallery result list, or one entry with the compressed camera
     * photo.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Built while the activity is created on the main thread, so runnables posted to it run on the
     * main thread.
     */
    private Handler handler = new Handler();
    /**
     * Kept as a field so a repeated storage denial does not stack a second explanation popup;
     * either button sets it back to null.
     */
    DialogPopupWindow dialogRequestStorePopupWindow;


    @Override
    protected View createContentView(ViewGroup parent) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // orderInfo is parsed only when this extra is non-empty; otherwise it stays null.
        jsonOrderInfo = getIntent().getExtras().getString("orderInfo");
        if (!StringUtils.isEmpty(jsonOrderInfo)) {
            orderInfo = GSonUtil.createGSon().fromJson(jsonOrderInfo, OrderInfo.class);
        }
        // Because parent is passed as the root, the layout is attached to it and inflate returns
        // parent itself, so contentView is that container, used for findViewById and as the popup
        // anchor.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_pay_bank, parent);
        contentView.findViewById(R.id.add).setOnClickListener(this);
        contentView.findViewById(R.id.tv_upload).setOnClickListener(this);
        account_recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.account_recyclerView);
        accountPayPingZhengAdapter = new AccountPayPingZhengAdapter(this);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        account_recyclerView.setLayoutManager(layout);
        // Each row gets a right-side delete menu from mSwipeMenuCreator, and its clicks go to
        // mItemMenuClickListener.
        account_recyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
        account_recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        account_recyclerView.setAdapter(accountPayPingZhengAdapter);
        // The popup receives this activity as its click listener and keeps the photo Uri that
        // onActivityResult reads back for request 300.
        cameraPopupWindow = new CameraPopupWindow(LayoutInflater.from(this).inflate(R.layout.camera_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
        // Shown from onActivityResult until onPostExecute; touching outside does not close it, so
        // the save phase cannot be dismissed by the user.
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        return contentView;
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(AccountPayBankActivity.this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        }
        // The text is set on every show, so a reused dialog always reads the upload message.
        loadingDialog.setText("正在上传...");
        loadingDialog.show();
    }

    private void dimissLoadingDialog() {
        // Checking isShowing makes a call with no visible dialog do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // 删除提示项
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // The delete item is 60dp wide and as tall as the row; only the right menu gets an
            // item, so the left swipe menu stays empty.
            int width = Utils.dp2px(AccountPayBankActivity.this, 60);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            int heightCancel = Utils.dp2px(AccountPayBankActivity.this, 90);
            SwipeMenuItem deleteItem = new SwipeMenuItem(AccountPayBankActivity.this).setBackgroundColor(getResources().getColor(R.color.color_12a5ff)).setText("删除").setTextSize(12).setTextColor(getResources().getColor(R.color.colorWhite)).setWidth(width).setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };
    // 删除按钮点击事件
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, final int adapterPosition) {
            // The menu closes before the confirmation, so the row slides back whether or not the
            // user confirms.
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                final NewCommonDialog deleteDialog = new NewCommonDialog(AccountPayBankActivity.this);
                // The dialog names the item by its 1-based position, e.g. adapterPosition 0 is
                // shown as voucher 1.
                deleteDialog.setTitle("删除转账凭证")
                        .setContent("确定要删除凭证(转账凭证" + (adapterPosition + 1) + ".png)吗？")
                        .setCancelBtn("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.dismiss();
                            }
                        }).setPositiveBtn("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal only touches the adapter's list by the position captured at
                        // swipe time; submit later sends just the entries still present, and
                        // notifyDataSetChanged rebinds every row.
                        accountPayPingZhengAdapter.getItemInfos().remove(adapterPosition);
                        accountPayPingZhengAdapter.notifyDataSetChanged();
                        deleteDialog.dismiss();
                    }
                }).show();
            }
        }
    };

    // //////////////////权限//////////////////
    private void toRequestStoreMySelfePermisson() {
        if (dialogRequestStorePopupWindow == null) {
            dialogRequestStorePopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
            // Cancel closes the popup and finishes the activity; Settings opens this app's system
            // detail page through the APPLICATION_DETAILS_SETTINGS action with a package Uri.
            dialogRequestStorePopupWindow.setText("权限申请：在设置-应用-眯谜米密-权限中开启存储空间权限，以正常使用加解密功能").setNegativeBtn("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null;
                    finish();
                }
            }).setPositiveBtn("设置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null;
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Log.d(TAG, "getPackageName(): " + getPackageName());
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            dialogRequestStorePopupWindow.show(contentView);
        }
    }

    private void toRequestStorePermisson() {
        // Request code 200 comes back in onRequestPermissionsResult, a separate channel from the
        // gallery's 200 in onActivityResult, so the two do not clash.
        ActivityCompat.requestPermissions(this, LoginActivity.PERMISSIONS_STORAGE, 200);
    }

    private void toRequestCameraMySelfePermisson() {
        // A new popup is built on every call, with no field guarding it, unlike the storage popup.
        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
        dialogPopupWindow.setText("权限申请：在设置-应用-眯谜米密-权限中开启相机权限，以正常使用拍摄功能").setNegativeBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
            }
        }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Log.d(TAG, "getPackageName(): " + getPackageName());
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogPopupWindow.show(contentView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // Only grantResults[0] is examined; an empty array, which the platform delivers when a
        // request is interrupted, is ignored.
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {  // 同意了授权
                // A granted camera request (100) opens the picker with the topNum set when the
                // button was pressed; a granted storage request needs nothing further.
                if (requestCode == 100) {
                    cameraPopupWindow.show(contentView, topNum);   // 相机权限已授予，直接显示选择框
                }
            } else {
                // A denial routes by code to the matching explanation popup.
                if (requestCode == 200) {
                    toRequestStoreMySelfePermisson();
                } else if (requestCode == 100) {
                    toRequestCameraMySelfePermisson();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult ---->requestCode =" + requestCode);
        if (requestCode == 200 && resultCode == RESULT_OK) { // 相册
            dialog.show();
            dialog.setText("正在保存...");
            selectList.clear();
            // The picker result replaces the list object, so the earlier clear only empties the
            // previous list.
            selectList = PictureSelector.obtainMultipleResult(data);
            // Compression and naming run off the main thread; the save dialog stays up until
            // onPostExecute.
            new GreenDaoTask().execute(FILE_CHANGE_TYPE.HANDLE_RESULT_DIXS);
        } else if (requestCode == 300 && resultCode == RESULT_OK) { // 拍照
            Log.d(TAG, "开始回调");
            Uri uri = null;
            // The Uri comes from the returned intent first, otherwise from the output Uri the
            // popup prepared, since camera apps that write to a given output often return no data.
            if (data != null && data.getData() != null) {
                uri = data.getData();
            }
            if (uri == null && cameraPopupWindow.getPhotoUri() != null) {
                uri = cameraPopupWindow.getPhotoUri();
            }
            uri.getPath();
            // The photo is compressed at quality 90 here; handleResultDixS then compresses it
            // again if the copy is detected as an image.
            File file = Utils.customNewCompressImage(uri, this, 90);
            String path = file.getPath();
            Log.d(TAG, "path =" + path);
            selectList.clear();
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(path);  // 将文件路径赋予
            selectList.add(localMedia);
            // 下侧去执行后面的后续操作
            dialog.show();
            dialog.setText("正在保存...");
            new GreenDaoTask().execute(FILE_CHANGE_TYPE.HANDLE_RESULT_DIXS);
        }
    }


    // ------------------ 上传 ---------------------------
    public void handleResultDixS() {
        // These three lists stay index-aligned: each accepted file adds to all three, a rejected
        // one to none.
        List<String> newNameList = new ArrayList<>();
        List<String> filePathUrlList = new ArrayList<>();
        List<String> fileMobileList = new ArrayList<>();
        String lastName = "";
        // lastName starts empty, and the loop below draws a new name while it equals the previous
        // one, so two consecutive files never share a name; only consecutive repeats are checked.
        String newName = Utils.getPictureName();
        for (LocalMedia localMedia : selectList) {
            Log.d(TAG, "图片-----》" + localMedia.getPath());  // 原图地址
            String sourcePath = localMedia.getPath();
            String entionsionName = new File(sourcePath).getName();
            // The suffix comes from the source file name, not from the compressed copy, so the
            // remote path keeps the source extension.
            String sufixx = Utils.getExtensionName(entionsionName);
            Log.d(TAG, "sufixx =" + sufixx);
            File file = new File(sourcePath);
            String parent = "";
            // A result of 1 from isPictureType marks an image, which is replaced by a compressed
            // copy; other files keep their original File.
            if (PictureMimeType.isPictureType(PictureMimeType.fileToType(file)) == 1) { // 判定是图片类型 就压缩处理
                Log.d(TAG, "TYPE_IMAGE");
                file = Utils.customNewCompressImage(Uri.fromFile(new File(sourcePath)), this, 90);
            } else {
                Log.d(TAG, "not  TYPE_IMAGE");
            }
            parent = file.getParent();
            Log.d(TAG, "parent =" + parent);
            // A file is accepted only when its possibly compressed name has a dot and the source
            // name yields a non-empty suffix; otherwise a toast is shown and the file is skipped.
            if (file != null && file.getName().contains(".")) {
                if (!StringUtils.isEmpty(sufixx)) {
                    while (newName.equals(lastName)) {
                        Log.d(TAG, "name.equals(lastName)");
                        newName = Utils.getPictureName();
                    }
                    lastName = newName;
                    newNameList.add(newName);
                    // The remote name is account_newName.suffix, e.g. account a1, name n and
                    // suffix png give a1_n.png after the bucket prefix.
                    String filePathUrl = "http://oss-bucket.example//" + DocApplication.accountInfo.getAccount() + "_" + newName + "." + sufixx;
                    //文件路径
                    filePathUrlList.add(filePathUrl);
                    // The source path, not the compressed copy, is recorded, and saveLocalFileList
                    // reads the file size from it.
                    fileMobileList.add(sourcePath);
                } else {
                    // 运行在后台线程，提示需切回主线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AccountPayBankActivity.this, "所选文件不合法！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AccountPayBankActivity.this, "所选文件不合法！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // Called even when every file was rejected, which leaves addfileInfos empty.
        saveLocalFileList(newNameList, filePathUrlList, fileMobileList);
    }


    public void saveLocalFileList(List<String> newNameList, List<String> filePathUrlList, List<String> fileMobileList) {

        // The text change is posted to the main thread while this method keeps running on the
        // background thread without waiting for it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setText("正在保存附件...");
            }
        });
        addfileInfos.clear();
        FileInfo fileInfo;
        for (int i = 0; i < newNameList.size(); i++) {
            String newName = newNameList.get(i);
            String filePathUrl = filePathUrlList.get(i);
            String fileMobile = fileMobileList.get(i);
            fileInfo = new FileInfo();
            // The name repeats newName after account_, while fid is account_newName, the same stem
            // as the remote file name, which is why submit can rebuild the URL from fid plus an
            // extension.
            fileInfo.setName(DocApplication.accountInfo.getAccount() + "_" + newName + "_" + newName);
            Log.d(TAG, "firstLetter = " + fileInfo.getNameFirstLetter());
            Log.d(TAG, "pingyin = " + fileInfo.getNamePingyin());
            fileInfo.setUid(DocApplication.accountInfo.getId());
            fileInfo.setType(1);
            fileInfo.setTime(Utils.getCurrentTime());
            fileInfo.setFid(DocApplication.accountInfo.getAccount() + "_" + newName);
            // File.length gives 0 when the source file does not exist.
            fileInfo.setFileSize(new File(fileMobile).length());
            fileInfo.setPath(filePathUrl);
            fileInfo.setMobilePath(fileMobile);
            addfileInfos.add(fileInfo);
        }
        Log.d(TAG, "addfileInfos =" + addfileInfos);
    }

    // 将新附件追加到列表中，并上传到服务器
    private void upLoadDixs() {  // 第一步,更新ui
        // Entries are appended before the upload starts and stay in the list whatever the upload
        // outcome.
        accountPayPingZhengAdapter.append(addfileInfos);
        // This network callback is left empty; the upload result arrives through the
        // UpLoadCallback below instead.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean flag, String tag) {

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        showLoadingDialog();
        volleyUtil.setUpPayList(addfileInfos, new VolleyUtil.UpLoadCallback() {
            @Override
            public void upLoadCallback(boolean isSuccess) {
                // The upload dialog closes before the toast reports success or failure.
                dimissLoadingDialog();
                if (isSuccess) {
                    Toast.makeText(AccountPayBankActivity.this, "附件上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AccountPayBankActivity.this, "附件上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 设置头部
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("银行汇款");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Runtime permission checks apply only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "is not  GRANTED");
                // The request is posted 200 ms later on the main handler; because onStart runs
                // each time the screen becomes visible, a denied permission is asked for again on
                // return from the settings page.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toRequestStorePermisson();
                            }
                        });
                    }
                }, 200);
            } else {
                Log.d(TAG, "is   GRANTED");
            }
        }
    }

    enum FILE_CHANGE_TYPE {
        HANDLE_RESULT_DIXS, HANDLE_TAKE_PHOTO; // 枚举值
    }

    /**
     * doInBackground returns its own argument, so onPostExecute on the main thread knows which
     * follow-up step to run.
     */
    public class GreenDaoTask extends AsyncTask<FILE_CHANGE_TYPE, FILE_CHANGE_TYPE, FILE_CHANGE_TYPE> {

        @Override
        protected FILE_CHANGE_TYPE doInBackground(FILE_CHANGE_TYPE... params) {
            Log.d(TAG, "GreenDaoTask doInBackground :  " + params[0]);
            switch (params[0]) {
                // Only HANDLE_RESULT_DIXS has work here; any other value falls through, is
                // returned unchanged and triggers nothing afterwards.
                case HANDLE_RESULT_DIXS:  // 选择照片
                    handleResultDixS();
                    break;

                default:
                    break;
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(FILE_CHANGE_TYPE result) {
            super.onPostExecute(result);
            Log.d(TAG, " ---onPostExecute----  ");
            // The save dialog closes before upLoadDixs shows its own upload dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (result) {
                case HANDLE_RESULT_DIXS:  // 更新附件显示并上传服务器
                    upLoadDixs();
                    break;

                default:
                    break;
            }

        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                // Submitting needs at least one attachment in the adapter.
                if (accountPayPingZhengAdapter.getItemInfos().size() > 0) {
                    submit();
                } else {
                    Toast.makeText(this, "请先上传附件！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_upload:
                // With three or more attachments nothing more may be added; e.g. with 1 attachment
                // topNum becomes 2.
                if (accountPayPingZhengAdapter.getItemInfos().size() > 2) {
                    Toast.makeText(this, "附件数量已达到上限！", Toast.LENGTH_SHORT).show();
                } else {
                    topNum = 3 - accountPayPingZhengAdapter.getItemInfos().size();
                    if (Build.VERSION.SDK_INT >= 23) {
                        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "is not GRANTED");
                            // The result arrives in onRequestPermissionsResult with code 100,
                            // where the picker is shown anchored at contentView rather than the
                            // clicked view.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                        } else {
                            Log.d(TAG, "is  GRANTED");
                            cameraPopupWindow.show(view, topNum);
                        }
                    } else { // 低版本无需运行时权限申请
                        cameraPopupWindow.show(view, topNum);
                    }
                }
                break;
        }
    }

    private void submit() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String tag) {
                // On success the success screen opens only when the stored flag isShowPaySuccess
                // equals "1", and the activity finishes either way; the error callback does
                // nothing.
                if (isSuccess) {
                    Toast.makeText(AccountPayBankActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                    String isShowPaySuccess = SharedPreferenceUtil.getSahrePreference(AccountPayBankActivity.this, "isShowPaySuccess");
                    Log.d(TAG, "isShowPaySuccess =" + isShowPaySuccess);
                    if (!StringUtils.isEmpty(isShowPaySuccess) && isShowPaySuccess.equals("1")) {
                        Intent intent = new Intent(AccountPayBankActivity.this, AccountPaySuccessActivity.class);
                        startActivity(intent);
                    }
                    AccountPayBankActivity.this.finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String, String> params = new HashMap<>();
        // Every parameter is a string, so the numeric user id is converted first.
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        params.put("productId", orderInfo.getProductId());
        params.put("orderType", orderInfo.getOrderType());
        params.put("prodVersion", orderInfo.getProdVersion());
        params.put("priceType", orderInfo.getPriceType());
        params.put("orderSubAccountCount", orderInfo.getOrderSubAccountCount());
        params.put("orderCount", orderInfo.getOrderCount());
        // pathURL joins one URL per attachment with commas and none after the last, each made of
        // the bucket prefix, fid, a dot and the extension of the path's last '/' segment; e.g.
        // fids a_x and a_y with paths ending .png and .jpg give prefix/a_x.png,prefix/a_y.jpg.
        StringBuffer stringBuffer = new StringBuffer();
        List<FileInfo> list = accountPayPingZhengAdapter.getItemInfos();
        for (int i = 0; i < list.size(); i++) {
            FileInfo fileInfo = list.get(i);
            String[] temp = fileInfo.getPath().split("/");
            if (i == list.size() - 1) {
                stringBuffer.append("http://oss-bucket.example/" + fileInfo.getFid() + "." + Utils.getExtensionName(temp[temp.length - 1]));
            } else {
                stringBuffer.append("http://oss-bucket.example/" + fileInfo.getFid() + "." + Utils.getExtensionName(temp[temp.length - 1]) + ",");
            }
        }
        params.put("pathURL", stringBuffer.toString());
        volleyUtil.getFromServiceByString(params, "http://api.example/archive/appOrder/createBankPay", "正在提交...", this, true, true);
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean b, String s) {
        Log.d(TAG, "jsonObject =" + jsonObject);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
