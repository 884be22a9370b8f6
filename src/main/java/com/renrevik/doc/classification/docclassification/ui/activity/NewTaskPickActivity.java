/*
 * Hosts the new-task flow in one activity whose pages sit in a view pager that this class moves
 * with setCurrentItem. The "type" extra chooses the layout. Type "0" builds four pages: pick,
 * finished pick, show picture, and copy/move. Any other type builds two pages: show picture and
 * copy/move. So the same fragment sits at different indexes in the two layouts. Fragments report
 * back through the callback interfaces implemented here. The activity answers by passing data into
 * the next fragment before moving the pager. Every page selection and every resume reports the
 * current fragment's class name to Baidu StatService.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.fragment.CopyMoveFragment;
import com.renrevik.doc.classification.docclassification.ui.fragment.NewTaskFinishPickFragment;
import com.renrevik.doc.classification.docclassification.ui.fragment.NewTaskPickFragment;
import com.renrevik.doc.classification.docclassification.ui.fragment.NewTaskShowPictureFragment;
import com.renrevik.doc.classification.docclassification.ui.view.NoScrollerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建任务的时候，选中图片，然后显示，然后可以进行复制、移动
 *
 */

public class NewTaskPickActivity extends BaseActivity implements NewTaskPickFragment.NewTaskPickFragmentCallBack ,NewTaskFinishPickFragment.NewTaskFinishPickFragmentCallBack , NewTaskShowPictureFragment.NewTaskShowPictureFragmentCallBack ,ViewPager.OnPageChangeListener{
    private final static String TAG = "NewTaskPickActivity";

    //从哪个页面启动的新建任务
    public static String TYPE_PICK = "0";//选择图片
    public static String TYPE_SHOW = "1";//显示图片
    public static String TYPE_MOVE_COPY = "2";//复制、移动


    //从哪个页面跳转过来的选择图片页面的
    public static String TYPE_PICK_MODE = "0";//主页面
    public static String TYPE_SHOW_MODE = "1";//显示图片

    private String companyId;



    /**
     * Set once from the extras. It decides the page layout and how back() and onKeyDown() map
     * requests to page indexes.
     */
    private String type;//定义从哪个fragment启动

    private NewTaskPickFragment newTaskPickFragment;
    private NewTaskFinishPickFragment newTaskFinishPickFragment;
    private  NewTaskShowPictureFragment newTaskShowPictureFragment;
    private CopyMoveFragment copyMoveFragment;


    private Handler handler = new Handler();

    private View contentView;

