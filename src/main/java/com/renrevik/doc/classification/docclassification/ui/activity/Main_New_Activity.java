/*
 * Runs the app's main screen: a bottom tab bar that switches four fragments in a pager with no
 * swiping, a side drawer whose header entries open dialogs and other activities, and a handler for
 * files opened into the app that asks for a password and decrypts them. createContentView builds
 * the pager and drawer, schedules a first-run tip and an account refresh, and passes the launch
 * intent to toDecode; onNewIntent sends later intents the same way. toDecode stores the resolved
 * path in encodePath and shows CodePopupWindow, whose setResult callback recovers the output
 * extension and starts GreenDaoTask to decrypt and open the file. Stats page-start and page-end
 * calls are kept in pairs through statPageIndex across onResume, onPause and onPageSelected. When
 * storage access is missing on Android 6.0 and later, onStart requests it and a denial leads to a
 * settings dialog.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.ui.fragment.FormFragment;
import com.renrevik.doc.classification.docclassification.ui.fragment.MainFragment;
import com.renrevik.doc.classification.docclassification.ui.fragment.MyselfFragment;
import com.renrevik.doc.classification.docclassification.ui.fragment.TalkFragment;
import com.renrevik.doc.classification.docclassification.ui.view.NoScrollerViewPager;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.MyMeauInfoDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.MyStytleDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.myview.MyNavigationView;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.CodePopupWindow;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.DialogPopupWindow;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.TisPopupWindow;
import com.renrevik.doc.classification.docclassification.util.ContentUriUtil;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.OpenFileUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StatusBarUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.example.cmaketest.EncodeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the tab bar and the drawer header, as the page-change
 * listener for the pager, and as the CodePopupWindow callback that receives the password entered
 * for a file.
 */
public class Main_New_Activity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CodePopupWindow.CodeCallback {
    private static final String TAG = "Main_New_Activity";
    /**
     * Request code passed with the storage permission request and matched again in
     * onRequestPermissionsResult to show the fallback settings dialog.
     */
    private static final int REQUEST_STORE = 800;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private NoScrollerViewPager viewPager;
    private MainFragment mainFragment;
    private TalkFragment talkFragment;
    private FormFragment formFragment;
    private MyselfFragment myselfFragment;
    private RelativeLayout layout_main;
    private RelativeLayout layout_talk;
    private RelativeLayout layout_form;
    private RelativeLayout layout_myself;
    private MyNavigationView navigationView;
    private DrawerLayout mDrawerLayout;
    /**
     * Index of the tab the user last tapped, 0 to 3, in the same order the fragments are added to
     * the pager.
     */
    private int selectedPageIndex = 0;
    /**
     * Index of the page whose stats page-start was last reported, so the matching page-end in
     * onPause or onPageSelected names the same fragment.
     */
    private int statPageIndex = 0;
    /**
     * Password entry popup, created in createContentView before toDecode can show it; GreenDaoTask
     * calls errorPassword on it when decryption fails.
     */
    private CodePopupWindow codePopupWindow;
    /**
     * These four arrays run in parallel, indexed by tab position 0 to 3 (main, talk, form,
     * myself), and must keep the pager's fragment order; changeStatus reads all four with one
     * index.
     */
    private static final int[] layouts = new int[]{R.id.main_btn, R.id.talk_btn, R.id.form_btn, R.id.myself_btn};
    private static final int[] texts = new int[]{R.id.main_text, R.id.talk_text, R.id.form_text, R.id.myself_text};
    /**
     * Background images for the selected tab; drawableU below holds the images for tabs that are
     * not selected.
     */
    private static final int[] drawableD = new int[]{R.mipmap.icon_home_d, R.mipmap.icon_talk_d, R.mipmap.icon_form_d, R.mipmap.icon_myself_d};
    private static final int[] drawableU = new int[]{R.mipmap.icon_home_u, R.mipmap.icon_talk_u, R.mipmap.icon_form_u, R.mipmap.icon_myself_u};
    private TisPopupWindow tisPopupWindow;
    private View contentView;
    private Handler handler = new Handler();
    /**
     * Path of the file to decrypt, written by toDecode and read later by setResult and by
     * GreenDaoTask on its worker thread.
     */
    private String encodePath;
    /**
     * Output path built inside doInBackground and read in onPostExecute to open the decrypted
     * file.
     */
    private String decodePath;
    /**
     * Original file extension, recovered from the encrypted file name in setResult and appended to
     * decodePath.
     */
    private String sufixx;
    /**
     * Kept so the background task can set the same decryption key again on its own thread.
     */
    private String password;
    /**
     * Loading dialog shown while a file is decrypted and dismissed in onPostExecute whether or not
     * decryption worked.
     */
    private LoadingDialog dialog = null;

