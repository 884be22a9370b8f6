/*
 * Shows a membership payment screen for an order whose JSON arrives in the launching intent, and
 * lets the user pay by WeChat, by Alipay or through a bank screen. Tapping WeChat or Alipay builds
 * a form-style parameter string from the signed-in account and the order, and asks the server to
 * create an order of that kind through VolleyUtil. For Alipay, the returned order string goes to
 * PayTask on a background thread, and the result comes back to handleMessage through the static
 * mHandler. For WeChat, the returned fields fill a PayReq that is sent to the WeChat app. The bank
 * option forwards the same order JSON to another activity.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.OrderInfo;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.renrevik.doc.classification.docclassification.util.WeakHandler;
import com.renrevik.doc.classification.docclassification.wxapi.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员支付页面
 */
public class AccountPayActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback, Handler.Callback {
    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = AccountPayActivity.class.getSimpleName();
    /**
     * 订单实体
     */
    private OrderInfo orderInfo;

    /**
     * Raw order JSON from the "orderInfo" extra, kept as text so the bank screen receives exactly
     * what this screen got.
     */
    private String jsonOrderInfo;

    private View contentView;

    /**
     * Set in createContentView with this activity as its callback; the Alipay thread posts its
     * result through it.
     */
    public static WeakHandler mHandler;

    //支付宝支付标志
    public static final int ALI_PAY_FLAG = 200;

    @Override
    protected View createContentView(ViewGroup parent) {
        mHandler = new WeakHandler(this);
        // Pans the window rather than resizing it when the soft keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_pay, parent);
        Bundle bundle = getIntent().getExtras();
        jsonOrderInfo = bundle.getString("orderInfo");
        Log.d(TAG, "jsonOrderInfo =" + jsonOrderInfo);
        // Parsed only when non-empty, with the shared Gson setup; otherwise orderInfo stays null.
        if (!StringUtils.isEmpty(jsonOrderInfo)) {
            orderInfo = GSonUtil.createGSon().fromJson(jsonOrderInfo, OrderInfo.class);
        }
        // The add view gets this listener too, but onClick reacts only to the three payment icon
        // ids.
        contentView.findViewById(R.id.add).setOnClickListener(this);
        contentView.findViewById(R.id.iv_weixin).setOnClickListener(this);
        contentView.findViewById(R.id.iv_zhufubao).setOnClickListener(this);
        contentView.findViewById(R.id.iv_bank).setOnClickListener(this);
        return contentView;
    }

    /**
     * The activity is also passed to getFromService in pay, and this callback only logs what it
     * receives.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String response) {
        Log.d(TAG, "jsonObject =" + jsonObject);
    }

    /**
     * 支付
     *
     * @param type 2 支付宝 1 微信支付
     */
    private void pay(int type) {
        // Example: account id 7 and an order with productId 3, orderType 1, prodVersion 2,
        // priceType 1, orderSubAccountCount 5 and orderCount 1 give
        // "userId=7&productId=3&orderType=1&prodVersion=2&priceType=1&orderSubAccountCount=5&orderCount=1".
        String params = "userId=" + DocApplication.accountInfo.getId() +
                "&productId=" + orderInfo.getProductId() +
                "&orderType=" + orderInfo.getOrderType() +
                "&prodVersion=" + orderInfo.getProdVersion() +
                "&priceType=" + orderInfo.getPriceType() +
                "&orderSubAccountCount=" + orderInfo.getOrderSubAccountCount() +
                "&orderCount=" + orderInfo.getOrderCount();
        // Only type 2 picks the Alipay endpoint; every other value, including 1, picks the WeChat
        // one.
        String pay = type == 2 ? "https://api.example/archive/appOrder/createAliPay.do" : "https://api.example/archive/appOrder/createWechartPay.do";
        //                            获取到 订单后
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String response) {
                Log.d(TAG, "onResponse jsonObject =" + jsonObject);
                // On success it branches on the captured type: Alipay reads resultObj as a plain
                // string, and WeChat reads it as an object.
                if (isSuccess) {
                    try {
                        if (type == 2) {
                            String resJson = jsonObject.getString("resultObj");
                            goToAlipay(resJson);
                        } else {
                            JSONObject jsonObjectW = jsonObject.getJSONObject("resultObj");
                            goToWeiXinPay(jsonObjectW);
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped resultObj stops the payment here and leaves only a
                        // stack trace, with no toast shown.
                        e.printStackTrace();
                    }

                } else {
                    // Shown with the application context, when the server reports that order
                    // creation failed.
                    Toast.makeText(DocApplication.app, R.string.member_create_order_failure, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Sends params to the chosen endpoint, with the "member_is_in_order" string passed along
        // with the request.
        volleyUtil.getFromService(params, pay, getString(R.string.member_is_in_order), this, true, true);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * 去支付宝支付
     *
     * @param orderInfo 从服务端获取到订单
     */
    private void goToAlipay(final String orderInfo) {
        // payV2 waits until the Alipay flow finishes, so it runs on a new thread instead of the
        // main thread.
        Log.d(TAG, "goToAlipay");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AccountPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.d(TAG, "result =" + result);
                Message msg = new Message();
                // ALI_PAY_FLAG lets handleMessage tell this result map apart from other messages.
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                // Posting only through a non-null handler keeps the thread from posting when
                // mHandler is null.
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void goToWeiXinPay(JSONObject json) {
        Log.d(TAG, "goToWeiXinPay");
        // The same id is used to create the API object, to register the app and as the request's
        // appId.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        final String appId = "YOUR_WECHAT_APP_ID";
        //将该app注册到微信
        msgApi.registerApp(appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.extData = "app data";
        try {
            // tradeNo is stored under "oid" before the request fields are read; the JSON keys mix
            // lowercase names (partnerid, prepayid, noncestr) with camel case (packageStr,
            // tradeNo).
            SharedPreferenceUtil.setSharedPreference(this, "oid", json.getString("tradeNo"));
            request.partnerId = json.getString("partnerid");
            request.prepayId = json.getString("prepayid");
            request.nonceStr = json.getString("noncestr");
            request.timeStamp = json.getString("timestamp");
            request.packageValue = json.getString("packageStr");
            request.sign = json.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msgApi.sendReq(request);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Hides the right image, shows the bar and sets the title to "支付".
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("支付");
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ALI_PAY_FLAG: {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();

                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    String isShowPaySuccess = SharedPreferenceUtil.getSahrePreference(this, "isShowPaySuccess");
                    Log.d(TAG, "isShowPaySuccess =" + isShowPaySuccess);
                    // The success screen opens only when the "isShowPaySuccess" preference reads
                    // exactly "1"; if it is empty or holds any other value, only the toast is
                    // shown.
                    if (!StringUtils.isEmpty(isShowPaySuccess) && isShowPaySuccess.equals("1")) {
                        Intent billIntent = new Intent(this, AccountPaySuccessActivity.class);
                        startActivity(billIntent);
                    }
                } else {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

                }
                break;
            }

            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // WeChat maps to pay(1), Alipay maps to pay(2), and the bank icon opens
        // AccountPayBankActivity with the same "orderInfo" extra.
        if (v.getId() == R.id.iv_weixin) {
            pay(1);
        } else if (v.getId() == R.id.iv_zhufubao) {
            pay(2);
        } else if (v.getId() == R.id.iv_bank) {
            Intent bankIntent = new Intent(this, AccountPayBankActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderInfo", jsonOrderInfo);
            bankIntent.putExtras(bundle);
            startActivity(bankIntent);
        }
    }
}