    private NoScrollerViewPager viewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
    }

    @Override
    protected View createContentView(ViewGroup rootView) {

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_new_task_pick,rootView);

        viewPager = (NoScrollerViewPager) findViewById(R.id.fragment_viewpager);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // The show-picture and copy/move fragments exist in both layouts, so they are set up
        // before the branch. The extras bundle is read without null checks, so "parent",
        // "companyId" and "type" must be supplied by the caller.
        newTaskShowPictureFragment = new NewTaskShowPictureFragment();
        newTaskShowPictureFragment.setParent((FileInfo) getIntent().getExtras().getSerializable("parent"));
        newTaskShowPictureFragment.setNewTaskShowPictureFragmentCallBack(this);


        companyId = getIntent().getExtras().getString("companyId");

        copyMoveFragment = new CopyMoveFragment();
        copyMoveFragment.setNewTaskFinishPickFragmentCallBack(this,companyId);


        type = getIntent().getExtras().getString("type");

        // Four-page layout: index 0 pick, 1 finished pick, 2 show picture, 3 copy/move. The else
        // branch gives index 0 show picture, 1 copy/move. The order of the addFragment calls is
        // what fixes these indexes.
        if(type.equals(TYPE_PICK)){
            //从选择图片跳转
            newTaskPickFragment = new NewTaskPickFragment();
            newTaskPickFragment.setCallBack(this);


            newTaskFinishPickFragment = new NewTaskFinishPickFragment();
            newTaskFinishPickFragment.setNewTaskFinishPickFragmentCallBack(this);


            mSectionsPagerAdapter.addFragment(newTaskPickFragment);
            mSectionsPagerAdapter.addFragment(newTaskFinishPickFragment);
            mSectionsPagerAdapter.addFragment(newTaskShowPictureFragment);
            mSectionsPagerAdapter.addFragment(copyMoveFragment);
            // The limit is at least the page count minus one, so every page stays created.
            // Fragments that receive data while off screen therefore keep their views.
            viewPager.setOffscreenPageLimit(4);
        }else {
            mSectionsPagerAdapter.addFragment(newTaskShowPictureFragment);
            mSectionsPagerAdapter.addFragment(copyMoveFragment);
            viewPager.setOffscreenPageLimit(2);
        }



        viewPager.setAdapter(mSectionsPagerAdapter);
        viewPager.setOnPageChangeListener(this);

        //百度
        StatService.onPageStart(this, mSectionsPagerAdapter.getItem(0).getClass().getSimpleName());

        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();


        Log.d(TAG,"fragment = "+mSectionsPagerAdapter.getItem(viewPager.getCurrentItem()).getClass().getSimpleName());
        // Re-reports the visible page when the activity comes back to the foreground.
        StatService.onPageStart(this, mSectionsPagerAdapter.getItem(viewPager.getCurrentItem()).getClass().getSimpleName());
    }

    @Override
    public void newTaskPickFragmentcallActivity(List<FileInfo> list) {
        Log.d(TAG,"newTaskPickFragmentcallActivity");
        Toast.makeText(this,"建立新任务成功！",Toast.LENGTH_SHORT).show();
        newTaskFinishPickFragment.setFinishPickData(list);
        viewPager.setCurrentItem(1,false);
    }




    @Override
    public void back(String type) {

        Log.d(TAG,"back  type ="+type);
        Log.d(TAG,"back  thi.type ="+this.type);

        //由复制、移动返回
        if(type.equals(TYPE_MOVE_COPY)){
            if(this.type.equals(TYPE_SHOW_MODE)){
                //由显示图片跳转
                newTaskShowPictureFragment.backToNormal();
                newTaskShowPictureFragment.refresh();
                viewPager.setCurrentItem(0,false);
            }else {
                newTaskShowPictureFragment.backToNormal();
                newTaskShowPictureFragment.refresh();
                viewPager.setCurrentItem(2,false);
            }
        }else if(type.equals(TYPE_PICK)){//由选择图片返回
            finish();
        }else if(type.equals(TYPE_SHOW)){//由显示大图返回
            // When launched with "1", the show page is the first page, so leaving it closes the
            // activity. Otherwise the pager returns to the finished-pick page.
            if(this.type.equals(TYPE_SHOW_MODE)){
                //直接退出Activity
                finish();
            }else{
                //退回到上一个fragment
                viewPager.setCurrentItem(1,false);
            }
        }
    }

    @Override
    public void editCopyMove(List<FileInfo> list , String srcParentId,int opreatType){
        viewPager.setCurrentItem(3,false);
        copyMoveFragment.editCopyMove(list,srcParentId,opreatType);
    }

    @Override
    public void showPicture(FileInfo parent){
        // Points the show fragment at the new folder and refreshes it before revealing index 2.
        newTaskShowPictureFragment.setParent(parent);
        newTaskShowPictureFragment.refresh();
        viewPager.setCurrentItem(2,false);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG,"onPageSelected  fragment="+mSectionsPagerAdapter.getItem(position).getClass().getSimpleName());
        // Fires on every page switch made by setCurrentItem, so each visible page is reported once
        // per visit.
        StatService.onPageStart(this, mSectionsPagerAdapter.getItem(position).getClass().getSimpleName());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves fragments from a list in insertion order. All addFragment calls happen before
     * setAdapter, so the count never changes while the pager is attached.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<android.support.v4.app.Fragment> mFragmentList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(android.support.v4.app.Fragment fragment) {
            mFragmentList.add(fragment);

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG,"onKeyDown keyCode ="+keyCode);
        // Only the down event of Back drives navigation, but Back is consumed in both down and up.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){

            if(type.equals(TYPE_PICK)) {
                //新建任务
                //如果是在复制、移动页面,直接跳转到显示页面
                if (viewPager.getCurrentItem() == 3) {
                    newTaskShowPictureFragment.backToNormal();
                    newTaskShowPictureFragment.refresh();
                    viewPager.setCurrentItem(2);
                } else if (viewPager.getCurrentItem() == 2) {
                    // When the show fragment reports type 1, only backToNormal is called and the
                    // page stays. Otherwise its content is cleared before returning to the
                    // finished-pick page.
                    if(newTaskShowPictureFragment.getType() ==1){
                        newTaskShowPictureFragment.backToNormal();
                    }else {
                        newTaskShowPictureFragment.clear();
                        viewPager.setCurrentItem(1);
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    finish();
                } else {
                    finish();
                }
            }else {
                //显示页面

                if(viewPager.getCurrentItem() == 1){
                    //复制、移动页面
                    newTaskShowPictureFragment.backToNormal();
                    newTaskShowPictureFragment.refresh();
                    viewPager.setCurrentItem(0);
                }else {
                    if(newTaskShowPictureFragment.getType() == 1){
                        newTaskShowPictureFragment.backToNormal();
                    }else {
                        finish();
                    }
                }
            }
        }
        // Back is consumed here; every other key goes on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
