/*
 * Shows the account balance screen. Its only working actions are the title bar's right text, which
 * opens AccountPayRecordActivity, and a give button that just shows a toast.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renrevik.doc.classification.docclassification.R;

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AccountBalanceActivity.class.getSimpleName();
    private View contentView;
    private TextView tv_balance;

    @Override
    protected View createContentView(ViewGroup group) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_balance, group);

        contentView.findViewById(R.id.tv_give).setOnClickListener(this);
        tv_balance = (TextView) contentView.findViewById(R.id.tv_balance);
        return contentView;
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("账户余额");
        getTitleBar().setRightTitle("消费记录");
        // The record screen is opened with type 0 in its extras bundle.
        getTitleBar().setOnRightTitleClicked(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(AccountBalanceActivity.this, AccountPayRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_give:
                // No request or navigation happens here; the tap only shows a short notice.
                Toast.makeText(this, "该功能还未开放！", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
