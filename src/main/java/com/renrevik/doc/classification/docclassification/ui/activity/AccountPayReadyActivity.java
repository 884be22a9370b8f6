/*
 * Shows an amount picker for a reserve-fund order: tapping the price row opens a pick dialog of
 * fixed amounts and writes the chosen one into the label. The submit button only shows a toast
 * that the feature is not open, so no order is built and the network callbacks have nothing to
 * handle.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickExitCompanyDialog;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <PRE>
 * 描述:准备金订单生成界面
 *
 *</PRE>
 */
public class AccountPayReadyActivity extends BaseActivity implements View.OnClickListener  ,VolleyUtil.NetWorkCallback{

    private static final String TAG = AccountPayReadyActivity.class.getSimpleName();
    /**contentView 本Activity自定义的 view*/
    private View contentView;
    /**
     * Despite its name, holds the selected amount text, e.g. "300".
     */
    private TextView tv_base_product;

    /**重写 添加 视图的方法*/
    @Override
    protected View createContentView(ViewGroup viewGroup) {
        /**键盘弹出时平移界面*/
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        /** 添加自定义的 页面布局*/
        contentView=LayoutInflater.from(this).inflate(R.layout.activity_acount_pay_ready_money, viewGroup);
        /**初始化控件*/
        tv_base_product=(TextView)contentView.findViewById(R.id.tv_base_product);

        /**添加监听*/
        contentView.findViewById(R.id.add).setOnClickListener(this);
        contentView.findViewById(R.id.layout_price).setOnClickListener(this);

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
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_account_ready_money));
    }

    /**重写 onStart（）的 方法*/
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    /**重写 onClick 监听*/
    @Override
    public void onClick(View view) {
        // 动态数据源
        List<String> stringList=new ArrayList<>();
        // Assigned only in the price case; stringList starts empty on each click.
        PickExitCompanyDialog pickExitCompanyDialog;
        switch (view.getId()){

            /**提交*/
            case R.id.add:
                // Submission stops here: the toast is shown and nothing else happens.
                Toast.makeText(this,"该功能暂未开放！",Toast.LENGTH_SHORT).show();
                break;
            /**选择价格*/
            case R.id.layout_price:

                // Eight fixed amounts from 50 to 5000, passed as strings so the dialog shows them
                // as they are.
                stringList.add("50");
                stringList.add("100");
                stringList.add("300");
                stringList.add("500");
                stringList.add("1000");
                stringList.add("2000");
                stringList.add("3000");
                stringList.add("5000");
                pickExitCompanyDialog = new PickExitCompanyDialog(this, stringList, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                pickExitCompanyDialog.setListener(new OnCreateNewTask() {
                    @Override
                    public void createFormCallBack(MemberInfo memberInfo) {
                    }

                    // The choice only updates the label text; no order object or price calculation
                    // follows.
                    @Override
                    public void createNewTask(String companyName) {
                        /**设置选中的金额*/
                        tv_base_product.setText(companyName);
                    }
                }).setTitle("选择金额").show();
                break;
        }
    }

    /**
     * Logs the response object only; onErrorResponse below is empty.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        Log.d(TAG, "jsonObject =" + jsonObject);

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
