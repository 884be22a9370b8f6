/*
 * Drives the password login screen: it checks that the phone and password fields are filled, posts
 * them to the server, and on success saves the returned account before routing onward.
 * createContentView wires the views and a VolleyUtil whose replies arrive in onResponse. A
 * successful login stores the account in DocApplication.accountInfo and in shared preferences,
 * then runs GreenDaoTaskUtil, whose callback opens either the main screen or InitDataActivity.
 * Separately, onStart asks for storage permission on API 23+, and onRequestPermissionsResult shows
 * a popup that either opens system settings or closes the screen when read access is refused.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.callback.OnGreenDaoSuccess;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.MyStytleDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.DialogPopupWindow;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.GreenDaoTaskUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,VolleyUtil.NetWorkCallback {

    private static final String TAG = "LoginActivity";
    private EditText numEdit;
    private EditText verifyEdit;
    private Button loginBtn;
    /**
     * Kept so the permission popup has a view to anchor to in show(contentView).
     */
    private View contentView;
    UserType userType;

    /**
     * Built with this activity as its callback, so every request sent through it reports back to
     * onResponse and onErrorResponse below.
     */
    private VolleyUtil volleyUtilQ;
    /**
     * Created on the main thread, so runnables posted to it, such as the delayed permission
     * request, run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while the permission popup is showing; both popup buttons reset it so a later
     * denial can build a fresh one.
     */
    DialogPopupWindow dialogRequestStorePopupWindow ;

    enum UserType {
        LOGIN,
        REGISTER,
    }

    // 需要申请的存储权限
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
            ,Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected View createContentView(ViewGroup parent) {
        // Pan mode shifts the window up so the focused field stays visible above the soft
        // keyboard, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView =  LayoutInflater.from(this).inflate(R.layout.activity_login,parent);
        numEdit = (EditText) contentView.findViewById(R.id.num_edit);
        verifyEdit = (EditText) contentView.findViewById(R.id.verify_edit);
        loginBtn = (Button)contentView.findViewById(R.id.login_btn);
        contentView.findViewById(R.id.tv_quick_regist).setOnClickListener(this);
        contentView.findViewById(R.id.tv_forget).setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        volleyUtilQ = new VolleyUtil(this,this);
        return contentView;

    }

    /**
     * 设置标题栏的回调
     *
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Hides the back and right icons, so the right-hand "快速注册" text is the only action in the
        // title bar, and tapping it only logs.
        getTitleBar().getBackImg().setVisibility(View.GONE);
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setRightTitle("快速注册");
        getTitleBar().setMasterTitle("登录");
        getTitleBar().setOnRightTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "RightTitleClicked");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the extras are read again each time the screen returns to the
        // foreground.
        Bundle bundle = this.getIntent().getExtras();

        if(bundle != null){
            //判断是从那里进入该界面
            String type = bundle.getString("type");
            // A "type" of "out" marks that the user was forced offline. The extra is removed
            // before the dialog is shown so the notice appears once, not on every later resume.
            if(!StringUtils.isEmpty(type) && type.equals("out")){
                getIntent().removeExtra("type");
                final MyStytleDialog myStytleDialog  = new MyStytleDialog(this);
                myStytleDialog.setTitle("温馨提示").setContent("帐号在其它设备登录，您已被强制下线！").setKnowBtn("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myStytleDialog.dismiss();
                    }
                }).show();

            }

        }else{
            Log.d(TAG, "bundle ==null");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Runtime permissions exist only from API 23. Only READ_EXTERNAL_STORAGE is checked, but
        // the request below asks for both entries of PERMISSIONS_STORAGE.
        if(Build.VERSION.SDK_INT >= 23) {
            int permissionCheck1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck1  != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "is not  GRANTED");
                // The request waits 200 ms after onStart instead of being made inside it. The
                // inner runOnUiThread runs at once, because the handler already delivers on the
                // main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toRequestStorePermisson();
                            }
                        });
                    }
                },200);

            } else {
                // 否则说明权限已经被允许
                Log.d(TAG, "is   GRANTED");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both fields are read before the switch, so every branch sees the values as typed,
        // although only the login branch uses them.
        String phone = numEdit.getText().toString();
        String verify = verifyEdit.getText().toString();
        switch(v.getId()){
            case R.id.login_btn:
                if (judgeInfo(phone,verify)){
                    // The form carries the typed phone as "account", the password, a fixed
                    // clientType of "1" and the device serial. The trailing arguments are the
                    // progress text and flags passed through to VolleyUtil.
                    Map<String,String> params1 = new HashMap<>();
                    params1.put("account",phone);
                    params1.put("password",verify);
                    params1.put("clientType","1");
                    params1.put("deviceId", Build.SERIAL);
                    volleyUtilQ.getFromServiceByString(params1,"https://doc-server.example/archive/user/loginByPassword","正在登录...",this,true,true);
                }

                break;
            case R.id.tv_quick_regist:
                // The "快速注册" link opens the SMS-code login screen without finishing this one.
                Intent intent = new Intent(LoginActivity.this,LoginQuickActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_forget:
                // 找回密码：告知用户手机端不提供该服务
                final MyStytleDialog myStytleDialog  = new MyStytleDialog(LoginActivity.this);
                // The dialog holds itself in a final local so its own button listener can dismiss
                // it.
                myStytleDialog.setTitle("温馨提示").setContent("手机端不提供找回密码服务，请登录PC客户端自行重置密码。").setKnowBtn("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myStytleDialog.dismiss();
                    }
                }).show();


                break;
        }
    }

    /**
     * Returns true only when both strings are non-empty; otherwise it shows the empty-field toast
     * and returns false. For example, phone "138..." with an empty password gives false and the
     * toast.
     */
    private boolean judgeInfo(String phone,String verify){
        Log.d(TAG, "judgeInfo");
        if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(verify)){
            Log.d(TAG, " return true;");
            return true;
        }else{
            Log.d(TAG, " return false;");
            if(StringUtils.isEmpty(phone)||StringUtils.isEmpty(verify)){
                Toast.makeText(this,"手机号或者密码为空",Toast.LENGTH_SHORT).show();
            }

            return false;
        }

    }

    // 请求存储权限
    private void toRequestStorePermisson() {
        // Request code 800 is the value onRequestPermissionsResult matches to recognise this
        // request.
        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 800);
    }

    // 如果不提供权限，登陆就不做了，直接不让它登录
    private void toRequestStoreMySelfePermisson() {
        // The null check keeps a second denial from stacking a second popup while one is already
        // open.
        if (dialogRequestStorePopupWindow == null){
            dialogRequestStorePopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this,this);
            dialogRequestStorePopupWindow.setText("权限申请：在设置-应用-权限中开启存储空间权限，以正常使用文档归案的功能").setNegativeBtn("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null ;
                    // Cancelling closes the login screen, so the user cannot log in without
                    // granting storage access.
                    finish();
                }
            }).setPositiveBtn("设置", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null ;
                    // 调系统设置的权限 开启界面
                    Intent intent = new Intent();
                    // Opens the system app-details page for this package, the page where the
                    // permission can be switched on by hand.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Log.d(TAG, "getPackageName(): "+getPackageName());
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });

                dialogRequestStorePopupWindow.show(contentView);
        }
    }

    // 权限的拒绝请求
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // An empty grantResults array is skipped, so no popup appears on an interrupted request.
        // Only grantResults[0], the read permission, decides whether the popup is shown.
        if (grantResults.length > 0) {
            if (requestCode == 800) {
                Log.d(TAG, "grantResults[0]=" + grantResults[0]);
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toRequestStoreMySelfePermisson();
                }
            }
        }
    }

