/*
 * Captures document photos, lets the user crop and name them, and records each result in the
 * static lists on DocApplication. A "camera" preference of "1" hands capture to the system camera
 * app through an intent; any other value drives an in-app Camera preview on a SurfaceView. Either
 * path writes the raw image to a file and may compress it ("compress_percent" "0" skips
 * compression). It then shows the result in a crop view through PictureTask, which switches
 * between background work and nested Glide loads on the UI thread. The isFinish flag gates new
 * captures until processing ends. compressFileOne, or compressFileSecond when the first is null,
 * names the current image, which the success button renames into the cache directory.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.DeleteDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.json.JSONObject;

/**
 * Serves as the preview surface's lifecycle listener, the click listener for every button, and a
 * VolleyUtil network callback whose two methods do nothing.
 */
public class NewCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, VolleyUtil.NetWorkCallback {


    private static final String TAG = "NewCameraActivity";
    /**
     * Request code passed to startActivityForResult by captureBySystem and matched in
     * onActivityResult.
     */
    private static final int CAMERA_PHOTO = 100;
    private SurfaceView mPreview;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Capture gate. A capture click sets it false. It returns to true when focus fails, the file
     * write fails, the system camera is cancelled, the camera is null, or the processed image is
     * on screen. Taps on capture while it is false are ignored.
     */
    private boolean isFinish = true;
    private RelativeLayout camera_layout;
    private ImageView sure;
    private ImageView more;
    private ImageView photo;
    /**
     * Set on the UI thread by the crop view just before the EDITOR task reads it on the background
     * thread.
     */
    private Bitmap cropBitmap;
    /**
     * Current uncropped image. With percent "0" it is tempfileOne itself; otherwise it is the
     * compressed copy. It is chosen over compressFileSecond wherever the current file is picked,
     * so tv_save nulls it to make the cropped file current.
     */
    private File compressFileOne;
    /**
     * Compressed cropped image written by the EDITOR branch, at quality argument 100.
     */
    private File compressFileSecond;
    private File compressfile;
    private FloatingActionButton rePick;
    private FloatingActionButton success;
    /**
     * Raw image file, named by Utils.getPictureName() plus ".png". It goes in pathDcimCache when
     * percent is "0", otherwise in pathDcim.
     */
    private File tempfileOne;
    /**
     * Fixed file name under pathDcim, overwritten on every crop and deleted after compression.
     */
    private File tempfileSecond;
    private RelativeLayout crop_layout;
    private CropImageView iv_crop;
    private TextView tv_save;
    private TextView tv_back;
    private PhotoView easePhotoView;
    private PhotoView camera_layout_PhotoView;
    /**
     * Name taken from Utils.getPictureName() after each compression. setFinish uses it to build
     * the final file name and the list entries.
     */
    private String singleName;
    /**
     * Read once in createContentView. "1" selects the system camera; null, empty or any other
     * value selects the in-app preview.
     */
    private String cameraShar;
    private ImageView focuse_image;
    /**
     * Decoded compressed image handed to the crop view.
     */
    private Bitmap finalBitmap1;
    private TextView unread_msg_number;
    private FloatingActionButton capture;
    private RelativeLayout show_layout;
    private LoadingDialog dialog = null;
    /**
     * JPEG bytes from the last in-app onPictureTaken; appended to realImages when a capture is
     * shown.
     */
    private byte[] realData;

