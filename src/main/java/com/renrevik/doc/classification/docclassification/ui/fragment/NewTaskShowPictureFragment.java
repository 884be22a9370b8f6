package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.bean.ProductUpdateInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountXuFeiActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountUpdateProductListActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.NewCameraActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.NewTaskPickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.OcrResultActivity;
import com.renrevik.doc.classification.docclassification.ui.adapter.NewTaskShowPictureAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.TitleBar;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.DeleteDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.MyStytleDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.NewCommonDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickExitCompanyDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.CodePopupWindow;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.DialogPopupWindow;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.ShowPicturePopupWindow;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.TisPopupWindow;
import com.renrevik.doc.classification.docclassification.util.ContentUriUtil;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.Pdfutils;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.example.cmaketest.EncodeUtil;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, the network callback of the shared volleyUtil, the
 * listener for the add-method dialog, the adapter's long-press listener and the CodePopupWindow
 * result callback. Only one file_change_type field records which server call is outstanding, so a
 * second request started before the first replies overwrites it and onResponse treats the first
 * reply as the second kind.
 */
public class NewTaskShowPictureFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback, OnCreateNewTask, NewTaskShowPictureAdapter.OnItemLongClick, CodePopupWindow.CodeCallback {
    private static final String TAG = "ShowPictureFragment";
    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult copies the
     * incoming code into the requestCode field, and handleResultDixS and saveLocalFileList branch
     * on that field to decide where the file paths come from and how names are built.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_CARMER = 200;
    private static final int REQUEST_COPY_MOVE = 300;
    private static final int REQUEST_LOCAL_PHOTO = 400;
    /**
     * Matches the literal 1001 that toSelectOtherFile passes to LFilePicker, whose result carries
     * a "paths" string list.
     */
    private static final int REQUESTCODE_FROM_FRAGMENT = 1001;
    private static final int REQUESTCODE_FROM_SYSTEM = 1002;
    /**
     * REQUESTCODE_FROM_PDF and REQUESTCODE_FROM_ENCODE are not used with startActivityForResult;
     * createPdf and the ENCODE branch of onPostExecute write them into requestCode by hand so
     * handleResultDixS picks the single-PDF or encoded-files branch.
     */
    private static final int REQUESTCODE_FROM_PDF = 1003;
    private static final int REQUESTCODE_FROM_TXT = 1004;
    private static final int REQUESTCODE_FROM_ENCODE = 1005;
    /**
     * Adapter modes: TYPE_EDIT shows edit_layout with the action buttons and hides tv_take,
     * TYPE_NORMAL is restored by backToNormal.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EDIT = 1;
    protected TitleBar titleBar;
    private View contentView;
    private SwipeRecyclerView task_recyclerView;
    private NewTaskShowPictureAdapter mAdapter;
    private LinearLayout edit_layout;
    private TextView tv_take;
    private TextView full_take;
    private TextView move;
    private TextView copy;
    private TextView delete;
    private TextView rename;
    private VolleyUtil volleyUtil;
    /**
     * Kind of the server request in flight; assigned just before each volleyUtil call and read by
     * onResponse and onErrorResponse to pick the follow-up step or rollback.
     */
    private FILE_CHANGE_TYPE file_change_type;
    /**
     * One loading dialog reused for every long step; its text is changed per step and it is
     * dismissed from onPostExecute or from the OCR callbacks.
     */
    private LoadingDialog dialog = null;
    /**
     * Folder whose children are shown. Its fid is the key for the QUERY load and becomes the pid
     * of every new record, and its path fields plus its own fid and name form the new records'
     * path fields.
     */
    private FileInfo parent;
    /**
     * Snapshot of the selection taken by the tv_encode or tv_pdf click. It outlives backToNormal
     * and is read later by the ENCODE task and, by index, by saveLocalFileList for encoded files.
     */
    List<FileInfo> fileInfos;
    /**
     * Records being added. They are built on the worker thread, serialized to the server, and then
     * replaced in onResponse by the records the server returns, which are the ones inserted
     * locally.
     */
    private List<FileInfo> addfileInfos = new ArrayList<>();
    /**
     * Filled by the QUERY branch on the worker thread and handed to the adapter in onPostExecute.
     */
    private List<FileInfo> queryfileInfos = new ArrayList<>();
    /**
     * Holds the quoted, comma-joined fid list sent with a delete request.
     */
    private StringBuffer stringBuffer;
    private ShowPicturePopupWindow showPicturePopupWindow;
    private DeleteDialog renameDialog = null;
    private Handler handler = new Handler();
    private TisPopupWindow tisPopupWindow;
    private CodePopupWindow codePopupWindow;
    /**
     * Image chosen for OCR; kept in a field because the asynchronous OCR callback reads its local
     * path after the click handler has returned.
     */
    private FileInfo fileInfoOcr;
    /**
     * Read from the host intent's "status" extra; value 1, or value 2 with a parent of type 2,
     * enables the capture button and the title bar edit button.
     */
    private int status;
    /**
     * Last request code seen or set by hand; decides which branch handleResultDixS and
     * saveLocalFileList take.
     */
    private int requestCode;
    /**
     * Single local path used by the PDF and OCR-text branches of handleResultDixS.
     */
    private String pdfPathString;
    /**
     * Middle segment of a source file's name, reused as the middle segment of a derived file's
     * name. For example a source named "u1_Invoice_N" gives "Invoice", and the resulting PDF is
     * named "u1_Invoice_<new name>".
     */
    private String pdf_OCR_Encode_Name;
    /**
     * Per-iteration source and output paths of the encode loop.
     */
    private String encodeFilePath;
    private String henchengFilePath;
    /**
     * Password and delete-source flag received from CodePopupWindow in setResult and read by the
     * ENCODE task.
     */
    private String password;
    private boolean isDelete;
    private boolean isEncodeSuccess;
    /**
     * Output paths of the last encode run; emptied if any file fails, and used as the file list
     * for the REQUESTCODE_FROM_ENCODE branch.
     */
    private List<String> henchengFilePathList = new ArrayList<>();

    private NewTaskShowPictureFragmentCallBack newTaskShowPictureFragmentCallBack;
    /**
     * Set by the tv_take click; after the quota check it chooses the camera (true) over the system
     * image picker (false).
     */
    private boolean isTake;
    /**
     * Files of the current add operation; a field reused across calls, so every non-gallery branch
     * clears it before refilling.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Activity result kept for handleResultDixS, which runs on the worker thread after
     * onActivityResult has returned.
     */
    Intent data = null;
    /**
     * Account free type read in judgeToTake and checked again inside the quota-check reply.
     */
    private int userType;

