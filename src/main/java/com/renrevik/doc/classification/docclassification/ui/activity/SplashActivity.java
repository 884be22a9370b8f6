/*
 * Shows a two-page guide pager fullscreen and reports each page shown to Baidu statistics.
 * Follow-up work runs on a static WeakHandler that uses the activity as its message callback.
 * createContentView builds the pager and posts an update check after 700 ms; onResume, while the
 * first page is showing, posts a move to the second page. doTask posts a hand-off that opens the
 * login screen or the main screen, depending on the stored account info, and then finishes the
 * splash.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.ui.fragment.GuideOneFragment;
import com.renrevik.doc.classification.docclassification.ui.fragment.GuideTwoFragment;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements Handler.Callback, ViewPager.OnPageChangeListener {

    /**
     * Public static and replaced on every createContentView, so it refers to the handler of the
     * most recently built splash.
     */
    public static WeakHandler handler;
    private static final String TAG = SplashActivity.class.getSimpleName();

    private ViewPager viewPager;

    @Override
    protected View createContentView(ViewGroup parentLayout) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_splash, parentLayout);

        handler = new WeakHandler(this);
        //sectionpageadapter 初始化
        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mSectionsPagerAdapter.addFragment(new GuideOneFragment());
        mSectionsPagerAdapter.addFragment(new GuideTwoFragment());
        viewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 2 keeps both guide fragments alive while swiping between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(SplashActivity.this);
        // ViewPager does not call onPageSelected for the page it starts on, so the first page is
        // reported here by hand.
        StatService.onPageStart(this, mSectionsPagerAdapter.getItem(0).getClass().getSimpleName());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs the update check on the weak handler 700 ms after the content is built.
                checkUpdate(SplashActivity.this, false);
            }
        }, 700);
        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume while still on page 0 posts another delayed switch, so several can queue;
        // all of them select the same page.
        if (viewPager.getCurrentItem() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            }, 1000);//1s后自动跳转到第二个fragment
        }
    }

    private View contentView;
    private SectionsPagerAdapter mSectionsPagerAdapter;


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getItem returns the stored instance, so the name reported is GuideOneFragment or
        // GuideTwoFragment.
        StatService.onPageStart(this, mSectionsPagerAdapter.getItem(position).getClass().getSimpleName());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Holds the guide fragments in insertion order. addFragment does not notify the pager, so
     * every fragment is added before the adapter is set, as createContentView does.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same stored instance on each call rather than creating one; position
            // must be below the number of fragments added.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Every message is logged and reported as handled by returning true; no what value has its
        // own branch.
        Log.d(TAG, "handleMessage what = " + msg.what);
        switch (msg.what) {
            default:
                break;
        }
        return true;
    }


    private void doTask() {
        // A zero delay still defers the navigation to a later message on the handler's queue
        // instead of running it inline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // A missing account or an empty password leads to login; otherwise the main screen
                // opens.
                if (DocApplication.accountInfo == null ||
                        StringUtils.isEmpty(DocApplication.accountInfo.getPassword())) {
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, Main_New_Activity.class);
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, 0);
    }


}
