/*
 * Popup that shows a product price and, through pay(type), creates a payment order on the server
 * and hands the result to the Alipay or WeChat Pay SDK. show stores the ProductionInfo, writes its
 * price, opens the window at the top and dims the host activity to 0.3 alpha. onDismiss restores
 * the alpha to 1 whenever the window closes. In pay, type 2 selects the Alipay endpoint and any
 * other value selects the WeChat one. A successful response's resultObj goes to goToAlipay or
 * goToWeiXinPay, and both of these close the popup.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.ProductionInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.AccountPayActivity;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPopupWindow extends PopupWindow implements View.OnClickListener,
        VolleyUtil.NetWorkCallback, PopupWindow.OnDismissListener {

    private static final String TAG = "PayPopupWindow";

    private View view;

    private Context context;

    private Activity activity;

    private TextView amountText;

    private RadioButton zhifubao_pay_radiobtn;

    private RadioButton weixin_pay_radiobtn;

    private Button pay_btn;

    private PaySuccess paySuccess;

    private RelativeLayout relativeLayout;

    private ProductionInfo productionInfo;

    /**
     * view becomes the PopupWindow content and b is its focusable flag. The fields are assigned
     * before init runs, so init and later calls can rely on context, activity and paySuccess.
     */
    public PayPopupWindow(View view, int width, int height, boolean b, Context context,
                          Activity activity, PaySuccess paySuccess) {
        super(view, width, height, b);
        this.view = view;
        this.context = context;
        this.activity = activity;
        this.paySuccess = paySuccess;
        init();
    }

    /**
     * init
     */
    private void init() {
        relativeLayout.setOnClickListener(this);
        weixin_pay_radiobtn.setOnClickListener(this);
        zhifubao_pay_radiobtn.setOnClickListener(this);
        pay_btn.setOnClickListener(this);

        // Registering this as the dismiss listener ties the alpha restore in onDismiss to every
        // way the window closes, including the dismiss calls in the pay paths.
        setOnDismissListener(this);

        // Outside touches do not close the window, and focus lets it receive key events such as
        // back.
        setOutsideTouchable(false);
        setFocusable(true);

        // A non-null background drawable is what lets PopupWindow react to back presses and
        // touches on older Android releases.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popwin_anim_style);
    }

    /**
     * show
     */
    public void show(View layout, ProductionInfo proinfo) {
        productionInfo = proinfo;
        // The price is prefixed with a yuan sign and a space, so a price of 9.9 shows as "￥ 9.9".
        amountText.setText("￥ " + proinfo.getProductionPrice());
        this.showAtLocation(layout, Gravity.TOP, 0, 0);
        // The activity stays dimmed to 30% until onDismiss sets it back to full opacity.
        Utils.setBackgroundAlpha(0.3f, activity);
    }

    @Override
    public void onClick(View view) {

    }

    private void pay(final int type) {
        // Every value except userId is fixed in this string, and the user id is read from the
        // shared DocApplication.accountInfo.
        String params = "orderType=1&orderCount=1&payMoney=0.01&userId="
                +DocApplication.accountInfo.getId()+"";
        String url;
        if (type == 2) {
            url = "http://docserver.example/archive/appOrder/createAliPay.do";
        }else
            url = "http://docserver.example/archive/appOrder/createWechartPay.do";
        // This anonymous callback, not the class's own NetWorkCallback methods, receives the order
        // response.
        VolleyUtil volleyUtil = new VolleyUtil(context, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean b, String s) {
                Log.d(TAG, "onResponse jsonObject =" + jsonObject);
                // b is the success flag. For Alipay, resultObj is read as a string; for WeChat, it
                // is read as an object. A missing or mistyped key is only printed, so the popup
                // stays open with no message.
                if (b) {
                    try {
                        if(type == 2) {
                            String resJson = jsonObject.getString("resultObj");
                            goToAlipay(resJson);
                        }else {
                            JSONObject jsonObjectW = jsonObject.getJSONObject("resultObj");
                            goToWeiXinPay(jsonObjectW);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Using the application context keeps the toast independent of the activity's
                    // state.
                    Toast.makeText(DocApplication.app,R.string.member_create_order_failure,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        volleyUtil.getFromService(params, url, activity.getString(R.string.member_is_in_order)
                , activity, true, true);
    }

    /**
     * The order request in pay uses its own anonymous callback, so responses never arrive here
     * from that path.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean b, String s) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    private void goToAlipay(final String orderInfo) {
        Log.d(TAG, "goToAlipay");
        // payV2 waits for the Alipay flow to finish and must not run on the main thread, so the
        // call runs on a new thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.d(TAG, "result =" + result);
                // The result map travels as message 200 to AccountPayActivity's static handler. If
                // that handler is null, the result is only logged.
                Message msg = new Message();
                msg.what = 200;
                msg.obj = result;
                if (AccountPayActivity.mHandler != null) {
                    AccountPayActivity.mHandler.sendMessage(msg);
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // The popup closes as soon as the thread starts, without waiting for the payment to
        // finish.
        dismiss();
    }

    private void goToWeiXinPay(JSONObject json) {
        Log.d(TAG, "goToWeiXinPay");
        // The API object is created and the app id registered before sendReq, which the SDK needs
        // before it can start a payment.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.extData = "app data";
        try {
            // tradeNo is saved under "oid" before the request fields are filled. If any getString
            // throws, the later fields stay unset, and the request is still sent.
            SharedPreferenceUtil.setSharedPreference(context,"oid",json.getString("tradeNo"));
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("packageStr");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wxapi.sendReq(req);
        dismiss();
    }

    @Override
    public void onDismiss() {
        Utils.setBackgroundAlpha(1f, activity);
    }

    /**
     * Callback supplied through the constructor and kept in paySuccess.
     */
    public interface PaySuccess {
        boolean isPaySuccess(boolean isSuccess);
    }
}
