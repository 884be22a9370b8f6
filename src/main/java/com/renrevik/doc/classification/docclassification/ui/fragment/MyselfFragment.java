/*
 * Shows the signed-in account's profile and sends taps on its rows to the account activities.
 * Every display reads the shared DocApplication.accountInfo. onCreateView wires the click
 * listeners and fills the labels through setInfo. onResume calls refresh, which fetches the user
 * record, replaces that shared object, saves it as JSON in shared preferences and calls setInfo
 * again. Logging out asks the server first, and only on success clears the account, the local user
 * table and the stored preference before finishing the activities and opening login.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.db.DBManager;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountBalanceActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountExchangeMoneyAccountsActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountExchangePickActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountPayRecordActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountSafeActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountUpdateProductListActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountXuFeiActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;
import com.renrevik.doc.classification.docclassification.ui.widgets.TitleBar;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.NewCommonDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.myview.CircleNetworkImage;
import com.renrevik.doc.classification.docclassification.util.ActivityManager;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the callback of the volleyUtil field, but refresh and quitFromservice each pass
 * their own anonymous callback, so the fragment-level onResponse and onErrorResponse do nothing.
 */
public class MyselfFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback {

    protected TitleBar titleBar;
    private VolleyUtil volleyUtil;
    private static final String TAG = "MySelfFragment";
    private View contentView;
    /**
     * These labels stay null until onCreateView has looked them up; setInfo checks tv_user to
     * detect that state.
     */
    private TextView tv_acount_type,tv_acount_time,tv_user,tv_phone,tv_name;
    private TextView tv_quanxian;
    private CircleNetworkImage image_user;

    public MyselfFragment() {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        contentView = inflater.inflate(R.layout.fragment_myself, null);
        initTitleBar(contentView);
        volleyUtil=new VolleyUtil(getActivity(),this);
        contentView.findViewById(R.id.layout_account_product).setOnClickListener(this);
        contentView.findViewById(R.id.layout_account_safe).setOnClickListener(this);
        contentView.findViewById(R.id.tv_quit).setOnClickListener(this);
        contentView.findViewById(R.id.tv_exchange).setOnClickListener(this);
        contentView.findViewById(R.id.layout_account_yongjin).setOnClickListener(this);
        contentView.findViewById(R.id.layout_account_yue).setOnClickListener(this);
        contentView.findViewById(R.id.layout_account_xufei).setOnClickListener(this);
        contentView.findViewById(R.id.layout_account_bill).setOnClickListener(this);
        tv_acount_type=(TextView)contentView.findViewById(R.id.tv_acount_type);
        tv_acount_time=(TextView)contentView.findViewById(R.id.tv_acount_time);
        tv_user=(TextView)contentView.findViewById(R.id.tv_user);
        tv_phone=(TextView)contentView.findViewById(R.id.tv_phone);
        tv_name=(TextView)contentView.findViewById(R.id.tv_name);
        tv_quanxian=(TextView)contentView.findViewById(R.id.tv_quanxian);
        image_user=(CircleNetworkImage) contentView.findViewById(R.id.image_user);
        // Fills the labels from the cached account right away, before onResume's refresh has
        // returned.
        setInfo();
        return contentView;
    }

