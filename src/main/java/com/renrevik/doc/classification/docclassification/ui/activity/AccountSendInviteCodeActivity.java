/*
 * Shows the signed-in account's invite code and lets the user share it as plain text through the
 * system share chooser. The code is read once, when the content view is created, from the
 * application-wide account info into a TextView. The send button's click handler reads that
 * TextView back rather than the account info, so sharing goes ahead only when the view holds text.
 * The network callbacks are implemented, but this class issues no request of its own.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import org.json.JSONObject;

/**
 * 发送邀请码
 */
public class AccountSendInviteCodeActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    private static final String TAG = AccountSendInviteCodeActivity.class.getSimpleName();
    private View contentView;
    private TextView tv_invite_code;

    /**
     * Inflates the layout into the container given by BaseActivity, routes the send button's
     * clicks to this activity and fills the code view.
     */
    @Override
    protected View createContentView(ViewGroup container) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_send_invite_code, container);
        contentView.findViewById(R.id.send).setOnClickListener(this);
        tv_invite_code = (TextView) contentView.findViewById(R.id.tv_invite_code);
        String code = DocApplication.accountInfo.getInviteCode();
        // An empty or missing code leaves the view's text as inflated, and that text decides below
        // whether sending is allowed.
        if(!StringUtils.isEmpty(code)){
            tv_invite_code.setText(code);
        }
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("邀请好友");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart()");
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.send:
                // The guard goes by the displayed text. If the view is empty, a toast says the
                // invite code is empty and nothing is shared.
                if(StringUtils.isEmpty(tv_invite_code.getText().toString())){
                    Toast.makeText(this ,"邀请码为空！",Toast.LENGTH_SHORT).show();
                }else{
                    Intent share_intent = new Intent();  
                    share_intent.setAction(Intent.ACTION_SEND);//设置分享行为  
                    share_intent.setType("text/plain");//设置分享内容的类型  
                    share_intent.putExtra(Intent.EXTRA_TEXT, "推荐您使用“E取证·行走的手机扫描仪”审计工具，下载地址：http://www.docscan.example，使用邀请码“"+tv_invite_code.getText().toString()+ "”，可获得专业版额外使用时间。");//添加分享内容  
                    // Wrapping the intent in a chooser makes the system ask which app to share
                    // with, under a title about sending the invite code, instead of using a
                    // default handler.
                    share_intent = Intent.createChooser(share_intent, "发送邀请码");  
                    startActivity(share_intent);
                }
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isResultOK, String date) {
        Log.d(TAG, "jsonObject =" + jsonObject);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