    @Override
    public void createNewTask(String companyName) {
        if (companyName.equals("添加图片/视频")) {
            toSelectLocalAudioFile();
        } else {
            Intent intentF = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type; CATEGORY_OPENABLE limits the choice to files that can be opened as
            // streams.
            intentF.setType("*/*");//无类型限制
            intentF.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intentF, REQUESTCODE_FROM_SYSTEM);
        }
    }

    @Override
    public void createFormCallBack(MemberInfo info) {

    }

    @Override
    public void onItemLongClick() {
        mAdapter.setType(TYPE_EDIT);
        tv_take.setVisibility(View.GONE);
        edit_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setResult(boolean isEncode, String password, boolean isDelete) {
        Log.d(TAG, "isEncode =" + isEncode);
        if (isEncode) {
            dialog.setText("正在加密...");
            dialog.show();
            this.isDelete = isDelete;
            this.password = password;
            new GreenDaoTask().execute(FILE_CHANGE_TYPE.ENCODE);
        }
    }

    /**
     * Host hooks: back is called with NewTaskPickActivity.TYPE_SHOW when the user leaves the
     * non-edit grid, and editCopyMove receives the current selection, the "taskName" extra and 1
     * for move or 0 for copy.
     */
    public interface NewTaskShowPictureFragmentCallBack {
        void back(String type);

        void editCopyMove(List<FileInfo> list, String taskName, int remove);
    }

    public void setNewTaskShowPictureFragmentCallBack(NewTaskShowPictureFragmentCallBack newTaskShowPictureFragmentCallBack) {
        this.newTaskShowPictureFragmentCallBack = newTaskShowPictureFragmentCallBack;
    }

    public int getType() {
        return mAdapter.getType();
    }

    /**
     * Reads status from the host intent, wires every action button to onClick and builds the
     * four-column grid. No data is loaded here; onResume runs the first QUERY.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "taskId = " + getActivity().getIntent().getExtras().getString("taskId"));
        status = getActivity().getIntent().getExtras().getInt("status");
        Log.d(TAG, "status =" + status);
        // Inflated with a null root, so the root layout's own layout parameters are not applied
        // against the container.
        contentView = inflater.inflate(R.layout.fragment_new_task_show_picture, null);
        volleyUtil = new VolleyUtil(getActivity(), this);
        edit_layout = (LinearLayout) contentView.findViewById(R.id.edit_layout);
        tv_take = (TextView) contentView.findViewById(R.id.tv_take);
        full_take = (TextView) contentView.findViewById(R.id.full_take);
        move = (TextView) contentView.findViewById(R.id.move);
        copy = (TextView) contentView.findViewById(R.id.copy);
        delete = (TextView) contentView.findViewById(R.id.delete);
        rename = (TextView) contentView.findViewById(R.id.rename);
        tv_take.setOnClickListener(this);
        full_take.setOnClickListener(this);
        delete.setOnClickListener(this);
        move.setOnClickListener(this);
        copy.setOnClickListener(this);
        rename.setOnClickListener(this);
        contentView.findViewById(R.id.tv_pdf).setOnClickListener(this);
        contentView.findViewById(R.id.tv_encode).setOnClickListener(this);
        contentView.findViewById(R.id.tv_share).setOnClickListener(this);
        contentView.findViewById(R.id.tv_ocr).setOnClickListener(this);
        contentView.findViewById(R.id.append_dix).setOnClickListener(this);

        task_recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.task_detail_recyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        task_recyclerView.setLayoutManager(layoutManager);
        mAdapter = new NewTaskShowPictureAdapter(getActivity(), this);
        mAdapter.setFull_take(full_take);
        task_recyclerView.setAdapter(mAdapter);
        dialog = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.layout.dialog_loading);
        // The loading dialog cannot be dismissed by touch; only code closes it, which keeps the
        // user from acting while a task runs.
        dialog.setCanceledOnTouchOutside(false);
        // The capture button is kept only when status is 1, or status is 2 and the parent is of
        // type 2; for example, status 2 with a type-1 parent hides it. When status is 2 this reads
        // parent, so setParent has to be called before the view is created. initTitleBar and
        // backToNormal use the same test.
        if (status != 1) {
            if (!(status == 2 && parent.getType() == 2)) {
                Log.d(TAG, "status!=1");
                tv_take.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "status==1");

            }
        } else {
            Log.d(TAG, "status==1");

        }
        // One popup is built per view and reused for every encode; its result arrives in
        // setResult.
        codePopupWindow = new CodePopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.float_window, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity(), this);
        return contentView;
    }

    /**
     * Updates the title immediately if the title bar already exists; otherwise initTitleBar sets
     * it on the next onResume. Type-2 parents get the fixed filing title in initTitleBar but their
     * own name here.
     */
    public void setParent(FileInfo parent) {
        Log.d(TAG, "parent =" + parent);
        this.parent = parent;
        if (titleBar != null) {
            titleBar.setMasterTitle(parent.getName());
        }
    }

    /**
     * Reloads the grid from the local database, and only when a parent is set.
     */
    public void refresh() {
        if (parent != null) {
            new GreenDaoTask().execute(FILE_CHANGE_TYPE.QUERY);
        }
    }

    /**
     * Empties both adapter lists so the next parent does not briefly show the previous folder's
     * files.
     */
    public void clear() {
        mAdapter.getItemInfos().clear();
        mAdapter.getTmpItemInfos().clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on every onResume, so the title text and the three title bar listeners are set again
     * each time the fragment comes back.
     */
    protected void initTitleBar(View contentView) {
        titleBar = (TitleBar) contentView.findViewById(R.id.titlebar_layout);
        if (parent != null) {
            if (parent.getType() == 2) {
                titleBar.setMasterTitle("留档文件");
            } else {
                titleBar.setMasterTitle(parent.getName());
            }
        }
        titleBar.setVisibility(View.VISIBLE);

        // The edit button is offered under the same status rule as the capture button, and the
        // handler enters edit mode exactly as onItemLongClick does.
        if (status != 1) {
            if (status == 2 && parent.getType() == 2) {
                titleBar.setRightTitle("编辑");
                titleBar.setOnRightTitleClicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAdapter.setType(TYPE_EDIT);
                        tv_take.setVisibility(View.GONE);
                        edit_layout.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            titleBar.setRightTitle("编辑");
            titleBar.setOnRightTitleClicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapter.setType(TYPE_EDIT);
                    tv_take.setVisibility(View.GONE);
                    edit_layout.setVisibility(View.VISIBLE);
                }
            });
        }

        // In edit mode, back only leaves edit mode; otherwise it clears the grid and asks the host
        // to switch back to the TYPE_SHOW view.
        titleBar.setOnLeftTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter.getType() == TYPE_EDIT) {
                    backToNormal();
                } else {
                    mAdapter.getItemInfos().clear();
                    mAdapter.getTmpItemInfos().clear();
                    mAdapter.notifyDataSetChanged();
                    newTaskShowPictureFragmentCallBack.back(NewTaskPickActivity.TYPE_SHOW);
                }
            }
        });
    }

    /**
     * Opens the library file browser with request code 1001, which onActivityResult treats as
     * REQUESTCODE_FROM_FRAGMENT and handleResultDixS reads through the "paths" extra.
     */
    private void toSelectOtherFile() {
        new LFilePicker()
                .withSupportFragment(this)
                .withRequestCode(1001)
                .withTitleStyle(R.style.TextStyle)
                .withTheme(R.style.AppTheme2)
                .withTitle("Open From Fragment")
                .start();
    }

    /**
     * In-app gallery for every media type, allowing 1 to 18 items, with no camera tile, cropping
     * or compression. The selection returns under PictureConfig.CHOOSE_REQUEST and is read with
     * obtainMultipleResult in handleResultDixS.
     */
    private void toSelectLocalAudioFile() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style) // 主题样式设置 具体参考 values/styles
                .maxSelectNum(18)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪
                .compress(false)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(0, 0)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否隐藏uCrop工具栏
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(null)// 是否传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "TalkFragment onResume");
        initTitleBar(contentView);
        if (parent != null) {
            new GreenDaoTask().execute(FILE_CHANGE_TYPE.QUERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult ");
        this.requestCode = requestCode;
        if (resultCode == -1) {
            // 100 is REQUEST_CAMERA. The camera screen leaves its shots in DocApplication's shared
            // lists, so the result intent is not read; saveFile builds records from those lists.
            if (requestCode == 100) {
                Log.d(TAG, "onActivityResult REQUEST_CAMERA");
                dialog.show();
                dialog.setText("正在保存...");
                new GreenDaoTask().execute(FILE_CHANGE_TYPE.HANDLE_TAKE_PHOTO);
            } else if (requestCode == REQUEST_LOCAL_PHOTO) {
                handleResultDix(data);
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                Log.d(TAG, "onActivityResult CHOOSE_REQUEST");
                dialog.show();
                dialog.setText("正在保存...");
                // Kept in a field because handleResultDixS reads it later on the worker thread.
                this.data = data;
                new GreenDaoTask().execute(FILE_CHANGE_TYPE.HANDLE_RESULT_DIXS);
            } else if (requestCode == REQUESTCODE_FROM_FRAGMENT) {
                Log.d(TAG, "onActivityResult REQUESTCODE_FROM_FRAGMENT");
                dialog.show();
                dialog.setText("正在保存...");
                this.data = data;
                new GreenDaoTask().execute(FILE_CHANGE_TYPE.HANDLE_RESULT_DIXS);
            } else if (requestCode == REQUESTCODE_FROM_SYSTEM) {
                dialog.show();
                dialog.setText("正在保存...");
                this.data = data;
                new GreenDaoTask().execute(FILE_CHANGE_TYPE.HANDLE_RESULT_DIXS);
            } else if (requestCode == REQUESTCODE_FROM_TXT) {
                dialog.show();
                dialog.setText("正在保存...");
                // The OCR result screen returns the path of the file it wrote under "path". That
                // single path goes through the PDF/TXT branch, and its name reuses the
                // pdf_OCR_Encode_Name that was stored when OCR started.
                pdfPathString = data.getExtras().getString("path");
                new GreenDaoTask().execute(FILE_CHANGE_TYPE.HANDLE_RESULT_DIXS);
            }

        }
    }

    /**
     * Runs on the worker thread. It first turns the current result, chosen by requestCode, into
     * selectList, then gives each usable file a fresh name, a server path and a local path. The
     * three lists are passed to saveLocalFileList through runOnUiThread, and that Runnable is
     * queued on the main thread before the task's own completion, so addfileInfos is filled by the
     * time onPostExecute checks it.
     */
    public void handleResultDixS() {
        Log.d(TAG, "handleResultDixS");
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        List<String> mobilePaths = new ArrayList<>();
        String lastName = "";
        // If Utils.getPictureName returns the value used for the previous file, the loop below
        // draws again until it differs, so two consecutive entries never share a name; only the
        // immediately previous name is compared.
        String name = Utils.getPictureName();
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            selectList = PictureSelector.obtainMultipleResult(data);
        } else if (requestCode == REQUESTCODE_FROM_SYSTEM) {
            Uri uriFile = data.getData();
            Log.d(TAG, "  uriFile = " + uriFile);
            Log.d(TAG, "  path = " + uriFile.getPath());
            // The URI is resolved with Utils first and with ContentUriUtil only when that gives an
            // empty path.
            String realFilePath = Utils.getRealFilePath(getActivity(), uriFile);
            if (StringUtils.isEmpty(realFilePath)) {
                realFilePath = ContentUriUtil.getPath(getActivity(), uriFile);
            }
            Log.d(TAG, "getRealFilePath realFilePath = " + realFilePath);
            selectList.clear();
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(realFilePath);
            selectList.add(localMedia);
        } else if (requestCode == REQUESTCODE_FROM_FRAGMENT) {
            selectList.clear();
            List<String> list = data.getStringArrayListExtra("paths");
            Log.d(TAG, "size =" + list.size());
            Log.d(TAG, "list =" + list);
            for (String string : list) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(string);
                selectList.add(localMedia);
            }
        } else if (requestCode == REQUESTCODE_FROM_PDF || requestCode == REQUESTCODE_FROM_TXT) {
            selectList.clear();
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(pdfPathString);
            selectList.add(localMedia);
        } else if (requestCode == REQUESTCODE_FROM_ENCODE) {
            selectList.clear();
            // Built from a copy of the encode output list so that clearing the shared list does
            // not change this loop.
            List<String> list = new ArrayList<>(henchengFilePathList);
            Log.d(TAG, "size =" + list.size());
            Log.d(TAG, "list =" + list);
            for (String string : list) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(string);
                selectList.add(localMedia);
            }
        }
        for (LocalMedia media : selectList) {
            Log.d(TAG, "图片-----》" + media.getPath());
            String path = media.getPath();
            Log.d(TAG, "path =" + path);
            String sufixx = "";
            // If the extension lookup throws, the file is rejected at once.
            try {
                sufixx = Utils.getExtensionName(new File(path).getName());
            } catch (Exception e) {
                Log.d(TAG, "Exception =" + e.getMessage());
                showInvalidFileToast();
                continue;
            }
            Log.d(TAG, "sufixx =" + sufixx);
            File file = new File(path);
            // Images are recompressed to fit within 640 by 480 at quality 90, and the compressed
            // copy's path replaces the original as both the file to size and the local path. The
            // limits are static fields on Utils, so they are set right before each compress call.
            if (PictureMimeType.isPictureType(PictureMimeType.fileToType(file)) == 1) {
                Log.d(TAG, "TYPE_IMAGE");
                Utils.setMaxHeight = 480;
                Utils.setMaxWidth = 640;
                file = Utils.customNewCompressImage(Uri.fromFile(new File(path)), getActivity(), 90);
                path = file.getPath();
            } else {
                Log.d(TAG, "not  TYPE_IMAGE");
            }
            String parentPath = file.getParent();
            Log.d(TAG, "parent =" + parentPath);
            // A file whose name has no dot is rejected with a toast and adds nothing to the three
            // lists.
            if (file == null || !file.getName().contains(".")) {
                showInvalidFileToast();
            } else if (!StringUtils.isEmpty(sufixx)) {
                while (name.equals(lastName)) {
                    Log.d(TAG, "name.equals(lastName)");
                    name = Utils.getPictureName();
                }
                lastName = name;
                names.add(name);
                // Encoded files keep their own base name, the text before the first dot, in the
                // server path, for example "abc.me" gives "u1_abc.me" for account u1. Other files
                // use the generated name, for example "u1_N.jpg" for photo.jpg and name N.
                if (requestCode == REQUESTCODE_FROM_ENCODE) {
                    paths.add("http://files.example/" + DocApplication.accountInfo.getAccount() + "_" + (file.getName().split("\\.")[0]) + "." + sufixx);
                } else {
                    paths.add("http://files.example/" + DocApplication.accountInfo.getAccount() + "_" + name + "." + sufixx);
                }
                mobilePaths.add(path);
            } else {
                showInvalidFileToast();
            }
        }
        // The three lists grow together, one entry per accepted file, so index i refers to the
        // same file in each; rejected files add to none of them.
        List<String> namesC = new ArrayList<>(names);
        List<String> pathsC = new ArrayList<>(paths);
        List<String> mobilePathsC = new ArrayList<>(mobilePaths);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveLocalFileList(namesC, pathsC, mobilePathsC);
            }
        });
    }

    /**
     * Callers run on the worker thread, so the toast is posted to the UI thread.
     */
    private void showInvalidFileToast() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "所选文件不合法！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces addfileInfos with one FileInfo per index of the three parallel lists; it only
     * prepares records, and the HANDLE_RESULT_DIXS branch of onPostExecute uploads them. Names are
     * "account_middle_generated": for picked files the middle is the generated name itself (for
     * example "u1_N_N"), while PDF, OCR-text and encoded files use pdf_OCR_Encode_Name (for
     * example "u1_Invoice_N"). The middle segment is what the rename dialog shows and edits.
     */
    public void saveLocalFileList(List<String> names, List<String> paths, List<String> mobilePaths) {
        dialog.setText("正在保存附件...");
        addfileInfos.clear();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            String path = paths.get(i);
            String mobilePath = mobilePaths.get(i);
            FileInfo fileInfo = new FileInfo();
            // For encoded files the middle segment comes from the i-th source in fileInfos, which
            // lines up with the outputs because the encode loop adds one output per source in
            // fileInfos order.
            if (requestCode == REQUESTCODE_FROM_ENCODE){
                pdf_OCR_Encode_Name = fileInfos.get(i).getName().split("_")[1];
            }
            if (requestCode == REQUESTCODE_FROM_PDF || requestCode == REQUESTCODE_FROM_TXT||requestCode==REQUESTCODE_FROM_ENCODE) {
                fileInfo.setName(DocApplication.accountInfo.getAccount()+"_"+pdf_OCR_Encode_Name + "_" + name);
            } else {
                fileInfo.setName(DocApplication.accountInfo.getAccount()+"_"+name + "_" + name);
            }
            fileInfo.setTaskName(parent.getTaskName());
            // Inside a type-2 parent the parent's own id becomes the subTaskId; elsewhere the
            // parent's subTaskId is inherited.
            if (parent.getType() == 2) {
                fileInfo.setSubTaskId(String.valueOf(parent.getId()));
            } else {
                fileInfo.setSubTaskId(parent.getSubTaskId());
            }
            Log.d(TAG, "firstLetter = " + fileInfo.getNameFirstLetter());
            Log.d(TAG, "pingyin = " + fileInfo.getNamePingyin());
            fileInfo.setUid(DocApplication.accountInfo.getId());
            fileInfo.setId(Long.valueOf(getActivity().getIntent().getExtras().getString("taskId")));
            fileInfo.setTaskId(parent.getTaskId());
            fileInfo.setType(1);
            fileInfo.setTaskCompanyId(getActivity().getIntent().getExtras().getString("companyId"));
            fileInfo.setAccountCompanyId(String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
            fileInfo.setTime(Utils.getCurrentTime());
            // fid is "account_generated", the same base as the server path in the non-encode
            // branches, and pid is the parent's fid, which is what the QUERY load uses for this
            // folder.
            fileInfo.setFid(DocApplication.accountInfo.getAccount()+"_"+name);
            fileInfo.setPid(parent.getFid());
            fileInfo.setPname(parent.getName());
            // Paths extend the parent's, for example a parent with pathAddress "/a/" and fid "p1"
            // gives "/a/p1/", and the readable path is built the same way from names.
            fileInfo.setPathAddress(parent.getPathAddress() + parent.getFid() + "/");
            fileInfo.setPathChinessAdress(parent.getPathChinessAdress() + parent.getName() + "/");
            fileInfo.setlPid(parent.getPid());

            // The size is read from the local copy; File.length gives 0 when that file does not
            // exist.
            fileInfo.setFileSize(new File(mobilePath).length());
            fileInfo.setPath(path);
            fileInfo.setMobilePath(mobilePath);
            addfileInfos.add(fileInfo);
        }
    }

    /**
     * Runs on the UI thread for the system image picker. Files with the mp4 extension are refused,
     * anything else is compressed and saved through saveLocalFile, and the original path, not the
     * compressed copy, is stored as the local path.
     */
    public void handleResultDix(Intent data) {
        Uri selectedImage = data.getData();
        String path = Utils.getRealFilePath(getActivity(), selectedImage);
        Log.d(TAG, "path =" + path);
        String sufixx = Utils.getExtensionName(new File(path).getName());
        Log.d(TAG, "sufixx =" + sufixx);
        if (sufixx.equals("mp4")) {
            Toast.makeText(getActivity(), "暂时不支持视频文件！", Toast.LENGTH_SHORT).show();
        } else {
            Utils.setMaxHeight = 480;
            Utils.setMaxWidth = 640;
            File file = Utils.customNewCompressImage(selectedImage, getActivity(), 90);
            String parentPath = file.getParent();
            Log.d(TAG, "parent =" + parentPath);
            if (file == null || !file.getName().contains(".")) {
                Toast.makeText(getActivity(), "所选文件不合法！", Toast.LENGTH_SHORT).show();
            } else if (!StringUtils.isEmpty(sufixx)) {
                String name = Utils.getPictureName();

                saveLocalFile(name, "http://files.example//" + DocApplication.accountInfo.getAccount() + "_" + name + "." + sufixx, path);
            } else {
                Toast.makeText(getActivity(), "所选文件不合法！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Single-file version of saveLocalFileList that also sends the record at once with
     * file_change_type SAVE, so onResponse stores the server's returned record locally.
     */
    public void saveLocalFile(String name, String path, String mobilePath) {
        dialog.setText("正在保存附件...");
        addfileInfos.clear();
        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(DocApplication.accountInfo.getAccount()+"_"+name + "_" + name);
        fileInfo.setTaskName(parent.getTaskName());
        if (parent.getType() == 2) {
            fileInfo.setSubTaskId(String.valueOf(parent.getId()));
        } else {
            fileInfo.setSubTaskId(parent.getSubTaskId());
        }
        Log.d(TAG, "firstLetter = " + fileInfo.getNameFirstLetter());
        Log.d(TAG, "pingyin = " + fileInfo.getNamePingyin());
        fileInfo.setUid(DocApplication.accountInfo.getId());
        fileInfo.setId(Long.valueOf(getActivity().getIntent().getExtras().getString("taskId")));
        fileInfo.setTaskId(parent.getTaskId());
        fileInfo.setType(1);
        fileInfo.setTaskCompanyId(getActivity().getIntent().getExtras().getString("companyId"));
        fileInfo.setAccountCompanyId(String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
        fileInfo.setTime(Utils.getCurrentTime());
        fileInfo.setFid(DocApplication.accountInfo.getAccount()+"_"+name);
        fileInfo.setPid(parent.getFid());
        fileInfo.setPname(parent.getName());
        fileInfo.setPathAddress(parent.getPathAddress() + parent.getFid() + "/");
        fileInfo.setPathChinessAdress(parent.getPathChinessAdress() + parent.getName() + "/");
        fileInfo.setlPid(parent.getPid());

        fileInfo.setFileSize(new File(mobilePath).length());
        fileInfo.setPath(path);
        fileInfo.setMobilePath(mobilePath);
        addfileInfos.add(fileInfo);
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        params.put("fileitems", GSonUtil.createGSon().toJson(addfileInfos));
        file_change_type = FILE_CHANGE_TYPE.SAVE;
        volleyUtil.getFromServiceByString(params, "http://archive.example/archive/archive/createManyFile.do", "正在保存...", getActivity(), true, true);
    }

    /**
     * Runs on the worker thread after the camera returns. DocApplication.images, names and
     * singleNames are read in parallel by index, and each photo is expected under pathDcimCache as
     * fid + ".png". Only saved shots have names: a last shot that was not saved is left out.
     */
    public void saveFile() {
        addfileInfos.clear();
        for (int i = 0; i < DocApplication.names.size(); i++) {
            FileInfo fileInfo = new FileInfo();
            // The display name is taken from DocApplication.names as is, while the fid is built
            // from the matching entry of DocApplication.singleNames, so both lists have to be at
            // least as long as names.
            fileInfo.setName(DocApplication.names.get(i));
            fileInfo.setTaskName(parent.getTaskName());
            if (parent.getType() == 2) {
                fileInfo.setSubTaskId(String.valueOf(parent.getId()));
            } else {
                fileInfo.setSubTaskId(parent.getSubTaskId());
            }
            Log.d(TAG, "firstLetter = " + fileInfo.getNameFirstLetter());
            Log.d(TAG, "pingyin = " + fileInfo.getNamePingyin());
            fileInfo.setUid(DocApplication.accountInfo.getId());
            fileInfo.setId(Long.valueOf(getActivity().getIntent().getExtras().getString("taskId")));
            fileInfo.setTaskId(parent.getTaskId());
            fileInfo.setType(1);
            fileInfo.setTaskCompanyId(getActivity().getIntent().getExtras().getString("companyId"));
            fileInfo.setAccountCompanyId(String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
            fileInfo.setTime(Utils.getCurrentTime());
            // For account u1 and single name S the fid is "u1_S", giving server path
            // ".../u1_S.png" and local path pathDcimCache + "u1_S.png".
            fileInfo.setFid(DocApplication.accountInfo.getAccount()+"_" + DocApplication.singleNames.get(i));
            fileInfo.setPid(parent.getFid());
            fileInfo.setPname(parent.getName());
            fileInfo.setPathAddress(parent.getPathAddress() + parent.getFid() + "/");
            fileInfo.setPathChinessAdress(parent.getPathChinessAdress() + parent.getName() + "/");
            fileInfo.setlPid(parent.getPid());
            Log.d(TAG, "DocApplication.images.get(i).length =" + DocApplication.images.get(i).length);
            fileInfo.setPath("http://files.example/" + fileInfo.getFid() + ".png");
            fileInfo.setMobilePath(DocApplication.pathDcimCache + fileInfo.getFid() + ".png");
            fileInfo.setFileSize(new File(fileInfo.getMobilePath()).length());
            addfileInfos.add(fileInfo);
            Log.d(TAG, "MobilePath =" + fileInfo.getMobilePath());
        }
    }


    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        Log.d(TAG, "onResponse");
        if (isSuccess) {
            switch (file_change_type) {
                case SAVE:
                    addfileInfos = new ArrayList<>();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), FileInfo.class);
                            addfileInfos.add(fileInfo);
                        }
                        if (addfileInfos.size() > 0) {
                            Log.d(TAG, "savelistFromService =" + addfileInfos);
                            dialog.setText("正在保存...");
                            dialog.show();
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.SAVE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case DELET:
                    dialog.setText("正在删除");
                    dialog.show();
                    new GreenDaoTask().execute(FILE_CHANGE_TYPE.DELET);
                    break;
                case RENAME:
                    dialog.setText("正在保存");
                    dialog.show();
                    new GreenDaoTask().execute(FILE_CHANGE_TYPE.RENAME);
                    break;
            }
        } else if (file_change_type == FILE_CHANGE_TYPE.RENAME) {
            restoreRenamedName();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (file_change_type == FILE_CHANGE_TYPE.RENAME) {
            restoreRenamedName();
        }
    }

    /**
     * Puts the saved old name back on the first selected item, which must still be the item
     * renamed in the rename dialog.
     */
    private void restoreRenamedName() {
        FileInfo fileInfo = mAdapter.getSelectItemInfos().get(0);
        fileInfo.setName(fileInfo.getOldName());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.full_take:
                // The label is set from the state before toggling, so it always names what the
                // next tap will do.
                if (mAdapter.isFullSelect()) {
                    full_take.setText("全选");
                } else {
                    full_take.setText("取消全选");
                }
                mAdapter.fullSelect();
                break;
            case R.id.move:
                // Items inside a type-2 parent cannot be moved or copied; otherwise the selection
                // goes to the host with 1 for move.
                if (parent.getType() == 2) {
                    Toast.makeText(getActivity(), "留档文件不支持移动操作！", Toast.LENGTH_SHORT).show();
                } else {
                    if (mAdapter.getSelectItemInfos().size() > 0) {
                        newTaskShowPictureFragmentCallBack.editCopyMove(mAdapter.getSelectItemInfos(), getActivity().getIntent().getExtras().getString("taskName"), 1);
                    } else {
                        Toast.makeText(getActivity(), "请选择要移动的图片！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.copy:
                if (parent.getType() == 2) {
                    Toast.makeText(getActivity(), "留档文件不支持复制操作！", Toast.LENGTH_SHORT).show();
                } else {
                    if (mAdapter.getSelectItemInfos().size() > 0) {
                        newTaskShowPictureFragmentCallBack.editCopyMove(mAdapter.getSelectItemInfos(), getActivity().getIntent().getExtras().getString("taskName"), 0);
                    } else {
                        Toast.makeText(getActivity(), "请选择要复制的文件！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rename:
                // Rename works on exactly one selected item. The dialog is prefilled with the
                // middle name segment, for example "Invoice" from "u1_Invoice_N".
                if (mAdapter.getSelectItemInfos().size() == 1) {
                    renameDialog = new DeleteDialog(getActivity());
                    renameDialog.setTitle("重命名").setEditTextHint("请输入新名字").setEditText(mAdapter.getSelectItemInfos().get(0).getName().split("_")[1]).setPositiveBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (StringUtils.isEmpty(renameDialog.getName())) {
                                Toast.makeText(getActivity(), "名字不能为空！", Toast.LENGTH_SHORT).show();
                            } else if (renameDialog.getName().equals(mAdapter.getSelectItemInfos().get(0).getName().split("_")[1])) {
                                renameDialog.dismiss();
                            } else {
                                // The new name keeps the first and third segments, so
                                // "u1_Invoice_N" renamed to "Bill" becomes "u1_Bill_N". The item
                                // changes in memory before the update request, with oldName kept
                                // for restoreRenamedName, and an unchanged name closes the dialog
                                // without a request.
                                List<FileInfo> uploadList = new ArrayList<>();
                                FileInfo fileInfo = mAdapter.getSelectItemInfos().get(0);
                                String[] strings = fileInfo.getName().split("_");
                                fileInfo.setOldName(fileInfo.getName());
                                fileInfo.setName(strings[0]+"_"+renameDialog.getName() + "_" + strings[2]);
                                uploadList.add(fileInfo);
                                Map<String, String> data = new HashMap<>();
                                data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                                data.put("fileitems", GSonUtil.createGSon().toJson(uploadList));
                                file_change_type = FILE_CHANGE_TYPE.RENAME;
                                volleyUtil.getFromServiceByString(data, "http://archive.example/archive/archive/updateManyFile.do", "正在保存...", getActivity(), true, true);
                                renameDialog.dismiss();
                            }
                        }
                    }).setCancelBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            renameDialog.dismiss();
                        }
                    }).show();
                } else {
                    Toast.makeText(getActivity(), "请选择一个文件进行操作！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_share:
                // Only selected items whose local file still exists are shared; one file uses
                // ACTION_SEND and several use ACTION_SEND_MULTIPLE.
                List<FileInfo> fileInfosShare = new ArrayList<>();
                for (FileInfo fileInfo : mAdapter.getSelectItemInfos()) {
                    if (!(fileInfo.getMobilePath() == null || !new File(fileInfo.getMobilePath()).exists())) {
                        fileInfosShare.add(fileInfo);
                    }
                }
                if (fileInfosShare.size() > 0) {
                    if (fileInfosShare.size() > 1) {
                        ArrayList<Uri> files = new ArrayList<>();
                        for (FileInfo fileInfo : fileInfosShare) {
                            Uri fileUri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                fileUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName() + ".fileprovider", new File(fileInfo.getMobilePath()));
                            } else {
                                fileUri = Uri.fromFile(new File(fileInfo.getMobilePath()));
                            }
                            files.add(fileUri);
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("*/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                        startActivity(Intent.createChooser(intent, "分享"));
                    } else {
                        Intent fileIntent = new Intent(Intent.ACTION_SEND);
                        fileIntent.setType("*/*");
                        Uri fileUri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            fileUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName() + ".fileprovider", new File(fileInfosShare.get(0).getMobilePath()));
                        } else {
                            fileUri = Uri.fromFile(new File(fileInfosShare.get(0).getMobilePath()));
                        }
                        Log.d(TAG, "fileUri =" + fileUri);
                        fileIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        startActivity(Intent.createChooser(fileIntent, "分享"));
                    }
                    // Edit mode ends right after the chooser is launched, whatever the user picks
                    // there.
                    backToNormal();
                } else {
                    Toast.makeText(getActivity(), "请至少选择一个有效的文件进行操作！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_encode:
                // A selected item with no local path or with the "me" extension empties the list
                // and stops the scan, so the whole action is refused; items whose file is missing
                // are skipped. For example, selecting a.jpg and b.me shows the refusal toast.
                fileInfos = new ArrayList<>();
                for (FileInfo fileInfo : mAdapter.getSelectItemInfos()) {
                    if (fileInfo.getMobilePath() == null) {
                        fileInfos.clear();
                        break;
                    } else if (Utils.getExtensionName(fileInfo.getMobilePath()).equals("me")) {
                        fileInfos.clear();
                        break;
                    } else if (!(fileInfo.getMobilePath() == null || !new File(fileInfo.getMobilePath()).exists())) {
                        fileInfos.add(fileInfo);
                    }
                }
                if (fileInfos.size() > 0) {
                    // The popup collects the password; its answer comes back through setResult,
                    // which starts the ENCODE task on the fileInfos snapshot taken here.
                    codePopupWindow.show(contentView, true);
                    backToNormal();
                } else {
                    Toast.makeText(getActivity(), "请至少选择一个未加密的有效文件进行操作！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.delete:
                if (mAdapter.getSelectItemInfos().size() > 0) {
                    // After confirmation the selected fids are sent quoted and comma-joined, for
                    // example 'u1_A','u1_B'. The local rows and grid items are removed only after
                    // the server confirms, by the DELET task.
                    NewCommonDialog deleteDialog = new NewCommonDialog(getActivity());
                    deleteDialog.setTitle("删除文件").setContent("确认删除选中的文件吗？").setPositiveBtn("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> params = new HashMap<>();
                            params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                            stringBuffer = new StringBuffer();
                            for (int i = 0; i < mAdapter.getSelectItemInfos().size(); i++) {
                                if (i == mAdapter.getSelectItemInfos().size() - 1) {
                                    stringBuffer.append("'" + mAdapter.getSelectItemInfos().get(i).getFid() + "'");
                                } else {
                                    stringBuffer.append("'" + mAdapter.getSelectItemInfos().get(i).getFid() + "'");
                                    stringBuffer.append(",");
                                }
                            }
                            params.put("fid", stringBuffer.toString());
                            file_change_type = FILE_CHANGE_TYPE.DELET;
                            volleyUtil.getFromServiceByString(params, "http://archive.example/archive/archive/deleteManyFile.do", "正在删除...", getActivity(), true, true);
                            deleteDialog.dismiss();
                        }
                    }).setCancelBtn("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteDialog.dismiss();
                        }
                    }).show();
                } else {
                    Toast.makeText(getActivity(), "请选择要删除的文件！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_ocr:
                // OCR needs exactly one selected item whose local file exists and is an image. Its
                // middle name segment is stored so the text file saved after OCR is named after
                // it.
                if (mAdapter.getSelectItemInfos().size() == 1) {
                    fileInfoOcr = mAdapter.getSelectItemInfos().get(0);
                    Log.d(TAG, "fileInfoOcr =" + fileInfoOcr);
                    if (fileInfoOcr.getMobilePath() == null) {
                        Toast.makeText(getActivity(), "选择的文件不存在！", Toast.LENGTH_SHORT).show();
                    } else {
                        int mediaMimeType = PictureMimeType.isPictureType(PictureMimeType.fileToType(new File(fileInfoOcr.getMobilePath())));
                        if (!new File(fileInfoOcr.getMobilePath()).exists() || mediaMimeType != PictureMimeType.ofImage()) {
                            Toast.makeText(getActivity(), "请选择一张有效的图片文件进行操作！！", Toast.LENGTH_SHORT).show();
                        } else {
                            pdf_OCR_Encode_Name = fileInfoOcr.getName().split("_")[1];
                            Log.d(TAG, "pdf_OCR_Encode_Name =" + pdf_OCR_Encode_Name);
                            dialog.setText("正在识别...");
                            dialog.show();
                            new GreenDaoTask().execute(FILE_CHANGE_TYPE.OCR);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择一个图片进行操作！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_pdf:

                // Only selected items with an existing local file are merged, and a single
                // non-image among them refuses the whole merge.
                fileInfos = new ArrayList<>();
                for (FileInfo fileInfo : mAdapter.getSelectItemInfos()) {
                    if (!(fileInfo.getMobilePath() == null || !new File(fileInfo.getMobilePath()).exists())) {
                        fileInfos.add(fileInfo);
                    }
                }
                if (fileInfos.size() > 0) {
                    boolean isAllImage = true;
                    for (FileInfo fileInfo : fileInfos) {
                        int mediaMimeType = PictureMimeType.isPictureType(PictureMimeType.fileToType(new File(fileInfo.getMobilePath())));
                        //图片
                        if (!(mediaMimeType == PictureMimeType.ofImage())) {
                            isAllImage = false;
                            break;
                        }
                    }
                    if (!isAllImage) {
                        Toast.makeText(getActivity(), "勾选的文件中含有非图像文件！！", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.setText("正在合成...");
                        dialog.show();
                        // The PDF name is "account_generated", and the QR code is created first;
                        // createPdf runs only when that step reports success.
                        String fileName = DocApplication.accountInfo.getAccount()+"_"+Utils.getPictureName();
                        Pdfutils pdfutils = new Pdfutils(getActivity());
                        new File(DocApplication.pathOther + "doc_qrcode.png");
                        pdfutils.createQrcode(new Pdfutils.QrcodeCallBack() {
                            @Override
                            public void isQrcodeSuccess(boolean isSuccess) {
                                if (isSuccess) {
                                    createPdf(fileName, fileInfos, pdfutils);
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(getActivity(), "请至少选择一张有效的图片进行操作！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.append_dix:
                // The two entries offered here come back as text through createNewTask, which
                // compares against the first one.
                List<String> stringList = new ArrayList<>();
                stringList.add("添加图片/视频");
                stringList.add("添加其他文件");
                PickExitCompanyDialog pickExitCompanyDialog = new PickExitCompanyDialog(getActivity(), stringList,PickExitCompanyDialog.TYPE_MainTaskAdapter);
                pickExitCompanyDialog.setListener(this).setTitle("选择添加方式").show();
                break;
            case R.id.tv_take:
                // isTake makes the post-quota step open the camera instead of the image picker.
                isTake = true;
                judgeToTake();
                break;
        }
    }

    /**
     * On success the PDF, expected at pathOther + fileName + ".pdf", goes through the same
     * HANDLE_RESULT_DIXS save path as picked files, with requestCode set by hand so the
     * single-path branch is taken and the name uses the first source's middle segment. On failure
     * only the dialog is closed.
     */
    private void createPdf(String fileName, List<FileInfo> fileInfos, Pdfutils pdfutils) {
        pdfutils.createPdf(fileName, fileInfos, new Pdfutils.PdfResultCallBack() {
            @Override
            public void isSuccess(boolean isSuccess) {
                if (isSuccess) {
                    Log.d(TAG, "createPdf success!");
                    requestCode = REQUESTCODE_FROM_PDF;
                    pdf_OCR_Encode_Name = fileInfos.get(0).getName().split("_")[1];
                    Log.d(TAG, "pdf_OCR_Encode_Name =" + pdf_OCR_Encode_Name);
                    dialog.setText("正在保存PDF...");
                    pdfPathString = DocApplication.pathOther + fileName + ".pdf";
                    new GreenDaoTask().execute(FILE_CHANGE_TYPE.HANDLE_RESULT_DIXS);
                    backToNormal();
                } else {
                    Log.d(TAG, "createPdf failed!");
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Free type 0 asks the server for the upload quota before continuing, and types 1 and 2 go
     * straight to the camera or picker; other values do nothing.
     */
    private void judgeToTake() {
        userType = DocApplication.accountInfo.getFreeType();
        if (userType == 0) {
            judgeFromService();
        } else if (userType == 1 || userType == 2) {
            if (isTake) {
                takePicture();
            } else {
                pickLocalDix();
            }
        }

    }

    /**
     * Only accounts of type 1 may open the renewal screen, passed type 1; other accounts get a
     * toast.
     */
    private void showNoMoneyDialog() {
        MyStytleDialog myStytleDialog_pc = new MyStytleDialog(getActivity());
        myStytleDialog_pc.setTitle("温馨提示").setContent("你的账号已欠费停用，如需恢复使用，请续费。").setKnowBtn("续费", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int type = Integer.valueOf(DocApplication.accountInfo.getAccountType());
                if (type == 1) {
                    Intent payIntent = new Intent(getActivity(), AccountXuFeiActivity.class);
                    Bundle paybundle = new Bundle();
                    paybundle.putInt("type", 1);
                    payIntent.putExtras(paybundle);
                    startActivity(payIntent);
                    myStytleDialog_pc.dismiss();
                } else {
                    Toast.makeText(getActivity(), "您使用的账号没有支付权限，请使用管理员账号进行支付！", Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    /**
     * Uses its own VolleyUtil with its own callback, so the quota reply never reaches onResponse
     * and leaves file_change_type alone.
     */
    private void judgeFromService() {
        VolleyUtil volleyUtil = new VolleyUtil(getActivity(), new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("resultObj");
                        if (userType == 0) {
                            String fileCount = jsonObject1.getString("uploadFileCount");
                            // The limit comes from the first entry of productList and defaults to
                            // 100 when its fileCount is empty. An empty productList makes
                            // getString(0) throw JSONException, which is caught and printed, so
                            // neither the limit dialog nor the capture runs.
                            ProductUpdateInfo productUpdateInfo = GSonUtil.createGSon().fromJson(jsonObject1.getJSONArray("productList").getString(0), ProductUpdateInfo.class);
                            int commonFileCount = 100;
                            if (!StringUtils.isEmpty(productUpdateInfo.getFileCount())) {
                                commonFileCount = Integer.valueOf(productUpdateInfo.getFileCount());
                            }
                            // The user is blocked once the uploaded count reaches the limit; with
                            // the default 100, a count of 100 opens the upgrade dialog and a count
                            // of 99 proceeds.
                            if (!StringUtils.isEmpty(fileCount) && Integer.valueOf(fileCount) >= commonFileCount) {
                                MyStytleDialog myStytleDialog_pc = new MyStytleDialog(getActivity());
                                myStytleDialog_pc.setTitle("已达到免费版本上限！").setContent("普通版用户仅可建立客户数x2，文件数x100；继续使用请删除文件或升级为专业版。").setKnowBtn("立即升级", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int type = Integer.valueOf(DocApplication.accountInfo.getAccountType());
                                        if (type == 1) {
                                            Intent payIntent = new Intent(getActivity(), AccountUpdateProductListActivity.class);
                                            Bundle paybundle = new Bundle();
                                            payIntent.putExtras(paybundle);
                                            startActivity(payIntent);
                                            myStytleDialog_pc.dismiss();
                                        } else {
                                            Toast.makeText(getActivity(), "您使用的账号没有支付权限，请使用管理员账号进行支付！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();

                            } else {
                                if (isTake) {
                                    takePicture();
                                } else {
                                    pickLocalDix();
                                }
                            }
                        } else if (userType == 1) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("accountCompanyId", DocApplication.accountInfo.getAccountCompanyId());
        if (userType == 0) {
            volleyUtil.getFromServiceByString(params, "http://archive.example/archive/getConfig/getCommonProdConfig", "正在加载...", getActivity(), false, true);
        } else if (userType == 1) {

        }
    }

    /**
     * From API 23 the camera permission is checked at run time; when missing it is requested with
     * REQUEST_CARMER and the flow continues in onRequestPermissionsResult.
     */
    private void takePicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CARMER);
            } else {
                takePhoto();
            }
        } else {
            takePhoto();
        }
    }

    private void pickLocalDix() {
        // The system image picker's result returns as REQUEST_LOCAL_PHOTO and is handled
        // synchronously by handleResultDix.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_LOCAL_PHOTO);
        showPicturePopupWindow.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_CARMER:
                        takePhoto();
                        break;
                    default:
                        break;
                }
            } else {
                switch (requestCode) {

                    case REQUEST_CARMER:
                        toRequestCameraMySelfePermisson();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void toRequestCameraMySelfePermisson() {
        // Offers to open this app's details screen in system settings, addressed by a package:
        // URI, where the camera permission can be switched on.
        DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity());
        dialogPopupWindow.setText("权限申请：在设置-应用-权限中开启相机权限，以正常使用拍摄功能").setNegativeBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
            }
        }).setPositiveBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(TAG, "getPackageName(): " + getActivity().getPackageName());
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogPopupWindow.show(getActivity().getWindow().getDecorView());
    }

    private void takePhoto() {
        // The camera screen stores its shots in DocApplication's shared lists; on RESULT_OK
        // saveFile turns them into records.
        Intent intent = new Intent(getActivity(), NewCameraActivity.class);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Leaves edit mode and clears select-all. The capture button comes back where it is offered.
     */
    public void backToNormal() {
        Log.d(TAG, "backToNormal");
        full_take.setText("全选");
        mAdapter.setFullSelect(false);
        mAdapter.setType(TYPE_NORMAL);
        if (status == 1 || (status == 2 && parent.getType() == 2)) {
            tv_take.setVisibility(View.VISIBLE);
        }
        edit_layout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * One enum serves both as the GreenDaoTask argument and as the value of file_change_type.
     */
    enum FILE_CHANGE_TYPE {
        MOVE, SAVE, COPY, DELET, QUERY, RENAME, HANDLE_RESULT_DIXS, HANDLE_TAKE_PHOTO, ENCODE, OCR
    }

    /**
     * Each instance runs one kind of work: doInBackground does the database or file work on a
     * worker thread and returns the kind so onPostExecute can update the UI on the main thread. An
     * AsyncTask can execute only once, hence a new instance per use, and execute runs tasks one
     * after another on the shared serial executor.
     */
    public class GreenDaoTask extends AsyncTask<FILE_CHANGE_TYPE, FILE_CHANGE_TYPE, FILE_CHANGE_TYPE> {

        @Override
        protected FILE_CHANGE_TYPE doInBackground(FILE_CHANGE_TYPE... integers) {
            Log.d(TAG, "GreenDaoTask doInBackground :  " + integers[0]);
            switch (integers[0]) {
                case QUERY:
                    Log.d(TAG, " ---QUERY----  ");
                    queryfileInfos.clear();
                    // Rows are loaded by the parent's fid, the same value written as pid into each
                    // new record.
                    queryfileInfos = DocApplication.dbManager.queryUserListByPid(parent.getFid());
                    break;
                case SAVE:
                    Log.d(TAG, " ---SAVE----  ");
                    // Inserts the records returned by the server, not the ones built locally.
                    DocApplication.dbManager.insertUserList(addfileInfos);
                    break;
                case COPY:
                    Log.d(TAG, " ---COPY----  ");
                    break;
                case MOVE:
                    Log.d(TAG, " ---MOVE----  ");
                    break;
                case DELET:
                    Log.d(TAG, " ---DELET----  ");
                    // Deletes the current selection, which has to be the same set whose fids were
                    // sent to the server.
                    DocApplication.dbManager.deleteUserList(mAdapter.getSelectItemInfos());
                    break;
                case RENAME:
                    Log.d(TAG, " ---RENAME----  ");
                    // The name is rebuilt from oldName and the dialog text, giving the same result
                    // the click handler already applied, before the change is written locally.
                    String[] strings = mAdapter.getSelectItemInfos().get(0).getOldName().split("_");
                    mAdapter.getSelectItemInfos().get(0).setName(strings[0]+"_"+renameDialog.getName() + "_" + strings[2]);
                    DocApplication.dbManager.updateUserList(mAdapter.getSelectItemInfos());
                    break;
                case HANDLE_TAKE_PHOTO:
                    saveFile();
                    break;
                case HANDLE_RESULT_DIXS:
                    handleResultDixS();
                    break;
                // The key is set once for the whole batch. Each output goes under pathOther with a
                // ".me" ending, which is the mark the encode button uses to refuse already encoded
                // files. The loop stops at the first failure, and the list is emptied on the UI
                // thread ahead of onPostExecute, so nothing from that run is saved. Source files
                // are deleted only after every encode succeeded, and only when isDelete is set.
                case ENCODE:
                    henchengFilePathList.clear();
                    // The key is set globally on EncodeUtil before the loop; each output's base
                    // name comes from EncodeUtil.runEncode applied to the source's extension.
                    EncodeUtil.setPrivateKey(password);
                    for (int i = 0; i < fileInfos.size(); i++) {
                        encodeFilePath = fileInfos.get(i).getMobilePath();
                        henchengFilePath = DocApplication.pathOther + EncodeUtil.runEncode(Utils.getExtensionName(encodeFilePath)) + ".me";
                        isEncodeSuccess = EncodeUtil.run_encode_file(encodeFilePath, henchengFilePath, 0);
                        if (!isEncodeSuccess) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    henchengFilePathList.clear();
                                    Toast.makeText(getActivity(), "文件加密失败！", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        } else {
                            henchengFilePathList.add(henchengFilePath);
                        }
                    }
                    // isEncodeSuccess holds the result of the last file tried, which after the
                    // loop is true only if no file failed.
                    if (isEncodeSuccess && isDelete) {
                        for (FileInfo fileInfo : fileInfos) {
                            if (new File(fileInfo.getMobilePath()).exists()) {
                                new File(fileInfo.getMobilePath()).delete();
                            }
                        }
                    }
                    break;
                case OCR:
                    Log.d(TAG, " ---OCR----  ");
                    // 通用文字识别参数设置
                    GeneralBasicParams param = new GeneralBasicParams();
                    param.setDetectDirection(true);
                    param.setImageFile(new File(fileInfoOcr.getMobilePath()));
                    // 调用通用文字识别服务
                    OCR.getInstance(getActivity()).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
                        @Override
                        public void onResult(GeneralResult result) {
                            Log.d(TAG, " ---onResult----  ");
                            // Recognized lines are joined one per line with a trailing newline,
                            // for example "A" and "B" become "A\nB\n".
                            final StringBuffer sb = new StringBuffer();
                            for (WordSimple word : result.getWordList()) {
                                sb.append(word.getWords());
                                sb.append("\n");
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, " ---runOnUiThread----  ");
                                    Log.d(TAG, "sb = " + String.valueOf(sb));
                                    Log.d(TAG, "result = " + result.getJsonRes());
                                    Toast.makeText(getActivity(), "识别成功！", Toast.LENGTH_SHORT).show();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Intent intent = new Intent(getActivity(), OcrResultActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("result", String.valueOf(sb));
                                    bundle.putString("path", fileInfoOcr.getMobilePath());
                                    intent.putExtras(bundle);
                                    // The result screen is started for REQUESTCODE_FROM_TXT; when
                                    // it returns RESULT_OK its "path" extra is saved as a new file
                                    // in this folder.
                                    startActivityForResult(intent, REQUESTCODE_FROM_TXT);
                                }
                            });
                        }

                        @Override
                        public void onError(OCRError error) {
                            Log.d(TAG, "onError = " + error.toString());
                            Toast.makeText(getActivity(), "识别失败！" + error.toString(), Toast.LENGTH_SHORT).show();
                            // The loading dialog is closed on the UI thread after a recognition
                            // error.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                    break;
            }

            // Returning the kind lets onPostExecute choose the matching UI step.
            return integers[0];
        }

        @Override
        protected void onPostExecute(FILE_CHANGE_TYPE integers) {
            super.onPostExecute(integers);
            Log.d(TAG, " ---onPostExecute----  ");
            switch (integers) {
                case QUERY:
                    Log.d(TAG, " ---QUERY----  ");
                    // The grid gets the loaded list, and 200 ms later the hint popup appears
                    // unless the "show_picture_tis" preference is "1"; the popup is created once
                    // and reused.
                    mAdapter.setList(queryfileInfos);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String tis = SharedPreferenceUtil.getSahrePreference(getActivity(), "show_picture_tis");
                            if (StringUtils.isEmpty(tis) || !tis.equals("1")) {
                                if (tisPopupWindow == null) {
                                    tisPopupWindow = new TisPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_tis, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, getActivity(), getActivity(), 6, null);
                                }
                                if (!tisPopupWindow.isShowing()) {
                                    tisPopupWindow.show(contentView);
                                }
                            }
                        }
                    }, 200);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case SAVE:
                    Log.d(TAG, " ---SAVE----  ");
                    // Appends the server's records, leaves edit mode and closes the dialog.
                    mAdapter.append(addfileInfos);
                    backToNormal();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case COPY:
                    Log.d(TAG, " ---COPY----  ");
                    backToNormal();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case MOVE:
                    Log.d(TAG, " ---MOVE----  ");
                    backToNormal();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case DELET:
                    Log.d(TAG, " ---DELET----  ");
                    // The adapter removes its selected items after the database rows are gone.
                    mAdapter.delet();
                    backToNormal();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case RENAME:
                    mAdapter.notifyDataSetChanged();
                    Log.d(TAG, " ---RENAME----  ");
                    backToNormal();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case HANDLE_TAKE_PHOTO:
                case HANDLE_RESULT_DIXS:
                    // Camera and file results share the upload step. An empty list, for example
                    // when every picked file was rejected, shows a failure toast and sends
                    // nothing, and a non-empty one is sent with file_change_type SAVE.
                    if (addfileInfos.size() > 0) {
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                        params.put("fileitems", GSonUtil.createGSon().toJson(addfileInfos));
                        file_change_type = FILE_CHANGE_TYPE.SAVE;
                        volleyUtil.getFromServiceByString(params, "http://archive.example/archive/archive/createManyFile.do", "正在保存...", getActivity(), true, true);
                    } else {
                        Toast.makeText(getActivity(), "文件获取失败，操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case ENCODE:
                    // When the encode produced outputs, they are saved as new files through the
                    // REQUESTCODE_FROM_ENCODE branch; after any failure the list is empty and
                    // nothing is saved.
                    if (henchengFilePathList.size() > 0) {
                        requestCode = REQUESTCODE_FROM_ENCODE;
                        dialog.setText("正在保存加密文件...");
                        dialog.show();
                        new GreenDaoTask().execute(FILE_CHANGE_TYPE.HANDLE_RESULT_DIXS);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case OCR:
                    // Only edit mode ends here; the OCR callbacks close the dialog and open the
                    // result screen.
                    backToNormal();
                    break;
            }
        }
    }

}