    /**
     * Copies fields of DocApplication.accountInfo into the labels, and does nothing when called
     * before onCreateView has found the views.
     */
    private void setInfo() {
        if(tv_user!=null){
            try {
                // The company name is stored URL-encoded and is decoded as UTF-8; on
                // UnsupportedEncodingException the label keeps its previous text and the other
                // labels are still filled.
                tv_user.setText("公司名："+ URLDecoder.decode(DocApplication.accountInfo.getAccountFullName(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            tv_phone.setText("手机号码："+DocApplication.accountInfo.getUserPhone());
            tv_name.setText("姓名："+ DocApplication.accountInfo.getAccount());
            String typeTmp=DocApplication.accountInfo.getAccountType();
            // Only the exact string "1" counts as administrator; null, empty or any other value
            // shows the sub-account label.
            if(!StringUtils.isEmpty(typeTmp)&&typeTmp.equals("1")){
                tv_quanxian.setText("权限：管理员账号");
            }else{
                tv_quanxian.setText("权限：子账号");
            }
            int userType=DocApplication.accountInfo.getFreeType();//用户类型，0：普通用户；1：个人专业版；2：团队专业版
            String duteDate=DocApplication.accountInfo.getDueDate();
            // freeType picks the edition label and the term text; 0 always shows a permanent term,
            // and for values other than 0, 1 or 2 neither label is changed.
            if(userType==0){
                tv_acount_type.setText("普通版");
                tv_acount_time.setText("长期");
            }else if(userType==1){
                tv_acount_type.setText("个人专业版");
                // Shows the day count that Utils.getDaySub returns for the current time and the
                // due date, followed by "天"; with an empty due date the label keeps whatever it
                // showed before.
                if(!StringUtils.isEmpty(duteDate)){
                    tv_acount_time.setText(String.valueOf(Utils.getDaySub(Utils.getCurrentTime(),duteDate))+"天");
                }
            }else if(userType==2){
                tv_acount_type.setText("团队专业版");
                if(!StringUtils.isEmpty(duteDate)){
                    tv_acount_time.setText(String.valueOf(Utils.getDaySub(Utils.getCurrentTime(),duteDate))+"天");
                }
            }
            // 账户类型，1：主账号；非1：子账号。只有管理员可以转让管理员
            contentView.findViewById(R.id.tv_exchange).setVisibility(
                    "1".equals(typeTmp) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Shows the title bar with the account string resource as its title and hides the right image
     * and both back views, so this screen offers no back action of its own.
     */
    protected void initTitleBar(View contentView) {
        titleBar = (TitleBar) contentView.findViewById(R.id.titlebar_layout);
        titleBar.setMasterTitle(getActivity().getResources().getString(R.string.str_account));
        titleBar.setVisibility(View.VISIBLE);
        titleBar.getRightImg().setVisibility(View.GONE);
        titleBar.getBackImg().setVisibility(View.GONE);
        titleBar.getBackImgLayout().setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"MyselfFragment onResume");
        // Refetches the account each time the fragment resumes, so changes made in the activities
        // opened from here appear on return.
        refresh();
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    /**
     * Posts the user id and, on success, replaces the shared account with the server copy;
     * failures leave the cached data on screen.
     */
    public void refresh(){
        Map<String,String> data=new HashMap<>();
        data.put("userId",String.valueOf(DocApplication.accountInfo.getId()));
        VolleyUtil volleyUtil=new VolleyUtil(getActivity(), new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if(isSuccess){
                    try {
                        // getString throws JSONException when resultObj is missing; the catch then
                        // leaves the cached account, the stored preference and the labels
                        // untouched.
                        String jsonString=jsonObject.getString("resultObj");
                        Log.d(TAG,"jsonString ="+jsonString);
                        AccountInfo accountInfo=GSonUtil.createGSon().fromJson(jsonString,AccountInfo.class);
                        // Swaps in a whole new object, so any later read of
                        // DocApplication.accountInfo anywhere sees the server data.
                        DocApplication.accountInfo=accountInfo;
                        Log.d(TAG,"accountInfo ="+accountInfo);
                        // A null or empty account type from the server becomes "0", so setInfo and
                        // onClick treat that user as a sub-account.
                        if(StringUtils.isEmpty(DocApplication.accountInfo.getAccountType())){
                            DocApplication.accountInfo.setAccountType("0");
                        }
                        // Saves the updated account so the stored copy matches memory before the
                        // labels are redrawn.
                        SharedPreferenceUtil.setSharedPreference(getActivity(), AccountInfo.localStorageKey, GSonUtil.createGSon().toJson(DocApplication.accountInfo));
                        setInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // The request shows the "正在加载..." loading text; errors reach the empty onErrorResponse and
        // change nothing.
        volleyUtil.getFromServiceByString(data,"http://api.example/archive/user/findUserById.do","正在加载...",getActivity(),false,true);
    }

    /**
     * Request code 100 is the one onClick uses for the admin-transfer picker. An OK result hides
     * the transfer button and sets the local type to "0", saving it at once rather than waiting
     * for refresh. Any other code or result changes nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult");
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 100:
                    contentView.findViewById(R.id.tv_exchange).setVisibility(View.GONE);
                    DocApplication.accountInfo.setAccountType("0");
                    SharedPreferenceUtil.setSharedPreference(getActivity(), AccountInfo.localStorageKey, GSonUtil.createGSon().toJson(DocApplication.accountInfo));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads freeType and accountType once per tap. The commission and bill rows need account type
     * "1", the renewal row refuses freeType 0, and the other rows open their activity with no
     * check.
     */
    @Override
    public void onClick(View v) {
        int userType=DocApplication.accountInfo.getFreeType();//用户类型，0：普通用户；1：个人专业版；2：团队专业版
        String typeTmp=DocApplication.accountInfo.getAccountType();
        switch (v.getId()){
            case R.id.layout_account_product:
                Intent productIntent=new Intent(getActivity(), AccountUpdateProductListActivity.class);
                startActivity(productIntent);
                break;
            case R.id.layout_account_safe:
                Intent saveIntent=new Intent(getActivity(), AccountSafeActivity.class);
                startActivity(saveIntent);
                break;
            case R.id.tv_exchange:
                Intent exchangeIntent=new Intent(getActivity(), AccountExchangePickActivity.class);
                // Started for result with code 100, which onActivityResult matches to demote the
                // local account.
                startActivityForResult(exchangeIntent,100);
                break;
            case R.id.tv_quit:
                final NewCommonDialog commonDialog = new NewCommonDialog(getActivity());
                // Logout runs only when the user confirms. The dialog is dismissed right after the
                // request is sent, not after the server answers.
                commonDialog.setTitle("退出登录")
                        .setContent("确定要退出登陆吗？")
                        .setPositiveBtn("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quitFromservice();
                                commonDialog.dismiss();
                            }
                        }).setCancelBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                    }
                }).show();
                break;
            case R.id.layout_account_yongjin:
                if(!StringUtils.isEmpty(typeTmp)&&typeTmp.equals("1")){
                    Intent yongjinIntent=new Intent(getActivity(), AccountExchangeMoneyAccountsActivity.class);
                    startActivity(yongjinIntent);
                }else{
                    Toast.makeText(getActivity(),"子账号没有权限操作！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_account_bill:
                if(!StringUtils.isEmpty(typeTmp)&&typeTmp.equals("1")){
                    Intent recordIntent=new Intent(getActivity(), AccountPayRecordActivity.class);
                    Bundle bundle=new Bundle();
                    // The pay-record screen receives type 1 in its extras bundle.
                    bundle.putInt("type",1);
                    recordIntent.putExtras(bundle);
                    startActivity(recordIntent);
                }else{
                    Toast.makeText(getActivity(),"子账号没有权限操作！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_account_yue:
                Intent balanceIntent=new Intent(getActivity(),AccountBalanceActivity.class);
                startActivity(balanceIntent);
                break;
            case R.id.layout_account_xufei:
                if(userType==0){
                    Toast.makeText(getActivity(),"普通用户没有权限操作！",Toast.LENGTH_SHORT).show();
                }else{
                    Intent xufeiIntent=new Intent(getActivity(),AccountXuFeiActivity.class);
                    startActivity(xufeiIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends userId, clientType "1" and Build.SERIAL as the device id to the logout endpoint.
     */
    private void quitFromservice(){
        Map<String,String> data=new HashMap<>();
        data.put("userId",String.valueOf(DocApplication.accountInfo.getId()));
        data.put("clientType","1");
        data.put("deviceId", Build.SERIAL);
        VolleyUtil volleyUtil=new VolleyUtil(getActivity(), new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                // When isSuccess is false or the request errors, nothing is cleared and the user
                // stays signed in.
                if(isSuccess){
                    // Clears the in-memory account, the local user table and the stored preference
                    // in that order, then finishes all tracked activities and opens LoginActivity.
                    DocApplication.accountInfo = null;
                    DBManager.getInstance(MyselfFragment.this.getActivity()).deleteAllUserList();
                    SharedPreferenceUtil.removeSharedPreference(MyselfFragment.this.getContext(), AccountInfo.localStorageKey);
                    ActivityManager.getInstance().finishAllActivity();
                    Intent intent=new Intent(MyselfFragment.this.getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        volleyUtil.getFromServiceByString(data,"http://api.example/archive/user/Logout.do","正在退出...",getActivity(),true,true);
    }

}
