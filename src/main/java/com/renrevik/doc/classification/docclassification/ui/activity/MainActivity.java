package com.renrevik.doc.classification.docclassification.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.ui.adapter.MainFragmentAdapter;
import com.renrevik.doc.classification.docclassification.ui.fragment.ToggleDrawerCallBack;
import com.renrevik.doc.classification.docclassification.ui.fragment.TwitterRecyclerFragment;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickSavePathDialog;

/**
 * Host of the "my documents" screen: the toolbar is the support action bar that
 * TwitterRecyclerFragment drives, the container shows MainFragmentAdapter's first fragment, and
 * the photo button takes pictures with CameraActivity and then asks where to save them.
 */
public class MainActivity extends AppCompatActivity implements ToggleDrawerCallBack, View.OnClickListener {

    private static final int REQUEST_CAMERA = 100;

    private DrawerLayout drawerLayout;
    private View photoTake;
    private MainFragmentAdapter mainFragmentAdapter;
    private PickSavePathDialog pickSavePathDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The fragment starts at the root folder, where home opens the drawer.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        photoTake = findViewById(R.id.photo_take);
        photoTake.setOnClickListener(this);
        mainFragmentAdapter = new MainFragmentAdapter();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragmentAdapter.onCreateFragment(0), mainFragmentAdapter.getTag(0))
                    .commit();
        }
    }

    private TwitterRecyclerFragment getFragment() {
        return (TwitterRecyclerFragment) getSupportFragmentManager().findFragmentByTag(mainFragmentAdapter.getTag(0));
    }

    public void setPhotoTakeVisiable(boolean visible) {
        photoTake.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_take:
                startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_CAMERA);
                break;
            case R.id.last_root_path:
            case R.id.last_final_path:
            case R.id.new_path:
                // The fragment jumps to the remembered folder for the first two; new_path stays in
                // the current folder. The save itself waits for the fragment's confirm button.
                pickSavePathDialog.dismiss();
                getFragment().createNewFile(v.getId());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraActivity leaves the named photos in DocApplication.names.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && DocApplication.names.size() > 0) {
            if (pickSavePathDialog == null) {
                pickSavePathDialog = new PickSavePathDialog(this);
                pickSavePathDialog.setTitle("保存到").setClickListener(this);
            }
            pickSavePathDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        TwitterRecyclerFragment fragment = getFragment();
        // Plain browsing at the root leaves the screen; every other mode is undone by the fragment.
        if (fragment == null || (fragment.mAdapter.isRoot() && !fragment.mAdapter.isCheckMode() && !fragment.mAdapter.isTimeList()
                && !fragment.mAdapter.isTimeListCheckMode() && !fragment.mAdapter.isDirSelect())) {
            super.onBackPressed();
        } else {
            fragment.onBackPressed();
        }
    }
}
