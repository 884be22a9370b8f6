/*
 * Runs a full-screen camera preview that takes photos into shared DocApplication lists and lets
 * the user name or discard each shot. The SurfaceHolder callbacks and onResume/onPause open, start
 * and release the Camera. A tap on the capture button runs autofocus and then takePicture. Its
 * callback writes the raw JPEG to a temp file, stores a compressed copy in a per-shot cache file
 * and appends both byte arrays to DocApplication.images and realImages. The isFinish flag blocks a
 * new capture until the previous one has finished or failed. About 300 ms after each shot a naming
 * dialog opens, and the confirm icon finishes the activity with RESULT_OK.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.RenameDialog;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = "CameraActivity";
    private View contentView;
    private Camera mCamera;
    private SurfaceView mPreview;
    private SurfaceHolder mHolder;
    private ImageView sure;
    private ImageView photo;
    private ImageView focuse_image;

    private TextView unread_msg_number;
    /**
     * Holds the unmodified JPEG bytes from the latest onPictureTaken; they go into
     * DocApplication.realImages beside the compressed copy.
     */
    private byte[] realData;
    /**
     * True while no capture is in flight. The capture click sets it false. It returns to true
     * after a failed focus, a failed temp-file write or a completed picture callback, so
     * takePicture calls do not overlap.
     */
    private boolean isFinish = true;
    /**
     * Point at the files written for the most recent shot; the naming dialog's buttons act on
     * them.
     */
    File tempfile;
    File cacheFile;

    /**
     * Name from Utils.getPictureName for the latest shot, used both for its cache file and for the
     * renamed DCIM file.
     */
    String singleName;

    /**
     * Any message, sent by the sure icon, finishes the activity with RESULT_OK and an empty
     * Intent. The captured images stay in DocApplication for the caller.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage");
            Intent mIntent = new Intent();
            // 设置结果，并进行传送
            CameraActivity.this.setResult(Activity.RESULT_OK, mIntent);
            CameraActivity.this.finish();
        }
    };


    /**
     * Shows the naming dialog for the latest shot, prefilled with the current time with colons and
     * slashes removed, so a time part "12:30" becomes "1230". Confirming renames the temp file and
     * records the names. Cancelling drops the shot and refreshes the thumbnail and counter.
     */
    private void setName() {

        final RenameDialog renameDialog = new RenameDialog(this);
        String name = Utils.getCurrentTime().replace(":", "").replace("/", "");
        Log.d(TAG, "name =" + name);
        renameDialog.setTitle("设置图片名称").setEditText(name).setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The file on disk is named after singleName. The text typed in the dialog is
                // stored only in DocApplication.names, at the same index as the matching
                // singleNames entry.
                boolean isSuccess = tempfile.renameTo(new File(DocApplication.pathDcim + singleName + ".png"));
                if (isSuccess) {
                    DocApplication.names.add(renameDialog.getName());
                    DocApplication.singleNames.add(singleName);
                    renameDialog.dismiss();
                    Toast.makeText(CameraActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CameraActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }).setCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entries onPictureTaken appended last, so images and realImages keep
                // equal lengths. The lists are non-empty here because the dialog only opens after
                // a capture added to them.
                DocApplication.images.remove(DocApplication.images.size() - 1);
                DocApplication.realImages.remove(DocApplication.realImages.size() - 1);
                // With shots left, the thumbnail falls back to the previous compressed image and
                // the badge shows the new count, e.g. 3 shots minus one shows "2". With none left,
                // the thumbnail and badge are cleared. Both branches delete this shot's cache
                // file.
                if (DocApplication.images.size() > 0) {
                    cacheFile.delete();
                    photo.setImageBitmap(BitmapFactory.decodeByteArray(DocApplication.images.get(DocApplication.images.size() - 1), 0, DocApplication.images.get(DocApplication.images.size() - 1).length));
                    unread_msg_number.setVisibility(View.VISIBLE);
                    unread_msg_number.setText(String.valueOf(DocApplication.images.size()));
                } else {
                    photo.setImageBitmap(null);
                    unread_msg_number.setVisibility(View.GONE);
                    unread_msg_number.setText("");
                    cacheFile.delete();
                }
                renameDialog.dismiss();
            }
        }).show();
        // The focus frame was shown by the capture click and is hidden once the dialog is up.
        focuse_image.setVisibility(View.GONE);
    }

    @Override
    protected View createContentView(ViewGroup container) {

        // The shared image and name lists are emptied each time the content view is built, so the
        // counter and names start from this session.
        DocApplication.images.clear();
        DocApplication.names.clear();
        DocApplication.singleNames.clear();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_camera, container);
        sure = (ImageView) contentView.findViewById(R.id.sure);
        photo = (ImageView) contentView.findViewById(R.id.photo);
        focuse_image = (ImageView) contentView.findViewById(R.id.focuse_image);
        unread_msg_number = (TextView) contentView.findViewById(R.id.unread_msg_number);
        sure.setOnClickListener(this);
        photo.setOnClickListener(this);
        contentView.findViewById(R.id.capture).setOnClickListener(this);

        mPreview = (SurfaceView) findViewById(R.id.preview);
        mPreview.setOnClickListener(this);
        mHolder = mPreview.getHolder();
        // From here the surface callbacks start the preview and release the camera as the surface
        // is created, resized and destroyed.
        mHolder.addCallback(this);

        return contentView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(JSONObject response, boolean isSuccess, String orignResponse) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera released in onPause. If it cannot be opened, mCamera stays null and
        // no preview starts.
        if (mCamera == null) {
            mCamera = getCamera();
            if (mHolder != null && mCamera != null) {
                setStartPreview(mCamera, mHolder);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause lets other apps use the camera; onResume opens it again.
        releaseCamera();
    }

    /**
     * 获取Camera实例
     */
    private Camera getCamera() {
        Log.d(TAG, "  getCamera()");
        Camera camera;
        try {
            // Camera.open() opens the first back-facing camera. Any exception, such as the camera
            // being held elsewhere, is logged and turns into null, which callers check.
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            Log.d(TAG, " camera = null");
        }
        return camera;
    }

    /**
     * 开始预览相机内容
     */
    private void setStartPreview(Camera camera, SurfaceHolder holder) {

        // If binding the holder throws IOException, the orientation setup and startPreview are
        // skipped.
        Parameters parameters = camera.getParameters();
        try {

            camera.setPreviewDisplay(holder);

            // In portrait the preview is turned 90 degrees, and the "rotation" value of 90 asks
            // for the saved JPEG to be rotated the same way. In landscape both are 0. The
            // "orientation" key is set to the opposite of the current configuration.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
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

    /**
     * 拍照
     */
    private void capture() {
        Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);//设置照片格式
        parameters.setPreviewSize(800, 400);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);//对焦模式自动
        // The picture is taken only after autofocus reports success. On failure, isFinish is reset
        // so capture can be pressed again, and nothing is stored.
        mCamera.autoFocus(new AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {//success是否对焦成功
                if (success) {
                    mCamera.takePicture(null, null, mPictureCallback);
                } else {
                    isFinish = true;
                }
            }
        });

    }


    /**
     * 释放相机
     */
    private void releaseCamera() {
        //若camera不为null,释放摄像头
        if (mCamera != null) {
            // Nulling mCamera after release lets onResume open a fresh instance and makes the
            // surface callbacks skip the camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // Starts the preview here when onResume opened the camera before the surface existed.
        if (mCamera != null) {
            setStartPreview(mCamera, mHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
        if (mCamera != null) {
            // The preview is stopped before it is rebound and re-oriented for the new surface
            // size.
            mCamera.stopPreview();
            setStartPreview(mCamera, mHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // Destroying the surface also releases the camera; the next onResume opens it again
        // because mCamera is then null.
        releaseCamera();
    }


    //创建jpeg图片回调数据对象
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            Log.d(TAG, "onPictureTaken start");
            realData = data;
            focuse_image.setBackgroundResource(R.mipmap.ic_frame_ok);
            // The preview stops after takePicture, so it is restarted here to let the user keep
            // shooting while this shot is saved.
            camera.startPreview();
            sure.setVisibility(View.VISIBLE);
            photo.setVisibility(View.VISIBLE);

            // The raw JPEG always overwrites the same temp.png. If it cannot be written, the
            // callback returns early with isFinish reset, so nothing is added to the lists.
            tempfile = new File(DocApplication.pathDcim + "temp.png");
            if (!tempfile.exists()) {// 若文件不存在，则创建一个新文件
                try {
                    tempfile.createNewFile();// 创建文件
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // 将图片写入所创建的文件中
                FileOutputStream fos = new FileOutputStream(tempfile, false);//将byte数组写入文件
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                isFinish = true;
                return;
            } catch (IOException e) {
                e.printStackTrace();
                isFinish = true;
                return;
            }

            // The temp file is reloaded through Utils.customCompressImage with 90 and turned into
            // bytes. The thumbnail, cache file and images list use these bytes, while realData
            // keeps the camera's JPEG.
            byte[] newImage = Utils.getByteArrary(Utils.customCompressImage(Uri.fromFile(tempfile), CameraActivity.this, 90));
            singleName = Utils.getPictureName();
            // A failure to write the cache file is only logged; the shot is still added to the
            // lists.
            cacheFile = new File(DocApplication.pathDcimCache + singleName + ".png");
            if (!cacheFile.exists()) {// 若文件不存在，则创建一个新文件
                try {
                    cacheFile.createNewFile();// 创建文件
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // 将图片写入所创建的文件中
                FileOutputStream fos = new FileOutputStream(cacheFile, false);//将byte数组写入文件
                try {
                    fos.write(newImage);
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both lists are appended together, so one index refers to the compressed and the raw
            // version of the same shot.
            DocApplication.images.add(newImage);
            DocApplication.realImages.add(realData);

            photo.setImageBitmap(BitmapFactory.decodeByteArray(newImage, 0, newImage.length));
            unread_msg_number.setVisibility(View.VISIBLE);
            unread_msg_number.setText(String.valueOf(DocApplication.images.size()));
            Log.d(TAG, "realData size=" + realData.length);
            Log.d(TAG, "newImage size=" + newImage.length);
            Log.d(TAG, "onPictureTaken end");
            // Cleared before the dialog opens, so the capture button works again while the shot is
            // being named.
            isFinish = true;
            // The dialog opens 300 ms later through the handler, and the runOnUiThread wrapper
            // keeps setName on the UI thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setName();
                        }
                    });
                }
            }, 300);
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.capture:

                // Runs only when no shot is in progress. It shows the normal focus frame, which
                // onPictureTaken switches to the OK frame.
                if (isFinish) {
                    focuse_image.setVisibility(View.VISIBLE);
                    focuse_image.setBackgroundResource(R.mipmap.ic_frame_normal);
                    mCamera.startPreview();
                    isFinish = false;
                    capture();
                }

                break;
            case R.id.preview:
                // Tapping the preview only refocuses; no picture is taken.
                mCamera.autoFocus(null);
                break;

            case R.id.sure:
                handler.sendEmptyMessage(0);
                break;

            default:
                break;
        }
    }
}
