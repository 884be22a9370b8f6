/*
 * Drives the SMS-code login screen: it checks that the phone is registered, asks the server to
 * send a code, and then checks the typed code before opening LoginWriteInfoActivity. Requests go
 * through two VolleyUtil objects. The phone check uses its own callback, and only on success does
 * it send the SMS through the activity-level volleyUtil. The shared userType field tells
 * onResponse which reply it is handling, and a successful send starts a background countdown that
 * keeps the resend link disabled for 60 seconds. The storage-permission flow in onStart and
 * onRequestPermissionsResult works the same way as on the password login screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.DialogPopupWindow;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginQuickActivity extends BaseActivity implements View.OnClickListener,VolleyUtil.NetWorkCallback{

    private static final String TAG = "LoginQuickActivity";
    private EditText numEdit;
    private EditText verifyEdit;
    private Button sure;
    private View contentView;
    UserType userType;
    /**
     * Acts both as the send-code button and as the countdown label; its clickable state blocks new
     * sends while the timer runs.
     */
    private TextView getVerifyNum;
    private VolleyUtil volleyUtil;
    private Handler handler = new Handler();
    /**
     * Countdown state shared by the timer thread and the UI runnables it posts, reset to 60
     * whenever a countdown ends.
     */
    private int seconds = 60;

    DialogPopupWindow dialogRequestStorePopupWindow ;

    enum UserType {
       GET_VERTIFY,
       CHECK_VERTIFY
    }

    // 需要申请的存储权限
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
            ,Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected View createContentView(ViewGroup parent) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView =  LayoutInflater.from(this).inflate(R.layout.activity_quick_login,parent);
        numEdit =(EditText) contentView.findViewById(R.id.num_edit);
        verifyEdit = (EditText) contentView.findViewById(R.id.verify_edit);
        sure = (Button) contentView.findViewById(R.id.sure);
        // Looked up on the activity rather than on contentView, so it depends on the layout
        // already being attached by the time this line runs.
        getVerifyNum = (TextView) findViewById(R.id.get_text);
        getVerifyNum.setOnClickListener(this);
        sure.setOnClickListener(this);
        // Replies to requests sent through this instance arrive in this activity's onResponse,
        // which uses userType to tell them apart.
        volleyUtil = new VolleyUtil(this,this);
        return contentView;

    }

    /**
     * 设置标题栏的回调
     *
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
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
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        if(Build.VERSION.SDK_INT >= 23) {
            int permissionCheck1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck1  != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "is not  GRANTED");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginQuickActivity.this.runOnUiThread(new Runnable() {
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
        String phone = numEdit.getText().toString();
        String verify = verifyEdit.getText().toString();
        switch(v.getId()){
            case R.id.sure:
                if (judgeInfo(phone,verify)){
                    // userType must be set before sending, because onResponse reads it to treat
                    // the reply as a code check.
                    userType = UserType.CHECK_VERTIFY;
                    String params1 = "phoneNum=" + phone + "&vertifyCode=" + verify;
                    // Sends the phone and code as a plain query string, not as a map like the
                    // phone check does.
                    volleyUtil.getFromService(params1,"https://doc-server.example/archive/sms/checkSmsCode.do","正在验证...",this,true,true);
                }
                break;
            case R.id.get_text:
                // Set before the phone check runs, so the later send-code reply reaching
                // onResponse is treated as GET_VERTIFY.
                userType =UserType.GET_VERTIFY;
                if ( StringUtils.isEmpty(numEdit.getText().toString())){
                    Toast.makeText(this,"手机号为空",Toast.LENGTH_SHORT).show();
                }else{
                    checkPhone(numEdit.getText().toString());
                }
                break;
        }
    }

    private void checkPhone(String str){
        // This instance has its own callback, so the phone-check reply stays here and never
        // reaches the activity's onResponse. Only a successful check goes on to request the SMS.
        VolleyUtil volleyUtilC = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if(isSuccess){
                    String params1 = "phoneNum=" + numEdit.getText().toString();
                    // Re-reads the phone field at reply time rather than using str, then sends
                    // through volleyUtil so the send result reaches onResponse.
                    volleyUtil.getFromService(params1,"http://doc-server.example/archive/sms/appSendsms.do","正在获取...",LoginQuickActivity.this,true,true);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String,String> params = new HashMap<>();
        params.put("userPhone",str);
        volleyUtilC.getFromServiceByString(params,"http://doc-server.example/archive/user/checkPhone.do","正在检测...",this,true,true);
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
        Log.d(TAG,"onResponse");
        Log.d(TAG,"jsonObject ="+jsonObject);
        Log.d(TAG,"isSuccess ="+isSuccess);
        Log.d(TAG,"json ="+msg);
        if (isSuccess){
            // On a code check that succeeds, the phone number is passed on under the "phone" key
            // and this screen finishes.
            if(userType ==UserType.CHECK_VERTIFY){
                Toast.makeText(this,"验证成功",Toast.LENGTH_LONG).show();
                Intent intent = new Intent(LoginQuickActivity.this,LoginWriteInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("phone",numEdit.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }else if(userType == UserType.GET_VERTIFY){
                // Disables the link before the countdown thread starts, so a second tap cannot
                // send another code while the timer runs.
                getVerifyNum.setClickable(false);
                new Thread(new TimeBackRunnable()).start();
                verifyEdit.requestFocus();
                // Focus moves to the code field, then the keyboard is shown through the handler
                // with an 80 delay.
                Utils.showInputMethod(handler,LoginQuickActivity.this,80);
                Toast.makeText(this,"发送成功",Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Runs off the UI thread and posts every view change back to the handler, because views may
     * only be touched on the main thread.
     */
    public class TimeBackRunnable implements Runnable{

        @Override
        public void run() {
            // Each pass sleeps one second and then decrements seconds, so 60 gives 59 after the
            // first second and reaches 0 after 60 seconds. At 0 the count resets to 60, the link
            // is re-enabled, its label is restored and the loop ends.
            while (true){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                seconds --;
                if (seconds == 0){
                    seconds = 60;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getVerifyNum.setClickable(true);
                            getVerifyNum.setText(R.string.str_get_phone_vertify);
                        }
                    });
                    break;
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads seconds when the posted runnable runs, so the label shows the
                            // value at that moment, for example "59秒后可重新发送" after the first tick.
                            getVerifyNum.setText((String.valueOf(seconds)+"秒后可重新发送"));
                        }
                    });
                }
            }
        }
    }



    @Override
    public void onErrorResponse(VolleyError volleyError) {

        Log.d(TAG,"onErrorResponse");
    }


    private boolean judgeInfo(String phone,String verify){
        Log.d(TAG, "judgeInfo");
        // Passes only when both fields are filled, the code has at least 6 characters and
        // Utils.isMobileNO accepts the phone.
        if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(verify) && verify.length() > 5 && Utils.isMobileNO(phone)){
            Log.d(TAG, " return true;");
            return true;
        }else{
            Log.d(TAG, " return false;");
            // Both filled: a bad phone format is reported first, and a short code only when the
            // phone is valid. For example, a valid phone with "12345" gets the six-character
            // toast.
            if(!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(verify)){
                if(!Utils.isMobileNO(phone)){
                    Toast.makeText(this,"手机号格式错误",Toast.LENGTH_SHORT).show();
                }else if(verify.length() < 6){
                    Toast.makeText(this,"请输入六位字符的密码",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                // Either field empty; checked before the format tests, so an empty code field
                // never triggers the length message.
                Toast.makeText(this,"手机号或者密码为空",Toast.LENGTH_SHORT).show();
            }

            return false;
        }

    }


    // 请求存储权限
    private void toRequestStorePermisson() {
        // Uses request code 800, which onRequestPermissionsResult below checks for.
        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 800);
    }

    // 如果不提供权限，登陆就不做了，直接不让它登录
    private void toRequestStoreMySelfePermisson() {
        // Built only when no popup is showing; each button clears the field so a later denial can
        // show it again.
        if (dialogRequestStorePopupWindow == null){
            dialogRequestStorePopupWindow = new DialogPopupWindow(LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this,this);
            dialogRequestStorePopupWindow.setText("权限申请：在设置-应用-权限中开启存储空间权限，以正常使用文档归案的功能").setNegativeBtn("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null ;
                    // Refusing to grant storage access closes this screen.
                    finish();
                }
            }).setPositiveBtn("设置", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRequestStorePopupWindow.dismiss();
                    dialogRequestStorePopupWindow = null ;
                    // 调系统设置的权限 开启界面
                    Intent intent = new Intent();
                    // Targets this app's own details page in system settings by passing a
                    // "package" URI.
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
        // Only request 800 with a non-empty result is handled, and the popup depends solely on
        // grantResults[0], the read permission.
        if (grantResults.length > 0) {
            if (requestCode == 800) {
                Log.d(TAG, "grantResults[0]=" + grantResults[0]);
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toRequestStoreMySelfePermisson();
                }
            }
        }
    }


}