//与服务器的交互
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
        Log.d(TAG,"onResponse");
        Log.d(TAG,"jsonObject ="+jsonObject);
        Log.d(TAG,"isSuccess ="+isSuccess);
        Log.d(TAG,"json ="+msg);
            // A failed reply (isSuccess false) does nothing here, so any message for it has to
            // come from VolleyUtil.
            if (isSuccess){
                try {
                    // The account sits under "resultObj" as a JSON string. A missing key throws
                    // JSONException and lands in the catch below, before any state has been
                    // changed.
                    String jsonString = jsonObject.getString("resultObj");
                    Log.d(TAG,"jsonString ="+jsonString);
                    AccountInfo accountInfo = GSonUtil.createGSon().fromJson(jsonString,AccountInfo.class);
                    // Stored in the static field first, so the default type and the saved JSON
                    // below both use this same object.
                    DocApplication.accountInfo = accountInfo;
                    Log.d(TAG,"accountInfo ="+accountInfo);
                    // 未设置帐号类型时默认为 "0"
                    if(StringUtils.isEmpty(DocApplication.accountInfo.getAccountType())){
                        DocApplication.accountInfo.setAccountType("0");
                    }
                    // Saves the account, with its type already defaulted, as JSON under
                    // AccountInfo.localStorageKey so it can be rebuilt outside this screen.
                    SharedPreferenceUtil.setSharedPreference(this, AccountInfo.localStorageKey, GSonUtil.createGSon().toJson(DocApplication.accountInfo));
                    // Navigation waits for this task: true opens Main_New_Activity and false opens
                    // InitDataActivity. Both paths finish this screen so Back cannot return to the
                    // login form.
                    new GreenDaoTaskUtil(new OnGreenDaoSuccess() {
                        @Override
                        public void isSuccess(boolean is) {
                            if(is){
                                // 到主框架界面
                                Intent intent = new Intent(LoginActivity.this,Main_New_Activity.class);
                                startActivity(intent);
                                finish();
                            }else{
                                // 至InitDataActivity 界面
                                Intent intent = new Intent(LoginActivity.this,InitDataActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    },this).execute(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached only when "resultObj" is missing or not a string, so the user sees a
                    // retry message instead of a silent failure.
                    Toast.makeText(this,"登录失败，请稍后重试",Toast.LENGTH_SHORT).show();
                }
            }


    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.d(TAG,"onErrorResponse");
    }

    /**
     * 按返回键时先回到桌面**/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back first sends the app to the home screen, then still passes the key on to the default
        // handling through super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
