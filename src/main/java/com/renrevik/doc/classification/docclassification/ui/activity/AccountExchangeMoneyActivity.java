/*
 * Lets the user exchange a number of days for money. The day count, the amount and the
 * exchangeable day count arrive as string extras on the launching intent; the first two are shown
 * on screen and their raw values are kept as view tags. Three toggle rows choose an exchange
 * method: they are kept mutually exclusive and the choice is recorded in type as 1 to 3. An
 * account-type picker dialog sets payType and shows or hides the bank row. Pressing exchange
 * checks the method, the day tag and the required account fields, then submit posts the values to
 * the server and closes the screen on success.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickExitCompanyDialog;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户兑换
 */
public class AccountExchangeMoneyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AccountExchangeMoneyActivity.class.getSimpleName();
    private View contentView;
    private TextView tv_time, tv_money, tv_account_type, tv_acount;
    private ToggleButton switch_t1, switch_t2, switch_t3;
    /**
     * Holds the three toggles in order, so list index i is toggle t(i+1) and exchange type i+1;
     * changeSwitchs and the exchange check both index into it.
     */
    private List<ToggleButton> list = new ArrayList<>();
    private EditText ed_acount_value, ed_bank_num, ed_acount_name;
    private RelativeLayout layout_bank;

    /**
     * Selected exchange method, 1 to 3, as set by changeSwitchs; 0 means none has been chosen yet,
     * which the exchange button rejects.
     */
    private int type;
    /**
     * Stays 0 until an account type is picked, so by default the exchange check requires only the
     * name and account fields.
     */
    private int payType;//0支付宝 1银行

    /**
     * Exchangeable day count from the canDay extra; it stays 0 when the extra is absent or empty,
     * and at 0 no toggle row can be switched.
     */
    private int canDay;

    @Override
    protected View createContentView(ViewGroup container) {
        // Pans the window instead of resizing it when the soft keyboard opens over the edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_exchange_money, container);
        tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        tv_money = (TextView) contentView.findViewById(R.id.tv_money);
        switch_t1 = (ToggleButton) contentView.findViewById(R.id.switch_t1);
        switch_t2 = (ToggleButton) contentView.findViewById(R.id.switch_t2);
        switch_t3 = (ToggleButton) contentView.findViewById(R.id.switch_t3);
        list.add(switch_t1);
        list.add(switch_t2);
        list.add(switch_t3);
        ed_acount_value = (EditText) contentView.findViewById(R.id.ed_acount_value);
        ed_bank_num = (EditText) contentView.findViewById(R.id.ed_bank_num);
        ed_acount_name = (EditText) contentView.findViewById(R.id.ed_acount_name);
        tv_account_type = (TextView) contentView.findViewById(R.id.tv_account_type);
        tv_acount = (TextView) contentView.findViewById(R.id.tv_acount);
        layout_bank = (RelativeLayout) contentView.findViewById(R.id.layout_bank);

        contentView.findViewById(R.id.exchange).setOnClickListener(this);
        contentView.findViewById(R.id.layout1).setOnClickListener(this);
        contentView.findViewById(R.id.layout2).setOnClickListener(this);
        contentView.findViewById(R.id.layout3).setOnClickListener(this);
        contentView.findViewById(R.id.layout_acout).setOnClickListener(this);

        // The launching intent must carry an extras bundle. A non-empty value is shown with a unit
        // suffix and also stored bare as the tag for submit, e.g. day "30" displays as "30天" with
        // tag "30".
        String day = getIntent().getExtras().getString("day");
        if (!StringUtils.isEmpty(day)) {
            tv_time.setText(day + "天");
            tv_time.setTag(day);
        }

        String money = getIntent().getExtras().getString("money");
        if (!StringUtils.isEmpty(money)) {
            tv_money.setText(money + "元");
            tv_money.setTag(money);
        }

        String canDays = getIntent().getExtras().getString("canDay");
        if (!StringUtils.isEmpty(canDays)) {
            // The extra must hold a decimal integer string for this parse.
            canDay = Integer.valueOf(canDays);
        }

        Log.d(TAG, "canDay =" + canDays);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        /**
         * 设置标题栏
         */
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);

        getTitleBar().setMasterTitle(getResources().getString(R.string.str_exchange_money));

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    /**
     * Records n+1 as the exchange type and unchecks every other toggle, leaving toggle n as the
     * caller set it; e.g. n=1 gives type 2 and clears toggles 0 and 2.
     */
    private void changeSwitchs(int n) {
        type = n + 1;
        for (int i = 0; i < list.size(); i++) {
            if (i != n) {
                list.get(i).setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout1:
                if (canDay >= 1) {
                    // Flips the toggle, but only a newly checked toggle updates type. After
                    // unchecking, type still points at that now unchecked toggle, which the
                    // exchange check catches through isChecked.
                    switch_t1.setChecked(!switch_t1.isChecked() ? true : false);
                    if (switch_t1.isChecked()) {
                        changeSwitchs(0);
                    }

                }

                break;
            case R.id.layout2:
                // Same flip as layout1, but with fewer than one exchangeable day this row shows a
                // toast, where layout1 silently does nothing.
                if (canDay < 1) {
                    Toast.makeText(this, "当前可兑换天数少于1天，不能进行此操作！", Toast.LENGTH_SHORT).show();
                } else {
                    switch_t2.setChecked(!switch_t2.isChecked() ? true : false);
                    if (switch_t2.isChecked()) {
                        changeSwitchs(1);
                    }
                }
                break;
            case R.id.layout3:
                if (canDay < 1) {
                    Toast.makeText(this, "当前可兑换天数少于1天，不能进行此操作！", Toast.LENGTH_SHORT).show();
                } else {
                    switch_t3.setChecked(!switch_t3.isChecked() ? true : false);
                    if (switch_t3.isChecked()) {
                        changeSwitchs(2);
                    }
                }
                break;

            case R.id.layout_acout:

                // These labels must match the literals compared in createNewTask below, because
                // the picked label decides payType.
                List<String> types = new ArrayList<>();
                types.add("支付宝账号");
                types.add("银行账号");
                PickExitCompanyDialog dialog = new PickExitCompanyDialog(this, types, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                dialog.setListener(new OnCreateNewTask() {
                    @Override
                    public void createFormCallBack(MemberInfo companyInfo) {

                    }

                    @Override
                    public void createNewTask(String s) {
                        // The picked label fills both text views; a label matching neither option
                        // leaves payType and the bank row unchanged.
                        tv_account_type.setText(s);
                        tv_acount.setText(s);
                        if (s.equals("支付宝账号")) {
                            payType = 0;
                            layout_bank.setVisibility(View.GONE);
                        } else if (s.equals("银行账号")) {
                            payType = 1;
                            layout_bank.setVisibility(View.VISIBLE);
                        }
                    }
                }).setTitle("选择账户类型").show();

                break;
            case R.id.exchange:
                // type is 0 until a toggle has been checked, and list.get(type - 1) is the toggle
                // last selected, which may since have been unchecked; both cases count as no
                // method chosen.
                if (type == 0 || !list.get(type - 1).isChecked()) {
                    Toast.makeText(this, "请选择兑换方式!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Reads the day count from the tag set in createContentView, not from canDay, and
                // requires it to parse above zero.
                String s = tv_time.getTag().toString();
                if (!StringUtils.isEmpty(s) && Integer.valueOf(s) > 0) {
                    String acoutName = ed_acount_name.getText().toString();
                    String value = ed_acount_value.getText().toString();
                    String bank = ed_bank_num.getText().toString();
                    // The bank-number field is required only for payType 1.
                    if (payType == 0) {
                        if (StringUtils.isEmpty(acoutName) || StringUtils.isEmpty(value)) {
                            Toast.makeText(this, "请把账号信息填写完整!", Toast.LENGTH_SHORT).show();
                        } else {
                            submit();
                        }
                    } else if (payType == 1) {
                        if (StringUtils.isEmpty(acoutName) || StringUtils.isEmpty(value) || StringUtils.isEmpty(bank)) {
                            Toast.makeText(this, "请把账号信息填写完整!", Toast.LENGTH_SHORT).show();
                        } else {
                            submit();
                        }
                    }
                } else {
                    Toast.makeText(this, "当前可兑换天数少于1天，不能进行此操作！", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Builds the request from current view state: user and company ids from
     * DocApplication.accountInfo, days and money from the tags, type from the toggles and the
     * three edit fields. receiverBank is sent for both pay types, possibly empty.
     */
    private void submit() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject object, boolean success, String reason) {

                // Only a successful reply shows the toast and finishes; otherwise the screen stays
                // open with the entered values.
                if (success) {
                    Toast.makeText(AccountExchangeMoneyActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Map<String, String> parmas = new HashMap<>();

        parmas.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        parmas.put("companyId", String.valueOf(DocApplication.accountInfo.getAccountCompanyId()));
        parmas.put("exchangeDays", tv_time.getTag().toString());
        parmas.put("exchangeType", String.valueOf(type));
        parmas.put("exchangeMoney", tv_money.getTag().toString());
        parmas.put("receiver", ed_acount_name.getText().toString());
        parmas.put("receiveAccountNo", ed_acount_value.getText().toString());
        parmas.put("receiverBank", ed_bank_num.getText().toString());

        // Sent through VolleyUtil's string request with a progress message; the reply goes to the
        // callback above.
        volleyUtil.getFromServiceByString(parmas, "https://docserver.example/archive/yongJin/saveYJConvert.do",
                "正在加载...", this, true, true);
    }
}
