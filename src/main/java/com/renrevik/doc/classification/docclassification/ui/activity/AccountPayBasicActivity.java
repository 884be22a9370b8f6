/*
 * Builds the upgrade-plan order screen. It loads a cached list of plan entries, lets the user pick
 * edition, quantity and billing unit through pick dialogs, and keeps an OrderInfo in step with
 * each choice. Each picker callback writes the choice to its TextView and to the order, then calls
 * caculatePrice, which reads those same TextViews back to multiply the unit price by the quantity.
 * Submitting serializes the order to JSON and hands it to AccountPayActivity. The cached list is
 * read by position, entry 1 for the personal edition and entry 2 for the team edition, so it must
 * hold at least three entries whenever either edition is in play.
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

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.bean.OrderInfo;
import com.renrevik.doc.classification.docclassification.bean.ProductUpdateInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.MyStytleDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickExitCompanyDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also registered as the Volley network callback, though onResponse only logs and onErrorResponse
 * does nothing.
 */
public class AccountPayBasicActivity extends BaseActivity implements View.OnClickListener  ,VolleyUtil.NetWorkCallback{

    private static final String TAG = AccountPayBasicActivity.class.getSimpleName();
    /**contentView 本Activity自定义的 view*/
    private View contentView;
    private TextView tv_base_product;
    private TextView tv_base_product_num;
    private TextView tv_base_product_time;
    private TextView tv_complete_price;
    /**
     * Raw JSON read from shared preferences under ProductUpdateInfo.localStorageKey; when it is
     * empty no parsing happens and productUpdateInfos stays an empty list.
     */
    private String jsonString;
    /**
     * Order built up across the pickers; every field is set as a string, such as count "1" and
     * price type "month" or "year", and the whole object is sent as JSON on submit.
     */
    private OrderInfo orderInfo=new OrderInfo();
    /**记录下升级套餐信息集合*/
    private List<ProductUpdateInfo> productUpdateInfos=new ArrayList<>();
    /**重写 添加 视图的方法*/
    @Override
    protected View createContentView(ViewGroup viewGroup) {
        /**键盘弹出时平移界面*/
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 提取本地缓存内的 套餐信息
        jsonString = SharedPreferenceUtil.getSahrePreference(this, ProductUpdateInfo.localStorageKey);
        /** 若从本地缓存信息中取到数据 */
        if(!StringUtils.isEmpty(jsonString)){
            // Parses through a TypeToken so Gson keeps the List<ProductUpdateInfo> element type;
            // orderType "1" is set only when a cached value was found.
            productUpdateInfos=GSonUtil.createGSon().fromJson(jsonString,new TypeToken<List<ProductUpdateInfo>>(){}.getType());
            orderInfo.setOrderType("1");
        }
        Log.d(TAG, "productUpdateInfos =" + productUpdateInfos);
        /** 添加自定义的 页面布局*/
        contentView=LayoutInflater.from(this).inflate(R.layout.activity_acount_pay_basic_product, viewGroup);
        /**初始化控件*/
        tv_base_product=(TextView)contentView.findViewById(R.id.tv_base_product);
        tv_base_product_num=(TextView)contentView.findViewById(R.id.tv_base_product_num);
        tv_base_product_time=(TextView)contentView.findViewById(R.id.tv_base_product_time);
        tv_complete_price=(TextView)contentView.findViewById(R.id.tv_complete_price);
        /**添加监听*/
        contentView.findViewById(R.id.add).setOnClickListener(this);
        contentView.findViewById(R.id.layout_product).setOnClickListener(this);
        contentView.findViewById(R.id.layout_num).setOnClickListener(this);
        contentView.findViewById(R.id.layout_time).setOnClickListener(this);
        /** 填充orderInfo 的初始值*/
        if(tv_base_product.getText().equals("个人专业版")){
            // The edition label's starting text comes from the layout, so the initial version and
            // product id depend on which label the layout shows; if the text matches neither
            // edition, neither setter runs here.
            orderInfo.setProdVersion("PV");
            orderInfo.setProductId(String.valueOf(productUpdateInfos.get(1).getId()));
        }else if(tv_base_product.getText().equals("团队专业版")){
            orderInfo.setProdVersion("TV");
            orderInfo.setProductId(String.valueOf(productUpdateInfos.get(2).getId()));
        }
        // Defaults of one unit and monthly pricing; these change only when the quantity or time
        // picker reports a choice.
        orderInfo.setOrderCount("1");
        orderInfo.setPriceType("month");
        // an upgrade buys no sub-accounts; a null here stops the bank transfer's form from being sent
        orderInfo.setOrderSubAccountCount("0");
        /**默认根据选择信息计算总价格*/
        caculatePrice();
        return contentView;
    }

