/*
 * Hosts a two-page pager, with the work queue list at position 0 and the work record list at
 * position 1, under two tab headers, a shared search box and a right-hand filter picker. Tab taps,
 * the queue page's item callback and the picker callbacks all follow the same steps: switch the
 * page, restyle the tabs, clear the search box and have the page reload with its remembered
 * filter. Each page's remembered filter lives in fields here, so returning to a tab or calling
 * refresh() restores it. Page selections and pause and resume are reported to the StatService
 * statistics API by page class name.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.ui.view.NoScrollerViewPager;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickExitCompanyDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, network callback, queue-page callback, dialog listener and
 * page-change listener, so the pages and pickers reach it through these interfaces.
 */
public class FormFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback
        , FormWorkQueueFragment.FormWorkQueueFragmentCallback, OnCreateNewTask, ViewPager.OnPageChangeListener{
    private static final String TAG = "FormFragment";
    private View rootView;
    private NoScrollerViewPager viewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private FormWorkQueueFragment formWorkQueueFragment;
    private FormWorkRecordFragment formWorkRecordFragment;
    private RelativeLayout work_queue_layout;
    private RelativeLayout work_record_layout;
    private ImageView form_selectLine_queue;
    private ImageView form_selectLine_record;
    private TextView tv_record;
    private TextView tv_queue;
    private VolleyUtil volleyUtil;
    private EditText search_input;
    private RelativeLayout right_sel_layout;
    private TextView tv_right_sarch;

    /**
     * Remembered record-page filter id, stored as text. It must parse with Long.valueOf, because
     * refresh() and the record tab tap turn it back into a MemberInfo user id. It starts at -1
     * alongside the default name.
     */
    private String rightUserIdRecord = "-1";
    private String rightNameRecord = "全部";
    /**
     * Remembered queue-page filter name. It is passed unchanged to FormWorkQueueFragment.refresh,
     * which compares it with period string resources.
     */
    private String rightNameQueue = "全部";
    /**
     * One-shot flag, set just before the search box is cleared on the way to the record page. The
     * text watcher's record branch skips one search when it sees the flag and then resets it, so
     * the clear does not start a record search.
     */
    private boolean isCallRecordFragment = false;



    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_form, null);
        // Requests made through this field report to this fragment's own onResponse and
        // onErrorResponse.
        volleyUtil = new VolleyUtil(getActivity(),this);
        viewPager = (NoScrollerViewPager) rootView.findViewById(R.id.fragment_viewpager);
        work_queue_layout = (RelativeLayout) rootView.findViewById(R.id.work_queue_layout);
        work_record_layout = (RelativeLayout) rootView.findViewById(R.id.work_record_layout);
        form_selectLine_queue = (ImageView) rootView.findViewById(R.id.form_selectLine_queue);
        form_selectLine_record = (ImageView) rootView.findViewById(R.id.form_selectLine_record);
        tv_record = (TextView) rootView.findViewById(R.id.tv_record);
        tv_queue = (TextView) rootView.findViewById(R.id.tv_queue);
        search_input = (EditText) rootView.findViewById(R.id.search_input);
        tv_right_sarch = (TextView) rootView.findViewById(R.id.tv_right_sarch);
        right_sel_layout = (RelativeLayout) rootView.findViewById(R.id.right_sel_layout);
        work_queue_layout.setOnClickListener(this);
        work_record_layout.setOnClickListener(this);
        right_sel_layout.setOnClickListener(this);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // Pages kept by the child fragment manager are reused, since the adapter finds them by tag.
        Fragment restoredQueue = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        formWorkQueueFragment = restoredQueue instanceof FormWorkQueueFragment ? (FormWorkQueueFragment) restoredQueue : new FormWorkQueueFragment();
        // The callback is set again on a restored queue page, because only the instance is reused
        // and the callback field does not come back with it. The record page gets no callback
        // here.
        formWorkQueueFragment.setFormWorkQueueFragmentCallback(this);
        Fragment restoredRecord = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        formWorkRecordFragment = restoredRecord instanceof FormWorkRecordFragment ? (FormWorkRecordFragment) restoredRecord : new FormWorkRecordFragment();

        // Add order fixes the positions: 0 is the queue page and 1 the record page. This matches
        // the tags looked up above and the 1 - position arithmetic in onPageSelected.
        mSectionsPagerAdapter.addFragment(formWorkQueueFragment);
        mSectionsPagerAdapter.addFragment(formWorkRecordFragment);

        viewPager.setAdapter(mSectionsPagerAdapter);
        // With two pages this keeps both created. Both page fragments therefore run onCreateView,
        // where the queue page starts its first load, and have their views before refresh or
        // search is called on either.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so that initial selection triggers no
        // onPageSelected here.
        viewPager.setOnPageChangeListener(this);
        //统计fragment启动
        StatService.onPageStart(getActivity(),mSectionsPagerAdapter.getItem(0).getClass().getSimpleName());
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged  charSequence ="+s);
                // Each keystroke goes to the page on screen. The queue page filters through its
                // adapter; the record page searches only when the flag is clear.
                if(viewPager.getCurrentItem()==0){
                    formWorkQueueFragment.search(s.toString());
                }else {
                    if(!isCallRecordFragment){
                        formWorkRecordFragment.search(s.toString());
                    }else {
                        isCallRecordFragment = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "FormFragment onResume");
        Log.d(TAG, "fragment = "+mSectionsPagerAdapter.getItem(viewPager.getCurrentItem()).getClass().getSimpleName());
        // Restarts tracking for whichever page is on screen. onPause ends the same page, so start
        // and end stay paired across pause and resume.
        StatService.onPageStart(getActivity(),mSectionsPagerAdapter.getItem(viewPager.getCurrentItem()).getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(),mSectionsPagerAdapter.getItem(viewPager.getCurrentItem()).getClass().getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the page on screen with its current selection, when the tab is shown again.
     */
    public void refresh() {
        // Page 1 needs a MemberInfo rebuilt from the remembered name and id, while page 0 needs
        // only the remembered name.
        if (viewPager.getCurrentItem() == 1) {
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.setAccount_fullname(rightNameRecord);
            memberInfo.setUserId(Long.valueOf(rightUserIdRecord));
            formWorkRecordFragment.refresh(memberInfo);
        } else {
            formWorkQueueFragment.refresh(rightNameQueue);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.work_queue_layout:
                //切换工作列表
                if(viewPager.getCurrentItem()!=0){
                    // None of this runs when the queue tab is already shown, so tapping it again
                    // keeps the search text and the list as they are.
                    search_input.setHint("输入员工名字");
                    viewPager.setCurrentItem(0);
                    tv_queue.setTextColor(getResources().getColor(R.color.color_0698ff));
                    tv_record.setTextColor(getResources().getColor(R.color.color_333333));
                    form_selectLine_queue.setVisibility(View.VISIBLE);
                    form_selectLine_record.setVisibility(View.GONE);
                    // The page was switched first, so clearing the box fires the watcher on the
                    // queue branch. The explicit search("") after it also resets the adapter's
                    // filter.
                    search_input.setText("");
                    formWorkQueueFragment.search("");
                    // An empty remembered name falls back to the default label, so the header and
                    // the reload below get the same value.
                    if(!StringUtils.isEmpty(rightNameQueue)){
                        tv_right_sarch.setText(rightNameQueue);
                    }else {
                        rightNameQueue = "全部";
                        tv_right_sarch.setText("全部");
                    }
                    formWorkQueueFragment.refresh(rightNameQueue);

                }
                break;
            case R.id.work_record_layout:
                //切换工作记录
                if(viewPager.getCurrentItem()!=1){
                    // Set before setCurrentItem and setText, so when the clear reaches the watcher
                    // the record page is current and the flag suppresses that one search.
                    isCallRecordFragment = true;
                    search_input.setHint("输入公司名称");
                    viewPager.setCurrentItem(1);
                    tv_record.setTextColor(getResources().getColor(R.color.color_0698ff));
                    tv_queue.setTextColor(getResources().getColor(R.color.color_333333));
                    form_selectLine_queue.setVisibility(View.GONE);
                    form_selectLine_record.setVisibility(View.VISIBLE);
                    search_input.setText("");
                    // Same fallback as the queue tab, but for the record page's remembered name.
                    if(!StringUtils.isEmpty(rightNameRecord)){
                        tv_right_sarch.setText(rightNameRecord);
                    }else {
                        rightNameRecord = "全部";
                        tv_right_sarch.setText("全部");
                    }
                    // Rebuilds the record filter from the remembered fields. Until a member is
                    // picked, that is id -1 with the default label.
                    MemberInfo memberInfo = new MemberInfo();
                    memberInfo.setAccount_fullname(rightNameRecord);
                    memberInfo.setUserId(Long.valueOf(rightUserIdRecord));
                    formWorkRecordFragment.refresh(memberInfo);
                }
                break;
            case R.id.right_sel_layout:
                // On the queue page the picker is built from the record page's adapter and record
                // adapter type, with this fragment as listener. It opens at once, with no network
                // call.
                if(viewPager.getCurrentItem()==0){
                    //工作列表
                    PickExitCompanyDialog pickExitCompanyDialog = new PickExitCompanyDialog(getActivity()
                            , formWorkRecordFragment.getFormWorkRecordAdapter(),PickExitCompanyDialog.TYPE_FormWorkRecordAdapter);
                    pickExitCompanyDialog.setListener(this).setTitle("选择年限：").show();
                }else {
                    //工作记录
                    VolleyUtil volleyUtil = new VolleyUtil(getActivity(), new VolleyUtil.NetWorkCallback(){

                        @Override
                        public void onResponse(JSONObject jsonObject, boolean result, String unDecodeJson) {
                            if (result) {
                                try {
                                    List<AccountInfo> accountInfoList = new ArrayList<>();
                                    // Each resultObj element is mapped to AccountInfo through the
                                    // app's Gson setup. Its full name is then URL-decoded as
                                    // UTF-8, so "+" and %XX escapes become plain characters.
                                    JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Gson gson = GSonUtil.createGSon();
                                        AccountInfo accountInfo = gson.fromJson(jsonArray.getString(i), AccountInfo.class);
                                        accountInfo.setAccountFullName(URLDecoder.decode(accountInfo.getAccountFullName(),"UTF-8"));
                                        accountInfoList.add(accountInfo);
                                    }
                                    //选择工作列表的人
                                    PickExitCompanyDialog pickExitCompanyDialog = new PickExitCompanyDialog(getActivity()
                                            , formWorkQueueFragment.getFormWorkQueueAdapter(),PickExitCompanyDialog.TYPE_FormWorkQueueAdapter,accountInfoList);
                                    // FormFragment.this is needed because a bare this here would
                                    // be the anonymous callback.
                                    pickExitCompanyDialog.setListener(FormFragment.this).setTitle("选择员工：").show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });

                    // Both values come from DocApplication.accountInfo, which must be set before
                    // this tap.
                    Map<String,String> params = new HashMap<>();
                    params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
                    params.put("accountCompanyId",DocApplication.accountInfo.getAccountCompanyId());
                    // A local VolleyUtil shadows the field here, so the reply goes to the
                    // anonymous callback above and not to this fragment's onResponse.
                    volleyUtil.getFromServiceByString(params,"http://docserver.example/archive/user/getUserByUnderAdmin.do",
                            "正在加载...",getActivity(),true,true);
                }
                break;

        }
    }

    /**
     * Replies to requests made through the field volleyUtil end here and are dropped.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void callRecordFragment(MemberInfo memberInfo) {
        // Called by the queue page with the tapped member. The member becomes the record page's
        // remembered filter, and the pager then moves to the record page.
        rightNameRecord = memberInfo.getAccount_fullname();
        rightUserIdRecord = String.valueOf(memberInfo.getUserId());
        isCallRecordFragment = true;
        // The page switches first, so the watcher takes the record branch and swallows the clear.
        viewPager.setCurrentItem(1);
        search_input.setText("");
        search_input.setHint("输入公司名称");
        tv_right_sarch.setText(memberInfo.getAccount_fullname());
        tv_record.setTextColor(getResources().getColor(R.color.color_0698ff));
        tv_queue.setTextColor(getResources().getColor(R.color.color_333333));
        form_selectLine_queue.setVisibility(View.GONE);
        form_selectLine_record.setVisibility(View.VISIBLE);
        // Reloads with the member exactly as received, not rebuilt from the stored fields.
        formWorkRecordFragment.refresh(memberInfo);
    }

    @Override
    public void createNewTask(String rightName) {
        // Applies a name chosen in a picker to the queue page: header label, remembered queue
        // filter, then a reload. The page on screen is not switched.
        tv_right_sarch.setText(rightName);
        rightNameQueue = rightName;
        formWorkQueueFragment.refresh(rightName);
    }

    @Override
    public void createFormCallBack(MemberInfo memberInfo) {
        // Applies a member chosen in a picker to the record page: header label, remembered name
        // and id, then a reload. The page on screen is not switched.
        tv_right_sarch.setText(memberInfo.getAccount_fullname());
        rightNameRecord = memberInfo.getAccount_fullname();
        rightUserIdRecord = String.valueOf(memberInfo.getUserId());
        formWorkRecordFragment.refresh(memberInfo);
    }


    /**
     * Serves fragments from a list in add order. FragmentPagerAdapter calls getItem only when its
     * manager holds no fragment under that position's tag, which is why onCreateView adds any
     * restored instances.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position beyond the added fragments throws IndexOutOfBoundsException from the
            // list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            // Every add here happens in onCreateView before setAdapter, and no
            // notifyDataSetChanged follows an add.
            mFragmentList.add(fragment);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected  fragment="+mSectionsPagerAdapter.getItem(position).getClass().getSimpleName());
        // Every page selection, by swipe or by setCurrentItem, ends the other page and reports
        // this page as started.
        StatService.onPageEnd(getActivity(),mSectionsPagerAdapter.getItem(1 - position).getClass().getSimpleName());
        // The 1 - position above assumes exactly two pages: selecting page 0 ends page 1, and
        // selecting page 1 ends page 0.
        StatService.onPageStart(getActivity(),mSectionsPagerAdapter.getItem(position).getClass().getSimpleName());

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
