/*
 * Collects invoice details for one payment record and posts them to the server. The record arrives
 * as JSON in the "info" intent extra and supplies the order id and the displayed fee; a toggle
 * chooses the bill type, and the submit button checks the fields before submit sends the request.
 * On a successful reply the screen shows a toast and closes itself.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.AccountPayRecordInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * <PRE>
 * 描述:发票  界面
 *
 *</PRE>
 */
public class AccountPayBillActivity  extends BaseActivity implements View.OnClickListener,OnItemClickListener{
    private static final String TAG = AccountPayBillActivity.class.getSimpleName();
    /**contentView 当前界面 自定义的 layout*/
    private View contentView;
    private EditText ed_taitou;
    private EditText ed_nashui_num;
    private EditText ed_address;
    private EditText ed_phone;
    private EditText ed_receiver;
    /**
     * Bill type sent as isInvoice: "0" while the toggle is checked, "1" when unchecked, starting
     * at "0" before any change.
     */
    private String billType="0";//发票类型

    private TextView tv_money;
    private ToggleButton toggle_fapiao_type;
    /**
     * Parsed from the "info" extra; stays null when that extra is empty, which blocks submission
     * in onClick.
     */
    private AccountPayRecordInfo accountPayRecordInfo;
    /**重写 添加 视图的方法*/
    @Override
    protected View createContentView(ViewGroup viewGroup) {
        /**键盘弹出时平移界面*/
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // getExtras() is dereferenced directly, so this screen requires a launching intent that
        // carries extras.
        String jsonString=getIntent().getExtras().getString("info");
        if(!StringUtils.isEmpty(jsonString)){
            accountPayRecordInfo=GSonUtil.createGSon().fromJson(jsonString,AccountPayRecordInfo.class);
        }
        /** 添加自定义的 页面布局*/
        contentView=LayoutInflater.from(this).inflate(R.layout.activity_acount_bill, viewGroup);

        tv_money=(TextView)contentView.findViewById(R.id.tv_money);
        ed_taitou=(EditText)contentView.findViewById(R.id.ed_taitou);
        ed_nashui_num=(EditText)contentView.findViewById(R.id.ed_nashui_num);
        ed_address=(EditText)contentView.findViewById(R.id.ed_address);
        ed_phone=(EditText)contentView.findViewById(R.id.ed_phone);
        ed_receiver=(EditText)contentView.findViewById(R.id.ed_receiver);

        toggle_fapiao_type=(ToggleButton)contentView.findViewById(R.id.toggle_fapiao_type);

        /** 添加点击监听*/
        contentView.findViewById(R.id.add).setOnClickListener(this);

        // Shows the record's paid fee only when parsing succeeded; otherwise the layout's own text
        // remains.
        if(accountPayRecordInfo!=null)
            tv_money.setText(accountPayRecordInfo.getOrder_payfee());

        toggle_fapiao_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    billType="0";
                }else{
                    billType="1";
                }

            }
        });


        return contentView;
    }


    /**重写 初始化 顶部操作栏 的方法*/
    @Override
    protected void initTitleBar(){
        super.initTitleBar();
        /** 隐藏 右侧 图标按钮*/
        getTitleBar().getRightImg().setVisibility(View.GONE);
        /**0：可视 8 ： 隐藏*/
        getTitleBar().setVisibility(View.VISIBLE);
        /**设置标题文本*/
        getTitleBar().setMasterTitle("发票信息");
    }
    /**
     * 重写 onResume()  方法
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onItemClick(int childPosition, View view) {

    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            /** 提交操作*/
            case R.id.add:

                String taidou=ed_taitou.getText().toString();
                String num=ed_nashui_num.getText().toString();
                String address=ed_address.getText().toString();
                String receiver=ed_receiver.getText().toString();
                String phone=ed_phone.getText().toString();

                // Checks run in order: all five fields must be non-empty, then the phone must be
                // exactly 11 characters, then the record must exist; each failure shows its own
                // toast and nothing is sent. For example, a 10-digit phone shows the phone-number
                // toast even when the record is present.
                if(StringUtils.isEmpty(taidou)||StringUtils.isEmpty(num)||StringUtils.isEmpty(address)||StringUtils.isEmpty(receiver)||StringUtils.isEmpty(phone)){
                    Toast.makeText(this,"请把资料填写完整！",Toast.LENGTH_SHORT).show();
                }else if(phone.length()==11 ){
                    if(accountPayRecordInfo!=null){
                        submit();
                    }else{
                        Toast.makeText(this,"未能获取订单号，请退出界面重新进入！",Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(this,"请输入正确的手机号码！",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Builds the form from the record id, the logged-in account's user and company ids and the
     * current field texts, then sends it with a loading message; the screen closes only when the
     * callback reports isSuccess true, and onErrorResponse does nothing.
     */
    private void submit() {
        VolleyUtil volleyUtil=new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String result) {
                if(isSuccess){
                    Toast.makeText(AccountPayBillActivity.this,"提交成功！",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String,String> params=new HashMap<>();
        // accountPayRecordInfo is non-null here because onClick checks it before calling submit.
        params.put("orderId",accountPayRecordInfo.getId());
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        params.put("companyId",DocApplication.accountInfo.getAccountCompanyId());
        params.put("companyName","");
        params.put("phone",ed_phone.getText().toString());
        // billType is read at submit time, so the toggle state at that moment decides the value
        // sent.
        params.put("isInvoice",billType);
        params.put("invoiceTitle",ed_taitou.getText().toString());
        params.put("taxpayer",ed_nashui_num.getText().toString());
        params.put("address",ed_address.getText().toString());
        volleyUtil.getFromServiceByString(params,"http://app.example/archive/bill/saveBill.do","正在提交...",this,true,true);
    }
}
