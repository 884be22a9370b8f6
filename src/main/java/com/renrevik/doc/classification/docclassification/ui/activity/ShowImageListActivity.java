/*
 * Pages through a list of images fullscreen, starting at the index given by the "position" extra.
 * The list is not carried in the intent: it is read as a JSON array of FileInfo from the shared
 * preference "images", parsed with the app's Gson, and handed to ShowPictureFragmentAdapter. The
 * adapter calls back onActivityBackPressed to close the screen.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.adapter.ShowPictureFragmentAdapter;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.widget.PreviewViewPager;

import java.util.ArrayList;
import java.util.List;

public class ShowImageListActivity extends BaseActivity implements View.OnClickListener, ShowPictureFragmentAdapter.OnCallBackActivity {
    private static final String TAG = "ShowImageListActivity";
    private View contentView;
    private PreviewViewPager viewPager;
    /**
     * Replaced wholesale by the parsed list in createContentView, so this empty initial list is
     * never shown.
     */
    private List<FileInfo> images = new ArrayList<>();
    private ShowPictureFragmentAdapter adapter;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup parentLayout) {
        String imageStr = SharedPreferenceUtil.getSahrePreference(this, "images");
        int position = getIntent().getExtras().getInt("position");
        Gson gson = GSonUtil.createGSon();
        // The anonymous TypeToken subclass keeps the generic type List<FileInfo>, so Gson builds
        // FileInfo objects; the preference must hold such an array.
        images = gson.fromJson(imageStr, new TypeToken<List<FileInfo>>() {
        }.getType());
        Log.d(TAG, "images size =" + images.size());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_show_images, parentLayout);

        viewPager = (PreviewViewPager) findViewById(R.id.preview_pager);
        // The activity fills all three non-list arguments, one of which is the callback that
        // receives onActivityBackPressed.
        adapter = new ShowPictureFragmentAdapter(images, this, this, this);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the index refers to the adapter's pages.
        viewPager.setCurrentItem(position);
        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every click falls to the default branch and does nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onActivityBackPressed() {
        // Called by the adapter; finishing the activity is the whole back action.
        finish();
    }
}
