/*
 * Offers two choices in a popup anchored at the top: take a photo with the system camera, or pick
 * images from the gallery through PictureSelector. The activity is dimmed while the popup is open.
 * show records how many images the gallery may return and dims the background; onClick launches
 * the chosen activity for result and then closes the popup; onDismiss restores full opacity.
 * Results reach the activity's onActivityResult with request code 300 for the camera and 200 for
 * the gallery. For the camera, the output Uri is kept here and read back with getPhotoUri.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;

public class CameraPopupWindow extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener {

    private static final String TAG = "CameraPopupWindow";
    private Uri photoUri;
    /**
     * This is the DCIM folder under external storage, with a trailing separator so a file name can
     * be appended directly when the capture Uri is built.
     */
    private String path = Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_DCIM + File.separator;
    private View view;
    private Context context;
    private Activity activity;
    private RelativeLayout camera_layout;
    private Button camera_take, camera_local, camera_cancel;
    /**
     * This is the maximum number of gallery images; show sets it before the gallery can be opened.
     */
    private int topNum;

    public Uri getPhotoUri() {
        return photoUri;
    }

    public CameraPopupWindow(View view, int w, int h, boolean focus, Context context, Activity activity) {
        super(view, w, h, focus);
        this.view = view;
        this.context = context;
        this.activity = activity;
        init();
    }


    public void show(View rootView, int topNum) {
        this.topNum = topNum;
        showAtLocation(rootView, Gravity.TOP, 0, 0);
        Utils.setBackgroundAlpha(0.3f, activity);
    }

    private void init() {
        Log.d(TAG, " init()");
        camera_layout = view.findViewById(R.id.camera_layout);
        camera_take = view.findViewById(R.id.camera_take);
        camera_local = view.findViewById(R.id.camera_local);
        camera_cancel = view.findViewById(R.id.camera_cancel);
        // The full-screen layout acts as a backdrop, because outside touches are disabled; tapping
        // it only closes the popup.
        camera_layout.setOnClickListener(this);
        camera_take.setOnClickListener(this);
        camera_local.setOnClickListener(this);
        camera_cancel.setOnClickListener(this);
        setOnDismissListener(this);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popwin_anim_style);
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, " onClick()");
        switch (view.getId()) {
            case R.id.camera_layout:
                dismiss();
                break;
            case R.id.camera_take: //拍照
                // If external storage is not mounted, no camera intent is sent, but the popup is
                // still dismissed below.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File file = new File(path);
                    if (!file.exists()) {
                        // mkdir creates only the last directory of the path, so the DCIM folder's
                        // parent has to exist already.
                        file.mkdir();
                    }
                    // The photo name comes from Utils.getPictureName plus a .jpg extension;
                    // photoUri is overwritten on each capture.
                    String photoPaths = Utils.getPictureName() + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // From API 24, passing a file Uri to another app throws
                    // FileUriExposedException, so a FileProvider content Uri is used instead. Its
                    // authority, the package name plus .fileprovider, must match a provider
                    // declared in the manifest.
                    if (Build.VERSION.SDK_INT >= 24) {
                        photoUri = FileProvider.getUriForFile(context.getApplicationContext(),
                                context.getPackageName() + ".fileprovider",
                                new File(path + photoPaths));
                    } else {
                        photoUri = Uri.fromFile(new File(path + photoPaths));
                    }
                    // With EXTRA_OUTPUT set, the camera app writes the image to photoUri, which is
                    // why the caller reads the file from getPhotoUri rather than from the result
                    // intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    activity.startActivityForResult(intent, 300);
                }
                dismiss();
                break;
            case R.id.camera_local: //打开本地
                toSelectLocalAudioFile();
                dismiss();
                break;
            case R.id.camera_cancel:
                dismiss();
                break;
        }
    }

    //从本地选择图片
    private void toSelectLocalAudioFile() {
        // Opens the gallery in multiple-selection mode for between 1 and topNum images, with the
        // result delivered to the activity under request code 200.
        PictureSelector
                .create(activity)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)
                .maxSelectNum(topNum)
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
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
                .hideBottomControls(false)// 是否显示uCrop工具栏
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(null)// 是否传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(200);//结果回调onActivityResult code
    }

    @Override
    public void onDismiss() {
        // Every dismiss path ends here, undoing the 0.3 dimming applied in show.
        Utils.setBackgroundAlpha(1f, activity);
    }
}
