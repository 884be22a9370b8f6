/*
 * Shows a list of files as swipeable pager pages, one inflated view per entry: images, GIFs and
 * videos load through Glide into a PhotoView, while audio and other files get a placeholder and a
 * play button. Tapping the picture asks the host to go back, and tapping the play button opens the
 * file in another app or, for a file with the extension "me", shows a password popup. The popup
 * calls back setResult, which recovers the original suffix from the file name and starts
 * GreenDaoTask to decode the file in the background, then opens the decoded copy if EncodeUtil
 * reports success. The fields encodePath, password, sufixx and decodePath carry state across these
 * steps, so they must run in order: play click, then setResult, then the task.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.CodePopupWindow;
import com.renrevik.doc.classification.docclassification.util.OpenFileUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.example.cmaketest.EncodeUtil;
import com.github.chrisbanes.photoview.PhotoView;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.File;
import java.util.List;

/**
 * 相册预览
 */
public class ShowPictureFragmentAdapter extends PagerAdapter implements CodePopupWindow.CodeCallback {

    /**
     * Backing data for the pager; a null list gives zero pages instead of failing.
     */
    private List<FileInfo> images;
    private Context mContext;
    private OnCallBackActivity onBackPressed;
    private static String TAG = ShowPictureFragmentAdapter.class.getSimpleName();
    private LoadingDialog dialog = null;
    private Activity activity;
    private CodePopupWindow codePopupWindow;
    /**
     * Set only by the play-button click on a "me" file, and read later by setResult and
     * GreenDaoTask.
     */
    private String encodePath;
    private String sufixx;
    /**
     * Written in doInBackground and read in onPostExecute, which runs after it.
     */
    private String decodePath;
    private String password;