    /**
     * Recomputes the total from the displayed texts rather than from orderInfo: the edition label
     * picks list entry 1 or 2, the unit label picks that entry's yearly or monthly price, and the
     * quantity text is parsed as a BigDecimal and multiplied in. For example, a monthly price of
     * 30 and quantity 3 give 90, which doubleValue and string concatenation show as "90.0元". If
     * either label matches none of its known texts, the total text is left as it was; a quantity
     * text that is not a number makes the BigDecimal constructor throw NumberFormatException.
     */
    private void caculatePrice() {
        /** 若执行添加升级套餐操作，分为 个人专业版 ，团队专业版（单价不同）*/
        if(tv_base_product.getText().equals("个人专业版")){
            /**按年算*/
            if(tv_base_product_time.getText().equals("年")){
                BigDecimal oneBigDecimal=new BigDecimal(productUpdateInfos.get(1).getPrice_PerYear());
                BigDecimal numBigDecimal=new BigDecimal(tv_base_product_num.getText().toString());
                BigDecimal multiplyBigDecimal=oneBigDecimal.multiply(numBigDecimal);
                Double price=multiplyBigDecimal.doubleValue();
                tv_complete_price.setText(price+"元");
                /**按月算*/
            }else if(tv_base_product_time.getText().equals("月")){
                BigDecimal oneBigDecimal=new BigDecimal(productUpdateInfos.get(1).getPrice_PerMonth());
                BigDecimal numBigDecimal=new BigDecimal(tv_base_product_num.getText().toString());
                BigDecimal multiplyBigDecimal=oneBigDecimal.multiply(numBigDecimal);
                Double price=multiplyBigDecimal.doubleValue();
                tv_complete_price.setText(price + "元");
            }
            /** 若是团队专业版*/
        }else if( tv_base_product.getText().equals("团队专业版")){
            /** 按年价格算*/
            if(tv_base_product_time.getText().equals("年")){
                BigDecimal oneBigDecimal=new BigDecimal(productUpdateInfos.get(2).getPrice_PerYear());
                BigDecimal numBigDecimal=new BigDecimal(tv_base_product_num.getText().toString());
                BigDecimal multiplyBigDecimal=oneBigDecimal.multiply(numBigDecimal);
                Double price=multiplyBigDecimal.doubleValue();
                tv_complete_price.setText(price + "元");
                /** 按月计算 */
            }else if(tv_base_product_time.getText().equals("月")){
                BigDecimal oneBigDecimal=new BigDecimal(productUpdateInfos.get(2).getPrice_PerMonth());
                BigDecimal numBigDecimal=new BigDecimal(tv_base_product_num.getText().toString());
                BigDecimal multiplyBigDecimal=oneBigDecimal.multiply(numBigDecimal);
                Double price=multiplyBigDecimal.doubleValue();
                tv_complete_price.setText(price+"元");
            }

        }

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
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_account_pay_basic_product));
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
        // Each case fills stringList with its own options; the list starts empty on every click.
        Intent intent;
        Bundle bundle;
        switch (view.getId()){

            /**提交*/
            case R.id.add:
                /**跳转到支付页面*/
                intent=new Intent(this,AccountPayActivity.class);
                bundle=new Bundle();

                /**传递 套餐信息，套餐氏族，套餐数量，套餐时间，套餐定价方式*/
                bundle.putString("orderInfo", GSonUtil.createGSon().toJson(orderInfo));

                // The order travels as a JSON string under the "orderInfo" key rather than as a
                // Parcelable object.
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            /**选择套餐*/
            case R.id.layout_product:
                /** 根据用户个人身份类型自由版，专业版，类型提供套餐*/
                int userType= DocApplication.accountInfo.getFreeType();
                /** 自由版用户需要提供套餐*/
                if(userType==0){
                    // Free-type 0 gets both editions and 1 only the team edition; any other value
                    // leaves the list empty, so the dialog opens with no choices.
                    stringList.add("个人专业版");
                    stringList.add("团队专业版");
                    /**专业版用户只提供升级套餐*/
                }else if(userType==1){
                    stringList.add("团队专业版");
                }

                PickExitCompanyDialog pickExitCompanyDialog = new PickExitCompanyDialog(this, stringList, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                // The picker reports the chosen text through createNewTask; createFormCallBack has
                // nothing to do for these pickers.
                pickExitCompanyDialog.setListener(new OnCreateNewTask() {
                    @Override
                    public void createFormCallBack(MemberInfo memberInfo) {
                    }

                    @Override
                    public void createNewTask(String companyName) {
                        /**设置选中的套餐文本*/
                        tv_base_product.setText(companyName);
                        if(companyName.equals("个人专业版")){
                            orderInfo.setProdVersion("PV");
                            orderInfo.setProductId(String.valueOf(productUpdateInfos.get(1).getId()));
                        }else if(companyName.equals("团队专业版")){
                            // Choosing the team edition shows a notice that remaining
                            // personal-edition days are cleared on upgrade; the order is updated
                            // right after show() without waiting for the dismiss, so the notice
                            // does not gate the choice.
                            final MyStytleDialog myStytleDialog=new MyStytleDialog(AccountPayBasicActivity.this);
                            myStytleDialog.setTitle("温馨提示")
                                    .setContent("单人专业版升级为团队专业版，原有剩余专业版使用天数将被清零，无法累积到团队专业版中。")
                                    .setKnowBtn("知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            myStytleDialog.dismiss();
                                        }
                                    }).show();
                            orderInfo.setProdVersion("TV");
                            orderInfo.setProductId(String.valueOf(productUpdateInfos.get(2).getId()));
                        }
                        // Runs after the label is set, since caculatePrice reads the label text to
                        // choose the price entry.
                        caculatePrice();
                    }
                }).setTitle("选择套餐").show();

                break;
            /**选择数量*/
            case R.id.layout_num:
                // Offers quantities 1 through 12 as strings; i+1 shifts the zero-based loop.
                for(int i=0;i<12;i++){
                    stringList.add(String.valueOf(i+1));
                }
                pickExitCompanyDialog = new PickExitCompanyDialog(this, stringList, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                pickExitCompanyDialog.setListener(new OnCreateNewTask() {
                    @Override
                    public void createFormCallBack(MemberInfo memberInfo) {
                    }

                    @Override
                    public void createNewTask(String companyName) {
                        /**设置选中的数量*/
                        tv_base_product_num.setText(companyName);
                        // The picked text is stored as the order count unchanged, e.g. "5".
                        orderInfo.setOrderCount(companyName);
                        caculatePrice();
                    }
                }).setTitle("选择数量").show();

                break;
            /**选择时间*/
            case R.id.layout_time:
                stringList.add("月");
                stringList.add("年");
                pickExitCompanyDialog = new PickExitCompanyDialog(this, stringList, PickExitCompanyDialog.TYPE_MainTaskAdapter);
                pickExitCompanyDialog.setListener(new OnCreateNewTask() {
                    @Override
                    public void createFormCallBack(MemberInfo memberInfo) {
                    }

                    @Override
                    public void createNewTask(String companyName) {
                        /**设置选中的时间，按月/按年*/
                        tv_base_product_time.setText(companyName);
                        // Besides the price type, the unit choice writes the "isShowPaySuccess"
                        // preference, "0" for monthly and "1" for yearly, which persists beyond
                        // this screen.
                        if(companyName.equals("月")){
                            orderInfo.setPriceType("month");
                            SharedPreferenceUtil.setSharedPreference(AccountPayBasicActivity.this,"isShowPaySuccess","0");
                        }else if(companyName.equals("年")){
                            orderInfo.setPriceType("year");
                            SharedPreferenceUtil.setSharedPreference(AccountPayBasicActivity.this,"isShowPaySuccess","1");
                        }
                        caculatePrice();
                    }
                }).setTitle("选择时间单位").show();

                break;
        }
    }

    /**
     * Only logs the response object.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        Log.d(TAG, "jsonObject =" + jsonObject);

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
