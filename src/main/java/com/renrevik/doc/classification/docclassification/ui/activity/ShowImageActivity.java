/*
 * Shows one image fullscreen in a zoomable photo view. The bitmap comes from the app cache, keyed
 * by the "path" extra; on a cache miss the "uri" extra is loaded as a file URI instead.
 * createContentView sets fullscreen, inflates the layout and calls init, which wires the views and
 * fills an optional info line from a FileInfo extra. A hide runnable and a handler are handed to
 * the photo view's attacher together with the "more" button, and onPause removes any pending post
 * of that runnable.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.widgets.photoview.EasePhotoView;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;

import java.io.File;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ShowImageActivity";
    private View contentView;

    private RelativeLayout layout;
    private EasePhotoView imageView;

    private ImageView more;

    /**
     * Created when the activity is constructed, so it uses the main thread's looper; onPause
     * cancels the runnable through this same instance.
     */
    Handler handler = new Handler();

    // Hides the "more" button again once the delay has passed
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // runOnUiThread runs the block at once when already on the main thread, which is where
            // this handler delivers, and posts it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    more.setVisibility(View.GONE);
                    // Also clears the attacher's flag so its state matches the hidden button.
                    imageView.getmAttacher().setMore(false);
                }
            });
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup parentLayout) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_show_image, parentLayout);
        // init reads views from contentView, so it must run after the inflation has assigned it.
        init();
        return contentView;
    }

    private void init() {
        layout = contentView.findViewById(R.id.layout);
        imageView = contentView.findViewById(R.id.image);
        more = contentView.findViewById(R.id.more);

        Bitmap bitmap = null;
        String path = getIntent().getExtras().getString("path");
        // An empty path skips the cache lookup, leaving bitmap null so the file URI branch is
        // taken.
        if (!StringUtils.isEmpty(path)) {
            bitmap = DocApplication.app.cache.getBitmap(path);
        }
        if (bitmap == null) {
            Log.d(TAG, "bitmap==null");
            // On this branch the uri extra must hold a file system path, which Uri.fromFile turns
            // into a file URI.
            String url = getIntent().getExtras().getString("uri");
            Uri uri = Uri.fromFile(new File(url));
            imageView.setImageURI(uri);
        } else {
            Log.d(TAG, "bitmap!=null");
            imageView.setImageBitmap(bitmap);
        }

        more.setOnClickListener(this);
        layout.setOnClickListener(this);
        imageView.setOnClickListener(this);
        // Gives the attacher the button, the hide runnable and the handler that onPause later
        // clears.
        imageView.getmAttacher().setView(more, runnable, handler);

        FileInfo fileInfo = (FileInfo) getIntent().getExtras().getSerializable("file");
        if (fileInfo != null) {
            Log.d(TAG, "fileInfo != null");
            TextView info = findViewById(R.id.info);
            // The extension is the last piece after splitting the whole path on dots, e.g. name
            // "report" and path "/docs/scan.page.jpg" give "report.jpg"; a path without any dot
            // yields the whole path as the extension. The readable size and the time follow, each
            // on its own line.
            info.setText(fileInfo.getName() + "." + fileInfo.getPath().split("\\.")[fileInfo.getPath().split("\\.").length - 1] + "\n" + Utils.getReadableFileSize(fileInfo.getFileSize()) + "\n" + fileInfo.getTime());
        } else {
            Log.d(TAG, "fileInfo == null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending hide so it cannot run after the screen is paused.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onClick(View v) {
        // Every click from the three views registered in init falls to the default branch and does
        // nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