    /**
     * Builds one password popup with this adapter as its callback, and one loading dialog shared
     * by every decode.
     */
    public ShowPictureFragmentAdapter(List<FileInfo> images, Context mContext,
                                      Activity activity, OnCallBackActivity onBackPressed) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.float_window, null);
        codePopupWindow = new CodePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true, mContext, activity, this);

        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        // Keeps the dialog up until onPostExecute dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        this.images = images;
        this.mContext = mContext;
        this.activity = activity;
        this.onBackPressed = onBackPressed;
    }

    /**
     * The encode and delete flags are not read here. encodePath must already be set by the play
     * click. The name is the text before the first dot, so "abc.me" gives "abc", which runDecode
     * turns into the original suffix once the password is set as the key.
     */
    @Override
    public void setResult(boolean encode, String password, boolean delete) {
        Log.d(TAG, "setResult -->encodePath =" + encodePath);
        this.password = password;
        File encodeFile = new File(encodePath);
        String[] strings = encodeFile.getName().split("\\.");
        String name = strings[0];
        Log.d(TAG, "name =" + name);
        EncodeUtil.setPrivateKey(password);
        sufixx = EncodeUtil.runDecode(name);    //获取后缀
        Log.d(TAG, "sufixx = " + sufixx);
        dialog.setText("正在解密");
        dialog.show();

        // The file decode runs off the main thread. The 0 is only echoed back as the task result.
        new GreenDaoTask().execute(0);
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page object is its own root view, so removing it and the identity check in
        // isViewFromObject stay consistent.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_show_picture_image_preview, container, false);
        final PhotoView imageView = (PhotoView) contentView.findViewById(R.id.preview_image);
        SubsamplingScaleImageView longImg = (SubsamplingScaleImageView) contentView.findViewById(R.id.longImg);
        final ImageView iv_play = (ImageView) contentView.findViewById(R.id.iv_play);
        final FileInfo media = images.get(position);
        // The mobile path is preferred. An empty one falls back to getPath.
        String path = media.getMobilePath();
        if (StringUtils.isEmpty(path)) { // 判断是否是虚拟文件夹中的文件
            path = media.getPath();
        }
        Log.d(TAG, "path =" + path);
        // The info text below joins the name with the last dot-separated part of the path, then
        // the readable size and time, for example name "report" and path "/x/a.pdf" give
        // "report.pdf".
        if (media != null) {
            ((TextView) contentView.findViewById(R.id.info)).setText(media.getName()+"."+path.split("\\.")[path.split("\\.").length-1]+"\n"+Utils.getReadableFileSize(media.getFileSize())+"\n"+media.getTime());
            final String pictureType = PictureMimeType.fileToType(new File(path));
            // The play icon shows for video types. The audio and other branches below can override
            // its visibility and image.
            iv_play.setVisibility(pictureType.startsWith("video") ? View.VISIBLE : View.GONE);
            iv_play.setImageResource(R.drawable.ic_video_play);

            // Sorts the file into the library's audio, image or video category by its type string.
            int mimeType = PictureMimeType.isPictureType(PictureMimeType.fileToType(new File(path)));
            if (mimeType == PictureMimeType.ofAudio()) {
                imageView.setImageResource(R.drawable.audio_placeholder);
                iv_play.setVisibility(View.VISIBLE);
            } else {
                // Images and videos both go through Glide. For a video this shows a still frame,
                // and the play button opens the file itself.
                if (mimeType == PictureMimeType.ofImage() || mimeType == PictureMimeType.ofVideo()) {
                    boolean isGif = PictureMimeType.isGif(pictureType);
                    imageView.setVisibility(View.VISIBLE);
                    longImg.setVisibility(View.GONE);

                    // GIFs are capped at 480x800, given high priority and never disk-cached. Other
                    // images are decoded as bitmaps with full disk caching.
                    if (isGif) { // gif 优先加载
                        RequestOptions options = new RequestOptions()
                                .override(480, 800)
                                .priority(Priority.HIGH)
                                .diskCacheStrategy(DiskCacheStrategy.NONE);
                        Glide.with(contentView.getContext())
                                .asGif()
                                .load(path)
                                .apply(options)
                                .into(imageView);
                    } else {
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(contentView.getContext())
                                .asBitmap()
                                .load(path)
                                .apply(options)
                                .into(imageView);
                    }
                } else {
                    iv_play.setVisibility(View.VISIBLE);
                    iv_play.setImageResource(R.drawable.ic_others_play);
                    // A path with no dot splits into a single element, so houZhuo becomes the
                    // whole path and falls through to the generic placeholder.
                    final String[] strings = path.split("\\.");
                    String houZhuo = "";
                    if (strings.length > 0) {
                        houZhuo = strings[strings.length - 1];
                    }
                    // Only "pdf" and "PDF" match. The checks are case-sensitive, so a mixed-case
                    // or "ME" extension gets the generic icon.
                    if (!StringUtils.isEmpty(houZhuo) && (houZhuo.equals("pdf") || houZhuo.equals("PDF"))) {
                        imageView.setImageResource(R.drawable.audio_placeholder_pdf);
                    } else if(!StringUtils.isEmpty(houZhuo) && houZhuo.equals("me")){
                        imageView.setImageResource(R.drawable.audio_placeholder_encode);
                    } else {
                        imageView.setImageResource(R.drawable.audio_placeholder_other);
                    }
                }
            }
            // Tapping the picture is treated as a request to leave the preview. The host decides
            // what that means.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackPressed != null) {
                        onBackPressed.onActivityBackPressed();
                    }
                }
            });
            longImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackPressed != null) {
                        onBackPressed.onActivityBackPressed();     //如果点击的是图片的话就退出当前页面
                    }
                }
            });
            iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "iv_play onClick");
                    // Recomputed at click time from the same entry, using the same mobile-path
                    // fallback as above.
                    String path = media.getMobilePath();
                    if (StringUtils.isEmpty(path)) {
                        path = media.getPath();     // 如果mobile path为空，那说明这个文件可能是虚拟文件夹中的虚拟文件
                    }
                    File file = new File(path);
                    if (file.exists()) {
                        // Saves the path for setResult and shows the password popup over the whole
                        // window. Decoding waits until the popup calls back.
                        if (Utils.getExtensionName(path).equals("me")) {    // 文件的后缀为me的话，点击后就提示输入口令
                            encodePath = path;
                            codePopupWindow.show(activity.getWindow().getDecorView(), false);
                        } else {
                            // Other files open through the intent built by OpenFileUtil, with read
                            // permission granted so the receiving app can read the file.
                            Intent intent = OpenFileUtil.openFile(path, mContext);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mContext.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(mContext, "文件不存在，无法查看！", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        // Returning the view itself as the key is what isViewFromObject relies on.
        container.addView(contentView, 0);
        return contentView;
    }

    /**
     * Implemented by the host screen to handle the back request from a tapped page.
     */
    public interface OnCallBackActivity {
        void onActivityBackPressed();
    }

    /**
     * Enables quick-scale, zoom and pan with a 100 ms double-tap animation and a center-crop
     * minimum scale, then shows the bitmap from scale 0 at the top-left corner with no rotation.
     */
    private void displayLongPic(Bitmap bmp, SubsamplingScaleImageView longImg) {
        longImg.setQuickScaleEnabled(true);
        longImg.setZoomEnabled(true);
        longImg.setPanEnabled(true);
        longImg.setDoubleTapZoomDuration(100);
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        longImg.setDoubleTapZoomDpi(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
        longImg.setImage(ImageSource.cachedBitmap(bmp), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
    }

    /**
     * Performs the slow file decode in doInBackground, then reports the result and closes the
     * dialog in onPostExecute on the main thread.
     */
    public class GreenDaoTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "doInBackground");
            // The output name is freshly generated with the recovered suffix, so a suffix of "pdf"
            // gives a ".pdf" file in the pathOther folder, and the encrypted file is left in
            // place.
            decodePath = DocApplication.pathOther + Utils.getPictureName() + "." + sufixx;
            Log.d(TAG, "encodeFilePath =" + encodePath);
            Log.d(TAG, "decodePath =" + decodePath);

            // The key is set again right before decoding, using the password saved in setResult.
            EncodeUtil.setPrivateKey(password);
            EncodeUtil.run_decode_file(encodePath, decodePath, 0);

            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(integer);

            // Success is read from EncodeUtil's flag after the decode, not from the task's return
            // value.
            boolean isDecodeSuccess = EncodeUtil.getDecodeFlag();
            Log.d(TAG, "isDecodeSuccess =" + isDecodeSuccess);
            if (isDecodeSuccess) {
                Toast.makeText(mContext, "解密成功，这一个" + sufixx + "文件！", Toast.LENGTH_LONG).show();
                Intent intent = OpenFileUtil.openFile(decodePath, mContext);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            } else {
                // On failure the popup is told the password was wrong, and no file is opened.
                codePopupWindow.errorPassword();
                Toast.makeText(mContext, "口令错误，解密失败！", Toast.LENGTH_SHORT).show();
            }

            // Runs in both branches, so the loading dialog closes after every attempt.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