    @Override
    protected View createContentView(ViewGroup container) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_main_new, container);
        // the logged-in user's channel for "logged in on another device"
        DocApplication.initWebSocket();

        // Seeds the compression percent preference with "10" (stored as a string) only when
        // nothing is saved yet, so a value the user set is kept.
        String percent = SharedPreferenceUtil.getSahrePreference(this, "compress_percent");
        Log.d(TAG, "percent =" + percent);
        if (StringUtils.isEmpty(percent)) {
            SharedPreferenceUtil.setSharedPreference(this, "compress_percent", String.valueOf(10));
        }

        layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        layout_talk = (RelativeLayout) findViewById(R.id.layout_talk);
        layout_form = (RelativeLayout) findViewById(R.id.layout_form);
        layout_myself = (RelativeLayout) findViewById(R.id.layout_myself);
        layout_main.setOnClickListener(this);
        layout_talk.setOnClickListener(this);
        layout_form.setOnClickListener(this);
        layout_myself.setOnClickListener(this);
        viewPager = (NoScrollerViewPager) findViewById(R.id.fragment_viewpager);

        // Page changes go to onPageSelected, which moves the stats page tracking to the new page.
        viewPager.setOnPageChangeListener(this);

        // The fragments are added in the order main, talk, form, myself; the tab indexes in
        // onClick and the arrays used by changeStatus depend on this order.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mainFragment = new MainFragment();
        talkFragment = new TalkFragment();
        formFragment = new FormFragment();
        myselfFragment = new MyselfFragment();

        mSectionsPagerAdapter.addFragment(mainFragment);
        mSectionsPagerAdapter.addFragment(talkFragment);
        mSectionsPagerAdapter.addFragment(formFragment);
        mSectionsPagerAdapter.addFragment(myselfFragment);

        viewPager.setAdapter(mSectionsPagerAdapter);

        navigationView = (MyNavigationView) findViewById(R.id.navigation);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Every drawer header entry shares this activity's onClick, which tells them apart by view
        // id.
        navigationView.getHeaderView(0).findViewById(R.id.layout_manager).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_invite).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_stytle).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_pc).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_use_detail).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_ocr).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_conversation).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_share_clown).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_encrytion).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_setting).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_submit_problem).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_manager).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.layout_yinsi).setOnClickListener(this);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_version)).setText(String.valueOf(DocApplication.app.getAppVersionCode()));
        navigationView.getHeaderView(0).findViewById(R.id.tv_update).setOnClickListener(this);

        Utils.disableNavigationViewScrollbars(navigationView, this);

        // Runs 500 ms after setup: shows the first-run tip unless the "main_tis" preference is
        // exactly "1", then refreshes account data for free types 1 and 2. A missing preference or
        // any other value such as "0" shows the tip.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String tis= SharedPreferenceUtil.getSahrePreference(Main_New_Activity.this,"main_tis");
                if(StringUtils.isEmpty(tis)||!tis.equals("1")){
                    // The tip popup is built once and reused, and isShowing stops it from being
                    // shown twice.
                    if (tisPopupWindow==null){
                        tisPopupWindow=new TisPopupWindow(
                                LayoutInflater.from(Main_New_Activity.this).inflate(R.layout.popupwindow_mian_tis, null),
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, Main_New_Activity.this, Main_New_Activity.this,3,null);
                    }
                    if (!tisPopupWindow.isShowing()) {
                        tisPopupWindow.show(contentView);
                    }
                }

                // Relies on DocApplication.accountInfo already being set; free types other than 1
                // and 2 skip the server refresh and the renewal reminders.
                int userType=DocApplication.accountInfo.getFreeType();
                if(userType==1||userType==2){
                    judgeFromService();
                }
            }
        }, 500);

        // Reports a stats page start for the first tab; onResume reports one again for the current
        // page.
        StatService.onPageStart(this, mSectionsPagerAdapter.getItem(0).getClass().getSimpleName());

        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        // Must be created before toDecode runs below, because toDecode shows this popup when the
        // launch intent carries a file.
        codePopupWindow = new CodePopupWindow(LayoutInflater.from(this).inflate(R.layout.float_window, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this, this);

        // Handles a file the app was launched with; when the activity already exists, onNewIntent
        // handles it.
        Intent intent = getIntent();
        toDecode(intent);
        return contentView;
    }

    /**
     * Warns that `day` days remain before the account expires, offering renewal or inviting
     * friends for free days.
     */
    private void showPayDialog(long day) {
        MyStytleDialog myStytleDialog_pc = new MyStytleDialog(this);
        myStytleDialog_pc.setTitle("温馨提示")
                .setContent("你的账号使用天数剩余" + day + "天，请及时续费，以免影响账号正常使用。你也可以通过邀请好友使用软件来免费获得额外的使用天数。")
                .setPositiveBtn("续费", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only account type 1 may renew; any other type gets a toast and the
                        // dialog stays open.
                        int type = Integer.valueOf(DocApplication.accountInfo.getAccountType());
                        if (type == 1) {
                            Intent payIntent = new Intent(Main_New_Activity.this, AccountXuFeiActivity.class);
                            Bundle paybundle = new Bundle();
                            paybundle.putInt("type", 1);
                            payIntent.putExtras(paybundle);
                            startActivity(payIntent);
                            myStytleDialog_pc.dismiss();
                        } else {
                            Toast.makeText(Main_New_Activity.this, "您使用的账号没有支付权限，请使用管理员账号进行支付！", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setCancelBtn("邀请好友", new View.OnClickListener() {
                    // Opens the invite screen but leaves this dialog showing.
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Main_New_Activity.this, AccountSendInviteCodeActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Shown when the account is already past its due date; its single button renews with the same
     * account-type check as showPayDialog.
     */
    private void showNoMoneyDialog() {
        MyStytleDialog myStytleDialog_pc = new MyStytleDialog(this);
        myStytleDialog_pc.setTitle("温馨提示")
                .setContent("你的账号已欠费停用，如需恢复使用，请续费。")
                .setKnowBtn("续费", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int type = Integer.valueOf(DocApplication.accountInfo.getAccountType());
                        if (type == 1) {
                            Intent payIntent = new Intent(Main_New_Activity.this, AccountXuFeiActivity.class);
                            Bundle paybundle = new Bundle();
                            paybundle.putInt("type", 1);
                            payIntent.putExtras(paybundle);
                            startActivity(payIntent);
                            myStytleDialog_pc.dismiss();
                        } else {
                            Toast.makeText(Main_New_Activity.this, "您使用的账号没有支付权限，请使用管理员账号进行支付！", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }


    /**
     * 从服务器刷新账号信息，并根据到期日提示续费
     */
    private void judgeFromService() {
        // Fetches the account by user id, replaces the shared DocApplication.accountInfo, saves it
        // as JSON under AccountInfo.localStorageKey, and then decides whether to show a renewal
        // dialog from the due date.
        Map<String, String> data = new HashMap();
        data.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String msg) {
                // Unsuccessful responses, and network errors handled in onErrorResponse below,
                // leave the cached account unchanged and show nothing.
                if (isSuccess) {
                    try {
                        String jsonString = response.getString("resultObj");
                        Log.d(TAG, "jsonString =" + jsonString);
                        AccountInfo accountInfo = GSonUtil.createGSon().fromJson(jsonString, AccountInfo.class);
                        DocApplication.accountInfo = accountInfo;
                        Log.d(TAG, "accountInfo =" + accountInfo);
                        // An empty account type becomes "0" so later Integer.valueOf calls on it
                        // have a number to parse.
                        if (StringUtils.isEmpty(DocApplication.accountInfo.getAccountType())) {
                            DocApplication.accountInfo.setAccountType("0");
                        }
                        SharedPreferenceUtil.setSharedPreference(Main_New_Activity.this, AccountInfo.localStorageKey, GSonUtil.createGSon().toJson(DocApplication.accountInfo));

                        String lastDay = DocApplication.accountInfo.getDueDate();
                        // 100 is the value used when the due date is empty, and in that case
                        // neither dialog is shown.
                        long day = 100;
                        if (!StringUtils.isEmpty(lastDay)) {
                            // Days from now until the due date, as computed by Utils.getDaySub
                            // from the current time string and the due date string.
                            day = Utils.getDaySub(Utils.getCurrentTime(), lastDay);
                        }
                        Log.d(TAG, "getDaySub --->day =" + day);
                        // Example: day 3 shows the pay dialog saying 3 days remain; day 0 or
                        // negative shows the overdue dialog; day 6 or more shows nothing.
                        if (!StringUtils.isEmpty(lastDay) && day < 6 && day > 0) {
                            showPayDialog(day);
                        } else if (!StringUtils.isEmpty(lastDay) && day < 1) {
                            showNoMoneyDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });
        volleyUtil.getFromServiceByString(data, "http://api.doc-archive.example/archive/user/findUserById.do", "正在加载...", this, false, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Runtime permission checks apply only from API 23; older versions grant storage at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "is not  GRANTED");
                // Waits 200 ms, then requests storage access; the result comes back in
                // onRequestPermissionsResult.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toRequestStorePermisson();
                            }
                        });
                    }
                }, 200);
            } else {
                Log.d(TAG, "is   GRANTED");
            }
        }
    }

    private void toRequestStorePermisson(){
        // Asks for the storage permissions listed in LoginActivity.PERMISSIONS_STORAGE, tagged
        // with REQUEST_STORE.
        ActivityCompat.requestPermissions(this,LoginActivity.PERMISSIONS_STORAGE
                ,REQUEST_STORE);
    }

    /**
     * Non-null only while the settings dialog is open; the null check below keeps a second denial
     * from stacking another dialog.
     */
    DialogPopupWindow dialogRequestStorePopupWindow;
    private void toRequestStoreMySelfePermisson(){
        if(dialogRequestStorePopupWindow==null){
            dialogRequestStorePopupWindow=new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout,null),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true,this,this);
            dialogRequestStorePopupWindow.setText("权限申请：在设置-应用-权限中开启存储空间权限，以正常使用文档归案的功能").setNegativeBtn("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRequestStorePopupWindow.dismiss();
                    // Cleared after dismissing so a later denial can build and show the dialog
                    // again; cancelling also finishes this activity.
                    dialogRequestStorePopupWindow=null;
                    finish();//取消直接关闭页面
                }
            }).setPositiveBtn("设置", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow=null;
                    //跳转到本应用的详情设置页
                    Intent localIntent = new Intent();
                    // Opens the system details page for this package, where the user can grant
                    // storage access by hand.
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

                    Log.d(TAG, "getPackageName(): " + getPackageName());
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    localIntent.setData(uri);
                    startActivity(localIntent);
                }
            });
            dialogRequestStorePopupWindow.show(getWindow().getDecorView());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG,"requestCode="+requestCode);
        // Only the first result is checked; an empty result array, as when the request is
        // interrupted, does nothing.
        if(grantResults.length>0){
            Log.d(TAG,"grantResults[0]="+grantResults[0]);
            // A denied REQUEST_STORE leads to the dialog that sends the user to system settings.
            if(grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                switch (requestCode) {
                    case REQUEST_STORE:
                        toRequestStoreMySelfePermisson();
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps all four pages alive off screen, so switching tabs does not destroy and rebuild
        // the fragments.
        viewPager.setOffscreenPageLimit(mSectionsPagerAdapter.getCount());

        // The stats service is configured and started on each resume, then a page start is
        // reported for the visible page.
        StatService.setSessionTimeOut(300);
        StatService.setDebugOn(true);
        StatService.start(this);
        Log.d(TAG, "fragment = " + mSectionsPagerAdapter.getItem(viewPager.getCurrentItem()).getClass().getSimpleName());
        // Recorded so onPause ends the same page that was just started here.
        statPageIndex = viewPager.getCurrentItem();
        StatService.onPageStart(this, mSectionsPagerAdapter.getItem(statPageIndex).getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page started in onResume or onPageSelected, found through statPageIndex.
        StatService.onPageEnd(this, mSectionsPagerAdapter.getItem(statPageIndex).getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        // Tab entries switch pages; drawer header entries open dialogs or activities. The tab
        // cases call changeStatus before setCurrentItem, and setCurrentItem with false switches
        // without a scroll animation.
        switch (v.getId()) {
            case R.id.layout_stytle:
                Log.d(TAG, "layout_stytle");
                // Custom-development info dialog; its apply button shows a not-yet-available toast
                // and then closes the dialog.
                MyMeauInfoDialog myStytleDialog = new MyMeauInfoDialog(this);
                myStytleDialog.setContent("1、通过不同行业，场景需求，可对产品进行个性化定制开发，开发周期为7天。\n" +
                        " 2、点击申请定制按钮，24小时内会有专业人员与你联系。")
                        .setPositiveBtn("申请定制", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(Main_New_Activity.this, "该功能还没开放！", Toast.LENGTH_SHORT).show();
                                myStytleDialog.dismiss();
                            }
                        })
                        .setCancelBtn("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myStytleDialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.layout_main:
                selectedPageIndex = 0;
                // Only the main tab sets the status bar color here.
                StatusBarUtil.setColor(this, getResources().getColor(R.color.color_17a9ff), 0);
                // The main page is refreshed only when arriving from another tab, so tapping the
                // main tab while on it does not reload.
                if (viewPager.getCurrentItem() != 0) {
                    mainFragment.refresh(false);
                }
                changeStatus(selectedPageIndex);
                viewPager.setCurrentItem(selectedPageIndex, false);
                break;
            case R.id.layout_talk:
                selectedPageIndex = 1;
                changeStatus(selectedPageIndex);
                viewPager.setCurrentItem(selectedPageIndex, false);
                break;
            case R.id.layout_form:
                selectedPageIndex = 2;
                // Like the main tab, the form page refreshes only when arriving from another page.
                if (viewPager.getCurrentItem() != 2) {
                    formFragment.refresh();
                }
                changeStatus(selectedPageIndex);
                viewPager.setCurrentItem(selectedPageIndex, false);
                break;
            case R.id.layout_myself:
                selectedPageIndex = 3;
                changeStatus(selectedPageIndex);
                viewPager.setCurrentItem(selectedPageIndex, false);
                // The myself page refreshes on every tap, even when it is already showing, and
                // only after the switch.
                myselfFragment.refresh();
                break;
            case R.id.layout_invite:
                Log.d(TAG, "layout_invite");
                Intent intent = new Intent(this, AccountSendInviteCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_pc:
                Log.d(TAG, "layout_pc");
                // PC client info dialog; its button copies the download address from the dialog
                // text to the clipboard, confirms with a toast, and closes.
                MyMeauInfoDialog myStytleDialog_pc = new MyMeauInfoDialog(this);
                myStytleDialog_pc.setImageTitle(R.mipmap.icon_about_computer)
                        .setTitle("关于PC客户端")
                        .setContent("1、安装在电脑端（支持Windows系统）；\n" +
                                "2、用于接收、保存“手机APP”传输的文件；\n" +
                                "3、“手机APP”可通过局域网、互联网与其进行连接；\n" +
                                "4、可进行帐号管理、人员管理、客户管理、资料管理、数据统计、筛选查询等操作；\n" +
                                "5、请前往www.doc-archive.example下载至电脑使用。\n")
                        .setKnowBtn("复制下载地址", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager myClipboard;
                                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                String text = "www.doc-archive.example";
                                ClipData myClip;
                                myClip = ClipData.newPlainText("text", text);
                                myClipboard.setPrimaryClip(myClip);
                                Toast.makeText(Main_New_Activity.this, "复制成功！", Toast.LENGTH_SHORT).show();
                                myStytleDialog_pc.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.layout_use_detail:
                Log.d(TAG, "layout_use_detail");
                // MessageLookActivity is opened with an int "type" extra: 1 from this entry, 2
                // from the encryption dialog, 3 from submit problem.
                Intent useIntent = new Intent(this, MessageLookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                useIntent.putExtras(bundle);
                startActivity(useIntent);
                break;
            case R.id.layout_ocr:
                // The OCR, conversation and cloud-share entries show preview dialogs whose button
                // copies the same download address to the clipboard and closes, without a toast.
                MyMeauInfoDialog myStytleDialog_ocr = new MyMeauInfoDialog(this);
                myStytleDialog_ocr.setImageTitle(R.mipmap.icon_ocr)
                        .setOnlineDay("2019-08-01")
                        .setTitle("关于OCR")
                        .setContent("1、在拍照时对照片进行识别，生成文字；\n" +
                                "2、一次选取多张照片，后台静默识别，生成文字后以TXT、PDF等格式进行保存；\n")
                        .setKnowBtn("期待一下", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager myClipboard;
                                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                String text = "www.doc-archive.example";
                                ClipData myClip;
                                myClip = ClipData.newPlainText("text", text);
                                myClipboard.setPrimaryClip(myClip);
                                myStytleDialog_ocr.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.layout_conversation:
                Log.d(TAG, "layout_conversation");
                MyMeauInfoDialog myStytleDialog_conversation = new MyMeauInfoDialog(this);
                myStytleDialog_conversation.setImageTitle(R.mipmap.icon_message)
                        .setOnlineDay("2019-08-01")
                        .setTitle("关于会话")
                        .setContent("1、账户群组成员日常交流、即时通讯；\n" +
                                "2、支持文字、语音、视频、文件传输；\n" +
                                "3、支持内容加密；\n")
                        .setKnowBtn("期待一下", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager myClipboard;
                                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                String text = "www.doc-archive.example";
                                ClipData myClip;
                                myClip = ClipData.newPlainText("text", text);
                                myClipboard.setPrimaryClip(myClip);
                                myStytleDialog_conversation.dismiss();
                            }
                        })
                        .show();

                break;
            case R.id.layout_share_clown:
                MyMeauInfoDialog myStytleDialog_share = new MyMeauInfoDialog(this);
                myStytleDialog_share.setImageTitle(R.mipmap.icon_share_clown)
                        .setOnlineDay("2019-08-01")
                        .setTitle("关于云共享")
                        .setContent("1、每个用户均拥有独立的云空间；\n" +
                                "2、云空间可存储全类型文件；\n" +
                                "3、可设置多个共享目录；\n" +
                                "4、可指定使用本系统的一个或多个任意用户作为共享对象，并指定不同的共享内容；\n" +
                                "5、支持内容加密。\n")
                        .setKnowBtn("期待一下", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager myClipboard;
                                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                String text = "www.doc-archive.example";
                                ClipData myClip;
                                myClip = ClipData.newPlainText("text", text);
                                myClipboard.setPrimaryClip(myClip);
                                myStytleDialog_share.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.layout_encrytion:
                // Encryption info dialog; unlike the other previews, its button opens
                // MessageLookActivity with type 2 instead of copying text.
                MyMeauInfoDialog myStytleDialog_encry = new MyMeauInfoDialog(this);
                myStytleDialog_encry.setImageTitle(R.mipmap.icon_encrytion)
                        .setOnlineDay("2019-08-01")
                        .setTitle("关于加密")
                        .setContent("1、使用云图·区块链+安全加密技术；\n" +
                                "2、支持加密全类型文件；\n" +
                                "3、支持拍照、文件上传、会话内容、共享云空间、手机本地文件管理等多个使用场景；\n" +
                                "4、无缝对接云图·区块链+安全通信APP——“眯谜米密”；\n")
                        .setKnowBtn("了解眯谜米密", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent useIntent = new Intent(Main_New_Activity.this, MessageLookActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 2);
                                useIntent.putExtras(bundle);
                                startActivity(useIntent);
                                myStytleDialog_encry.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.layout_setting:
                Intent settingIntent = new Intent(this, SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.layout_submit_problem:
                Intent pIntent = new Intent(this, MessageLookActivity.class);
                Bundle pBundle = new Bundle();
                pBundle.putInt("type", 3);
                pIntent.putExtras(pBundle);
                startActivity(pIntent);
                break;
            case R.id.layout_manager:
                Log.d(TAG, "layout_manager");
                // Only account type 1 opens account management; every other type gets a
                // no-permission toast.
                int type = Integer.valueOf(DocApplication.accountInfo.getAccountType());
                if (type == 1) {
                    Intent mIntent = new Intent(this, AccountManageProfressionActivity.class);
                    startActivity(mIntent);
                } else {
                    Toast.makeText(this, "你没有管理员权限！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_yinsi:
                Intent yIntent = new Intent(this, MemberAgreeActivity.class);
                startActivity(yIntent);
                break;
            case R.id.tv_update:
                // Starts the update check from the drawer, passing true as its flag.
                checkUpdate(this, true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected  fragment=" + mSectionsPagerAdapter.getItem(position).getClass().getSimpleName());
        StatService.onPageEnd(this, mSectionsPagerAdapter.getItem(statPageIndex).getClass().getSimpleName());
        statPageIndex = position;
        StatService.onPageStart(this, mSectionsPagerAdapter.getItem(position).getClass().getSimpleName());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Highlights tab `id` and resets the other three. Example: id 2 gives the form tab drawableD
     * and color_2892ff, while main, talk and myself get drawableU and color_333333.
     */
    private void changeStatus(int id) {
        for (int i = 0; i < layouts.length; i++) {
            if (i == id) {
                findViewById(layouts[i]).setBackgroundResource(drawableD[i]);
                ((TextView) findViewById(texts[i])).setTextColor(getResources().getColor(R.color.color_2892ff));
            } else {
                findViewById(layouts[i]).setBackgroundResource(drawableU[i]);
                ((TextView) findViewById(texts[i])).setTextColor(getResources().getColor(R.color.color_333333));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the home screen, which sends the app to the background; the key is then also
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A file opened while this activity already exists arrives here and goes through the same
        // path as the launch intent.
        super.onNewIntent(intent);
        toDecode(intent);
    }

    /**
     * Resolves a file path from the intent's data and shows the password popup for it, or shows an
     * invalid-file toast; intents with no data are only logged.
     */
    private void toDecode(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            Log.d(TAG, "uri =" + uri);
            String path = ContentUriUtil.getPath(this, uri);
            Log.d(TAG, "path1 =" + ContentUriUtil.getPath(this, uri));
            Log.d(TAG, "path2 =" + Utils.getRealFilePath(this, uri));
            Log.d(TAG, "path3 =" + uri.getPath());
            // Tries three ways in turn to get a path: ContentUriUtil, then Utils.getRealFilePath,
            // then the raw path of the URI; each one runs only when the one before gave an empty
            // result.
            if (StringUtils.isEmpty(path)) {
                path = Utils.getRealFilePath(this, uri);
            }
            if (StringUtils.isEmpty(path)) {
                path = uri.getPath();
            }
            Log.d(TAG, "path=" + path);

            // Base name up to the first dot: "abc.def.me" gives "abc".
            String name = StringUtils.getFileName(path).split("\\.")[0];
            Log.d(TAG, "name =" + name);
            //加密文件：文件名为加密串且后缀为me
            if (!StringUtils.isEmpty(path) && StringUtils.getFileName(path).contains(".") && EncodeUtil.isEncodeStr(name) && Utils.getExtensionName(path).equals("me")) {
                Log.d(TAG, "path.contains(\".\")");

                //将uri路径中的虚拟前缀还原为本地绝对路径
                String[] strings = path.split("/");
                StringBuffer stringBuffer = new StringBuffer();
                if (strings[1].equals("external_files") || strings[1].equals("root")) {
                    Log.d(TAG, "external_files  root");
                    for (int i = 0; i < strings.length; i++) {
                        if (i > 1) {
                            stringBuffer.append("/" + strings[i]);
                        }
                    }
                    encodePath = stringBuffer.toString();
                } else if (strings[1].equals("external")) {
                    for (int i = 0; i < strings.length; i++) {
                        if (i > 1) {
                            stringBuffer.append("/" + strings[i]);
                        } else if (i == 1) {
                            stringBuffer.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                        }
                    }
                    encodePath = stringBuffer.toString();
                } else {
                    encodePath = path;
                }
                Log.d(TAG, "encodeFilePath=" + encodePath);
                codePopupWindow.show(contentView, false);
            } else {
                Log.d(TAG, "!path contains .");
                // A file that does not meet the encrypted-name test but has an extension still
                // gets the password popup, with its path used as is.
                if (!StringUtils.isEmpty(path) && StringUtils.getFileName(path).contains(".")) {
                    encodePath = path;
                    codePopupWindow.show(contentView, false);
                } else {
                    Toast.makeText(this, "文件不合法！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.d(TAG, "uri== null");
        }
    }

    @Override
    public void setResult(boolean isEncode, String password, boolean isDelet) {
        Log.d(TAG, "setResult -->encodePath =" + encodePath);
        this.password = password;
        String[] strings = new File(encodePath).getName().split("\\.");
        String name = strings[0];
        Log.d(TAG, "name =" + name);
        EncodeUtil.setPrivateKey(password);
        sufixx = EncodeUtil.runDecode(name);
        Log.d(TAG, "sufixx = " + sufixx);
        dialog.setText("正在解密");
        dialog.show();
        // The file is decrypted off the main thread; the loading dialog shown above stays up until
        // onPostExecute.
        new GreenDaoTask().execute(0);
    }

    /**
     * Decrypts encodePath into a new file under DocApplication.pathOther, then on the main thread
     * opens it or reports a wrong password.
     */
    public class GreenDaoTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "doInBackground");
            // Output name is Utils.getPictureName() plus the recovered extension, so the decrypted
            // copy keeps its original file type.
            decodePath = DocApplication.pathOther + Utils.getPictureName() + "." + sufixx;
            Log.d(TAG, "encodeFilePath =" + encodePath);
            Log.d(TAG, "decodePath =" + decodePath);
            // The key is set again on this worker thread before run_decode_file, using the
            // password kept by setResult.
            EncodeUtil.setPrivateKey(password);
            EncodeUtil.run_decode_file(encodePath, decodePath, 0);
            // Returns its argument unchanged; success or failure is read later from
            // EncodeUtil.getDecodeFlag, not from this value.
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(integer);
            // The flag set by the native decrypt decides the outcome, since run_decode_file
            // returns nothing here.
            boolean isDecodeSuccess = EncodeUtil.getDecodeFlag();
            Log.d(TAG, "isDecodeSuccess =" + isDecodeSuccess);
            if (isDecodeSuccess) {
                Toast.makeText(Main_New_Activity.this, "解密成功，这一个" + sufixx + "文件！", Toast.LENGTH_LONG).show();
                // Opens the decrypted file through the intent from OpenFileUtil and grants the
                // receiving app read access to its URI.
                Intent intent = OpenFileUtil.openFile(decodePath, Main_New_Activity.this);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                // Lets the popup react to a wrong password, with a toast on top.
                codePopupWindow.errorPassword();
                Toast.makeText(Main_New_Activity.this, "口令错误，解密失败！", Toast.LENGTH_SHORT).show();
            }

            // Runs on both outcomes, so the loading dialog never stays up after the task ends.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Pager adapter backed by a list; getItem returns the same fragment instances the activity
     * holds in its fields, so a tab's refresh call reaches the fragment the pager shows.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position order equals the order of addFragment calls; a position outside 0 to size-1
            // makes ArrayList throw.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            // Appends at the next position; the adapter has no way to remove or reorder entries.
            mFragmentList.add(fragment);
        }
    }
}