    private View contentView;

    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "NewCameraActivity createContentView");
        DocApplication.images.clear();
        DocApplication.names.clear();
        DocApplication.realImages.clear();
        DocApplication.singleNames.clear();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_camera, parent);
        show_layout = contentView.findViewById(R.id.show_layout);
        easePhotoView = contentView.findViewById(R.id.easePhotoView);
        camera_layout_PhotoView = contentView.findViewById(R.id.camera_layout_PhotoView);
        easePhotoView.setEnabled(true);
        camera_layout_PhotoView.setEnabled(true);
        more = contentView.findViewById(R.id.more);
        rePick = contentView.findViewById(R.id.rePick);
        success = contentView.findViewById(R.id.success);
        success.setOnClickListener(this);
        rePick.setOnClickListener(this);
        camera_layout = contentView.findViewById(R.id.camera_layout);
        sure = contentView.findViewById(R.id.sure);
        photo = contentView.findViewById(R.id.photo);
        focuse_image = contentView.findViewById(R.id.focuse_image);
        unread_msg_number = contentView.findViewById(R.id.unread_msg_number);
        sure.setOnClickListener(this);
        photo.setOnClickListener(this);
        capture = contentView.findViewById(R.id.capture);
        capture.setOnClickListener(this);
        mPreview = (SurfaceView) findViewById(R.id.preview);
        mPreview.setOnClickListener(this);
        mHolder = mPreview.getHolder();
        mHolder.addCallback(this);
        iv_crop = (CropImageView) findViewById(R.id.iv_crop);
        crop_layout = (RelativeLayout) findViewById(R.id.crop_layout);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        findViewById(R.id.tv_repick).setOnClickListener(this);

        // One loading dialog serves every processing step. Outside touches cannot cancel it, so it
        // stays until code dismisses it.
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);

        cameraShar = SharedPreferenceUtil.getSahrePreference(this, "camera");
        // In system-camera mode the camera app opens straight away, with no in-app preview.
        if (!StringUtils.isEmpty(cameraShar) && cameraShar.equals("1")) {
            captureBySystem();
        }

        // Shared by every Glide load here. It bypasses the memory and disk caches, so a file path
        // that is reused, such as tempfileSecond, is decoded afresh rather than served from cache.
        gildeOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtils.isEmpty(cameraShar) || !cameraShar.equals("1")) {
            if (mCamera == null) {
                mCamera = getCamera();
                if (mHolder != null && mCamera != null) {
                    setStartPreview(mCamera, mHolder);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (StringUtils.isEmpty(cameraShar) || !cameraShar.equals("1")) {
            releaseCamera();
        }
    }

    /**
     * 获取Camera实例
     */
    private Camera getCamera() {
        Log.d(TAG, "  getCamera()");
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, " camera = null");
        }
        return camera;
    }

    /**
     * 预览相机
     */
    private void setStartPreview(Camera camera, SurfaceHolder holder) {
        Camera.Parameters parameters = camera.getParameters();
        try {
            camera.setPreviewDisplay(holder);
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG, "  portrait");
                parameters.set("orientation", "landscape");
                parameters.set("rotation", 90);
                camera.setDisplayOrientation(90);
            } else {
                Log.d(TAG, "  landscape");
                parameters.set("orientation", "portrait");
                parameters.set("rotation", 0);
                camera.setDisplayOrientation(0);
            }
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_PHOTO) {
            Log.e(TAG, "CAMERA_PHOTO回调");
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "系统拍照图路径：compressFileSecond path =" + tempfileOne.getAbsolutePath());
                Log.d(TAG, "原图大小： compressFileSecond size = " + Utils.getReadableFileSize(tempfileOne.length()));
                dialog.setText("正在处理图片...");
                dialog.show();
                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(contentView.getContext()).asBitmap().load(tempfileOne.getAbsoluteFile()).apply(gildeOptions).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Log.d(TAG, "onResourceReady--> get the width and  height");
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        Log.d(TAG, "width " + width);
                        Log.d(TAG, "height " + height);
                        Utils.setMaxHeight = height;
                        Utils.setMaxWidth = width;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new PictureTask().execute(CARMEA_TYPE.TAKE_BY_SYSTEM);
                            }
                        });
                    }
                });
            } else {
                // Cancelling or failing in the camera app restores the capture screen and allows
                // another capture.
                isFinish = true;
                camera_layout.setVisibility(View.VISIBLE);
                focuse_image.setVisibility(View.GONE);
                camera_layout_PhotoView.setVisibility(View.VISIBLE);
                rePick.setVisibility(View.GONE);
                success.setVisibility(View.GONE);
                capture.setVisibility(View.VISIBLE);
                focuse_image.setBackgroundResource(R.mipmap.ic_frame_normal);
            }
        }
    }

    private RequestOptions gildeOptions;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    more.setVisibility(View.GONE);
                }
            });
        }
    };

    private Handler handler = new Handler() {
        // Every message ends the screen with RESULT_OK and an empty intent. The captured images
        // reach the caller through the DocApplication lists, not through intent extras.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage");
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    /**
     * Creates the output file and starts the system camera with a file Uri in EXTRA_OUTPUT, so the
     * full-size image lands in tempfileOne. The result returns to onActivityResult under
     * CAMERA_PHOTO.
     */
    private void captureBySystem() {
        camera_layout_PhotoView.setVisibility(View.GONE);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        //创建拍照存储的图片文件
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String percent = SharedPreferenceUtil.getSahrePreference(NewCameraActivity.this, "compress_percent");
        Log.d(TAG, "percent =" + percent);
        // Example: percent "0" puts the raw file in pathDcimCache, where it is kept uncompressed.
        // Any other value, or none, puts it in pathDcim, from where it is compressed and then
        // deleted.
        if (!StringUtils.isEmpty(percent) && percent.equals("0")) {
            tempfileOne = new File(DocApplication.pathDcimCache + Utils.getPictureName() + ".png");
        } else {
            tempfileOne = new File(DocApplication.pathDcim + Utils.getPictureName() + ".png");
        }
        // If the file cannot be created, the failure is only logged and the camera app is still
        // launched.
        if (!tempfileOne.exists()) {
            try {
                tempfileOne.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri uri = Uri.fromFile(tempfileOne);
        Log.e(TAG, uri + "");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("orientation", 0);
        startActivityForResult(intent, CAMERA_PHOTO);
    }

    /**
     * 进行拍照
     */
    private void capture() {
        Camera.Parameters parameters = mCamera.getParameters();
        //自动聚焦模式
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(parameters);
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    mCamera.takePicture(null, null, mPictureCallback);
                } else {
                    isFinish = true;
                }
            }
        });
    }

    /**
     * Called from doInBackground on a worker thread, so the UI reset is posted to the main thread.
     * It re-enables capture and closes the loading dialog if it is open.
     */
    private void onTakeWriteFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFinish = true;
                focuse_image.setVisibility(View.GONE);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(NewCameraActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the preview callback, then stops the preview, then releases the camera. Nulling the
     * field lets onResume and the null checks in the surface callbacks see that no camera is held.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Keeps the JPEG bytes and marks the focus frame as done. It restarts the preview, which
     * takePicture stopped, then shows the dialog and starts the TAKE task to write and process the
     * bytes.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            realData = data;
            Log.d(TAG, "原图大小： realData size = " + Utils.getReadableFileSize(realData.length));
            focuse_image.setBackgroundResource(R.mipmap.ic_frame_ok);
            camera.startPreview();
            dialog.setText("正在处理图片...");
            dialog.show();
            new PictureTask().execute(CARMEA_TYPE.TAKE);
        }
    };

    /**
     * 保存图片
     */
    private void setFinish() {
        Log.d(TAG, "setFinish()");
        String name = singleName;
        Log.d(TAG, "name =" + name);

        compressfile = null;
        if (compressFileOne != null) {
            compressfile = compressFileOne;
        } else {
            compressfile = compressFileSecond;
        }

        if (compressfile.renameTo(new File(DocApplication.pathDcimCache + DocApplication.accountInfo.getAccount() + "_" + singleName + ".png"))) {
            Log.d(TAG, "rename CompressImage file  success " + "--->path =" + DocApplication.pathDcimCache + DocApplication.accountInfo.getAccount() + "_" + singleName + ".png");
            DocApplication.names.add(DocApplication.accountInfo.getAccount() + "_" + singleName + "_" + singleName);
            DocApplication.singleNames.add(singleName);
            Toast.makeText(NewCameraActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "rename CompressImage file  failed");
            Toast.makeText(NewCameraActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        focuse_image.setVisibility(View.GONE);
        easePhotoView.setVisibility(View.GONE);
        // Only system-camera mode shows this preview again, because captureBySystem hides it.
        if (!StringUtils.isEmpty(cameraShar) && cameraShar.equals("1")) {
            camera_layout_PhotoView.setVisibility(View.VISIBLE);
        }
        rePick.setVisibility(View.GONE);
        success.setVisibility(View.GONE);
        capture.setVisibility(View.VISIBLE);
        focuse_image.setBackgroundResource(R.mipmap.ic_frame_normal);
    }

    /**
     * Shows a rename dialog for the current image; the UI reset below runs as soon as the dialog
     * opens, not when a button is pressed.
     */
    private void setName() {
        DeleteDialog renameDialog = new DeleteDialog(this);
        String name = singleName;
        Log.d(TAG, "name =" + name);
        renameDialog.setTitle("设置图片名称").setEditText(name).setEditTextHint("请输入图片名称").setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File compressfile = null;
                if (compressFileOne != null) {
                    compressfile = compressFileOne;
                } else {
                    compressfile = compressFileSecond;
                }
                // The file is still named from singleName, while the names entry takes the edited
                // text in its middle part, e.g. "a_Edited_X". The dialog closes only on success
                // and stays open after a failed rename.
                if (compressfile.renameTo(new File(DocApplication.pathDcimCache + DocApplication.accountInfo.getAccount() + "_" + singleName + ".png"))) {
                    Log.d(TAG, "rename CompressImage file  success " + "--->path =" + DocApplication.pathDcimCache + DocApplication.accountInfo.getAccount() + "_" + singleName + ".png");
                    DocApplication.names.add(DocApplication.accountInfo.getAccount() + "_" + renameDialog.getName() + "_" + singleName);
                    DocApplication.singleNames.add(singleName);
                    Toast.makeText(NewCameraActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    renameDialog.dismiss();
                } else {
                    Log.d(TAG, "rename CompressImage file  failed");
                    Toast.makeText(NewCameraActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }).setCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding removes the current file and the raw tempfileOne. It drops the last
                // images and realImages entries, which a capture adds in pairs, and then refreshes
                // the thumbnail and count from whatever remains.
                File compressfile = null;
                if (compressFileOne != null) {
                    compressfile = compressFileOne;
                } else {
                    compressfile = compressFileSecond;
                }
                compressfile.delete();
                tempfileOne.delete();
                camera_layout.setVisibility(View.VISIBLE);
                DocApplication.images.remove(DocApplication.images.size() - 1);
                DocApplication.realImages.remove(DocApplication.realImages.size() - 1);
                if (DocApplication.images.size() > 0) {
                    photo.setImageBitmap(BitmapFactory.decodeByteArray(DocApplication.images.get(DocApplication.images.size() - 1), 0, DocApplication.images.get(DocApplication.images.size() - 1).length));
                    unread_msg_number.setVisibility(View.VISIBLE);
                    unread_msg_number.setText(String.valueOf(DocApplication.images.size()));
                } else {
                    photo.setImageBitmap(null);
                    unread_msg_number.setVisibility(View.GONE);
                    unread_msg_number.setText("");
                }
                renameDialog.dismiss();
                if (DocApplication.images.size() < 1) {
                    sure.setVisibility(View.GONE);
                }
            }
        }).show();
        focuse_image.setVisibility(View.GONE);
        easePhotoView.setVisibility(View.GONE);
        rePick.setVisibility(View.GONE);
        success.setVisibility(View.GONE);
        capture.setVisibility(View.VISIBLE);
        focuse_image.setBackgroundResource(R.mipmap.ic_frame_normal);
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated");
        if (mCamera != null)
            setStartPreview(mCamera, mHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        Log.d(TAG, "surfaceChanged");
        if (mCamera != null) {
            mCamera.stopPreview();
            setStartPreview(mCamera, mHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed");
        if (mCamera != null)
            releaseCamera();
    }

    @Override
    public void onResponse(JSONObject response, boolean errorCode, String errorM) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                // Deletes the uncropped file and nulls compressFileOne, so the file the EDITOR
                // task produces becomes the current one. The crop is taken here on the UI thread,
                // before the background task reads cropBitmap.
                dialog.setText("正在剪切...");
                dialog.show();
                compressFileOne.delete();
                compressFileOne = null;
                cropBitmap = iv_crop.crop();
                new PictureTask().execute(CARMEA_TYPE.EDITOR);
                break;
            case R.id.sure:
                // Finishes through the handler with RESULT_OK.
                handler.sendEmptyMessage(0);
                break;
            case R.id.preview:
                // Tapping the preview refocuses with no callback.
                if (mCamera != null)
                    mCamera.autoFocus(null);
                break;
            case R.id.capture:
                Log.d(TAG, "isFinsh =" + isFinish);
                Log.d(TAG, "cameraShar =" + cameraShar);
                // Clearing isFinish first makes repeated taps do nothing until processing resets
                // it; with no camera the flag is restored at once.
                if (isFinish) {
                    isFinish = false;
                    if (!StringUtils.isEmpty(cameraShar) && cameraShar.equals("1")) {
                        captureBySystem();
                    } else if (mCamera != null) {
                        focuse_image.setVisibility(View.VISIBLE);
                        focuse_image.setBackgroundResource(R.mipmap.ic_frame_normal);
                        // The preview is restarted first because the camera cannot focus or shoot
                        // while it is stopped.
                        mCamera.startPreview();
                        capture();
                    } else {
                        isFinish = true;
                    }
                }
                break;
            case R.id.rePick:
            // Throws away the current capture. It deletes its file, drops the last images and
            // realImages entries when present, and rebuilds the thumbnail from the last committed
            // file under setFinish's naming. Example: with 2 images, one is removed, the badge
            // shows "1", and the thumbnail is pathDcimCache + account + "_" + last singleNames
            // entry + ".png". In system-camera mode the camera app reopens.
            case R.id.tv_repick:
                crop_layout.setVisibility(View.GONE);
                File compressfile = null;
                if (compressFileOne != null) {
                    compressfile = compressFileOne;
                } else {
                    compressfile = compressFileSecond;
                }
                compressfile.delete();
                camera_layout.setVisibility(View.VISIBLE);
                if (DocApplication.images.size() > 0) {
                    DocApplication.images.remove(DocApplication.images.size() - 1);
                }
                if (DocApplication.realImages.size() > 0) {
                    DocApplication.realImages.remove(DocApplication.realImages.size() - 1);
                }
                if (DocApplication.images.size() > 0) {
                    compressfile = new File(DocApplication.pathDcimCache + DocApplication.accountInfo.getAccount() + "_" + DocApplication.singleNames.get(DocApplication.singleNames.size() - 1) + ".png");
                    if (compressfile != null)
                        Glide.with(this).load(compressfile).apply(gildeOptions).into(photo);
                    unread_msg_number.setVisibility(View.VISIBLE);
                    unread_msg_number.setText(String.valueOf(DocApplication.images.size()));
                } else {
                    photo.setImageBitmap(null);
                    unread_msg_number.setVisibility(View.GONE);
                    unread_msg_number.setText("");
                }
                focuse_image.setBackgroundResource(R.mipmap.ic_frame_normal);
                focuse_image.setVisibility(View.GONE);
                easePhotoView.setVisibility(View.GONE);
                rePick.setVisibility(View.GONE);
                success.setVisibility(View.GONE);
                capture.setVisibility(View.VISIBLE);
                if (DocApplication.images.size() < 1) {
                    sure.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(cameraShar) && cameraShar.equals("1")) {
                    captureBySystem();
                }
                break;
            case R.id.success:
                // Commits after a 300 ms delay. The handler runs on the main thread, so the inner
                // runOnUiThread runs its block straight away.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                camera_layout.setVisibility(View.VISIBLE);
                                setFinish();
                            }
                        });
                    }
                }, 300);
                break;
            case R.id.tv_back:
                // Leaves the crop view without cropping; compressFileOne stays the current image.
                crop_layout.setVisibility(View.GONE);
                show_layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Picks the PictureTask branch: TAKE for in-app JPEG bytes, TAKE_BY_SYSTEM for a file written
     * by the camera app, EDITOR for a cropped bitmap.
     */
    enum CARMEA_TYPE {
        TAKE,
        EDITOR,
        TAKE_BY_SYSTEM
    }

    /**
     * Only doInBackground is overridden. File writes run on the worker thread, while every Glide
     * load and view change is posted back to the main thread. The result is always null and
     * nothing is done on completion.
     */
    public class PictureTask extends AsyncTask<CARMEA_TYPE, CARMEA_TYPE, CARMEA_TYPE> {

        public PictureTask() {
            super();
        }

        @Override
        protected CARMEA_TYPE doInBackground(CARMEA_TYPE... params) {
            Log.d(TAG, "GreenDaoTask doInBackground :  " + params[0]);
            switch (params[0]) {
                case EDITOR:
                    Log.d(TAG, " ---EDITOR----  ");
                    Log.d(TAG, "剪裁图的位图大小 = " + Utils.getReadableFileSize(cropBitmap.getByteCount()));
                    // Writes the crop bytes over the fixed temp file (append false). A write
                    // failure is only logged, and processing goes on with what is on disk.
                    tempfileSecond = new File(DocApplication.pathDcim + "tempfileSecond" + ".png");
                    if (!tempfileSecond.exists()) {
                        try {
                            tempfileSecond.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(tempfileSecond, false);
                        try {
                            fos.write(Utils.getByteArrary(cropBitmap));
                        } finally {
                            fos.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "剪裁图的原图大小： tempfileSecond size = " + Utils.getReadableFileSize(tempfileSecond.length()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                            // Decodes the temp file to set the Utils width and height, then
                            // compresses it inside the callback on the main thread and deletes the
                            // temp file.
                            Glide.with(contentView.getContext()).asBitmap().load(tempfileSecond.getAbsoluteFile()).apply(gildeOptions).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    Log.d(TAG, "onResourceReady--> get the width and  height");
                                    int width = resource.getWidth();
                                    int height = resource.getHeight();
                                    Log.d(TAG, "width " + width);
                                    Log.d(TAG, "height " + height);
                                    Utils.setMaxHeight = height;
                                    Utils.setMaxWidth = width;
                                    compressFileSecond = Utils.customNewCompressImage(Uri.fromFile(tempfileSecond), NewCameraActivity.this, 100);
                                    Log.d(TAG, "剪裁图的压缩图路径：compressFileSecond path =" + compressFileSecond.getAbsolutePath());
                                    Log.d(TAG, "剪裁图的压缩图大小： compressFileSecond size = " + Utils.getReadableFileSize(compressFileSecond.length()));
                                    tempfileSecond.delete();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            crop_layout.setVisibility(View.GONE);
                                            show_layout.setVisibility(View.VISIBLE);
                                            easePhotoView.setImageResource(0);
                                            Glide.with(NewCameraActivity.this).load(compressFileSecond).apply(gildeOptions).into(easePhotoView);
                                            camera_layout_PhotoView.setImageResource(0);
                                            Glide.with(NewCameraActivity.this).load(compressFileSecond).apply(gildeOptions).into(camera_layout_PhotoView);
                                            Glide.with(NewCameraActivity.this).load(compressFileSecond).apply(gildeOptions).into(photo);
                                            // Swaps the last images entry for a new placeholder,
                                            // so the count stays the same; a TAKE step must have
                                            // added that entry first.
                                            DocApplication.images.remove(DocApplication.images.size() - 1);
                                            //将原图代替成无效图
                                            DocApplication.images.add(new byte[1]);
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    break;
                // Writes the in-app JPEG to tempfileOne, in the same directory rule as
                // captureBySystem, then continues through two chained Glide decodes on the main
                // thread.
                case TAKE:
                    Log.d(TAG, " ---TAKE----  ");
                    final String percent = SharedPreferenceUtil.getSahrePreference(NewCameraActivity.this, "compress_percent");
                    Log.d(TAG, "percent =" + percent);
                    if (!StringUtils.isEmpty(percent) && percent.equals("0")) {
                        tempfileOne = new File(DocApplication.pathDcimCache + Utils.getPictureName() + ".png");
                    } else {
                        tempfileOne = new File(DocApplication.pathDcim + Utils.getPictureName() + ".png");
                    }
                    if (!tempfileOne.exists()) {
                        try {
                            tempfileOne.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed write resets the UI through onTakeWriteFailed and returns early, so
                    // no half-written file is processed.
                    try {
                        FileOutputStream fos = new FileOutputStream(tempfileOne, false);
                        try {
                            fos.write(realData);
                        } finally {
                            fos.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        onTakeWriteFailed();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        onTakeWriteFailed();
                        return null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                            // First decode: reads the raw image's size into the Utils fields, then
                            // keeps the raw file (percent "0") or compresses at 90 and deletes it.
                            Glide.with(contentView.getContext()).asBitmap().load(tempfileOne.getAbsoluteFile()).apply(gildeOptions).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    Log.d(TAG, "onResourceReady--> get the width and  height");
                                    int width = resource.getWidth();
                                    int height = resource.getHeight();
                                    Log.d(TAG, "width " + width);
                                    Log.d(TAG, "height " + height);
                                    Utils.setMaxHeight = height;
                                    Utils.setMaxWidth = width;
                                    if (!StringUtils.isEmpty(percent) && percent.equals("0")) {
                                        compressFileOne = tempfileOne;
                                    } else {
                                        compressFileOne = Utils.customNewCompressImage(Uri.fromFile(tempfileOne), NewCameraActivity.this, 90);
                                        tempfileOne.delete();
                                    }
                                    singleName = Utils.getPictureName();
                                    Log.d(TAG, "原图的压缩图路径： compressFileOne path =" + compressFileOne.getAbsolutePath());
                                    Log.d(TAG, "原图的压缩图大小： compressFileOne size = " + Utils.getReadableFileSize(compressFileOne.length()));

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                                            // Second decode: loads the compressed file as the
                                            // bitmap for the crop view.
                                            Glide.with(contentView.getContext()).asBitmap().load(compressFileOne.getAbsoluteFile()).apply(gildeOptions).into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    Log.d(TAG, "onResourceReady--> get the bitmap");
                                                    finalBitmap1 = resource;
                                                    int width = finalBitmap1.getWidth();
                                                    int height = finalBitmap1.getHeight();
                                                    Log.d(TAG, "width " + width);
                                                    Log.d(TAG, "height " + height);
                                                    Utils.setMaxHeight = height;
                                                    Utils.setMaxWidth = width;

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            sure.setVisibility(View.VISIBLE);
                                                            photo.setVisibility(View.VISIBLE);
                                                            // images gets a one-byte placeholder and realImages
                                                            // gets the JPEG bytes, so both lists grow together
                                                            // and the discard paths can drop the last entry of
                                                            // each.
                                                            DocApplication.images.add(new byte[1]);
                                                            //保存原图
                                                            DocApplication.realImages.add(realData);
                                                            iv_crop.setImageToCrop(finalBitmap1);
                                                            crop_layout.setVisibility(View.VISIBLE);
                                                            capture.setVisibility(View.GONE);
                                                            easePhotoView.setVisibility(View.VISIBLE);
                                                            rePick.setVisibility(View.VISIBLE);
                                                            success.setVisibility(View.VISIBLE);
                                                            easePhotoView.setImageResource(0);
                                                            Glide.with(NewCameraActivity.this).load(compressFileOne).apply(gildeOptions).into(easePhotoView);
                                                            camera_layout_PhotoView.setImageResource(0);
                                                            Glide.with(NewCameraActivity.this).load(compressFileOne).apply(gildeOptions).into(camera_layout_PhotoView);
                                                            Glide.with(NewCameraActivity.this).load(compressFileOne).apply(gildeOptions).into(photo);
                                                            unread_msg_number.setVisibility(View.VISIBLE);
                                                            // The badge shows the images count, placeholders
                                                            // included.
                                                            unread_msg_number.setText(String.valueOf(DocApplication.images.size()));
                                                            Log.d(TAG, "原图压缩后的图片变位图大小： newImage size = " + Utils.getReadableFileSize(finalBitmap1.getByteCount()));
                                                            sure.setVisibility(View.VISIBLE);
                                                            camera_layout.setVisibility(View.GONE);
                                                            // Capture is re-enabled only once the new image is
                                                            // on screen.
                                                            isFinish = true;
                                                            if (dialog.isShowing()) {
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                }
                                            });

                                        }
                                    });
                                }
                            });
                        }
                    });
                    break;
                // The camera app has already written tempfileOne, and onActivityResult has set the
                // size fields, so compression runs here on the worker thread without a first
                // decode.
                case TAKE_BY_SYSTEM:
                    Log.d(TAG, " ---TAKE_BY_SYSTEM----  ");
                    final String percent1 = SharedPreferenceUtil.getSahrePreference(NewCameraActivity.this, "compress_percent");
                    Log.d(TAG, "percent1 =" + percent1);
                    if (!StringUtils.isEmpty(percent1) && percent1.equals("0")) {
                        compressFileOne = tempfileOne;
                    } else {
                        compressFileOne = Utils.customNewCompressImage(Uri.fromFile(tempfileOne), NewCameraActivity.this, 90);
                        tempfileOne.delete();
                    }
                    singleName = Utils.getPictureName();
                    Log.d(TAG, "原图的压缩图路径： compressFileOne path =" + compressFileOne.getAbsolutePath());
                    Log.d(TAG, "原图的压缩图大小： compressFileOne size = " + Utils.getReadableFileSize(compressFileOne.length()));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                            Glide.with(contentView.getContext()).asBitmap().load(compressFileOne.getAbsoluteFile()).apply(gildeOptions).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    Log.d(TAG, "onResourceReady--> get the bitmap");
                                    finalBitmap1 = resource;
                                    int width = finalBitmap1.getWidth();
                                    int height = finalBitmap1.getHeight();
                                    Log.d(TAG, "width " + width);
                                    Log.d(TAG, "height " + height);
                                    Utils.setMaxHeight = height;
                                    Utils.setMaxWidth = width;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sure.setVisibility(View.VISIBLE);
                                            photo.setVisibility(View.VISIBLE);
                                            DocApplication.images.add(new byte[1]);
                                            //保存原图
                                            DocApplication.realImages.add(realData);
                                            iv_crop.setImageToCrop(finalBitmap1);
                                            crop_layout.setVisibility(View.VISIBLE);
                                            capture.setVisibility(View.GONE);
                                            easePhotoView.setVisibility(View.VISIBLE);
                                            rePick.setVisibility(View.VISIBLE);
                                            success.setVisibility(View.VISIBLE);
                                            easePhotoView.setImageResource(0);
                                            Glide.with(NewCameraActivity.this).load(compressFileOne).apply(gildeOptions).into(easePhotoView);
                                            camera_layout_PhotoView.setImageResource(0);
                                            Glide.with(NewCameraActivity.this).load(compressFileOne).apply(gildeOptions).into(camera_layout_PhotoView);
                                            Glide.with(NewCameraActivity.this).load(compressFileOne).apply(gildeOptions).into(photo);
                                            unread_msg_number.setVisibility(View.VISIBLE);
                                            unread_msg_number.setText(String.valueOf(DocApplication.images.size()));
                                            Log.d(TAG, "原图压缩后的图片变位图大小： newImage size = " + Utils.getReadableFileSize(finalBitmap1.getByteCount()));
                                            sure.setVisibility(View.VISIBLE);
                                            camera_layout.setVisibility(View.GONE);
                                            isFinish = true;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    break;
            }
            // Every branch finishes its work asynchronously through posted callbacks, so nothing
            // is returned.
            return null;
        }
    }
}
