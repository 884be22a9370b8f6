/*
 * OkHttp callback that turns a JSON response into listener calls on the main thread. The
 * constructor shows an optional LoadingDialog at once, so the dialog stays up from creation until
 * a response or failure arrives. onResponse reads the body and Set-Cookie headers on OkHttp's
 * thread, then posts to a main-looper Handler. There, handleResponse dismisses the dialog, reads
 * the "success" and "json" fields, and passes either the JSONObject or a model built by
 * ResponseEntityToModule to the listener. Failures reach onFailure as OkHttpException with code -1
 * for a network error or empty body, -2 for a failed model parse and -3 for anything else.
 */
package com.renrevik.doc.classification.docclassification.tinker.network.response;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.tinker.network.ResponseEntityToModule;
import com.renrevik.doc.classification.docclassification.tinker.network.exception.OkHttpException;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDataHandle;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDataListener;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeHandleCookieListener;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsonCallback implements Callback {

    private static final String TAG = "CommonJsonCallback";
    protected final String RESULT_CODE = "ecode";
    protected final int RESULT_CODE_VALUE = 0;
    protected final String ERROR_MSG = "emsg";
    protected final String EMPTY_MSG = "";
    protected final String COOKIE_STORE = "Set-Cookie";
    /**
     * Passed as the first argument of each OkHttpException, so a listener can tell failure kinds
     * apart.
     */
    protected final int NETWORK_ERROR = -1;//网络层问题
    protected final int JSON_ERROR = -2;//json转换问题
    protected final int OTHER_ERROR = -3;//其他网络异常

    /**
     * 监听
     */
    private DisposeDataListener mListener;
    private Class<?> mClass;
    /**
     * Bound to the main looper; every listener call is posted through it.
     */
    private Handler mDeliveryHandler;
    LoadingDialog dialog = null;
    private String dialogText;
    private Activity activity;
    private boolean isShow;
    private boolean isShowError;

    public CommonJsonCallback(DisposeDataHandle handle, String text, Activity activity, boolean isShow, boolean isShowError) {
        this.mListener = handle.mListener;
        this.mClass = handle.mClass;
        this.mDeliveryHandler = new Handler(Looper.getMainLooper());
        this.dialogText = text;
        this.activity = activity;
        this.isShow = isShow;
        this.isShowError = isShowError;
        showDialog();
    }

    private void showDialog() {
        dialog = null;
        if (isShow) {
            dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
            dialog.setCanceledOnTouchOutside(false);//点击非dialog区域不会消失dialog
            if (dialogText != null) dialog.setText(dialogText);
            dialog.show();
        }
    }

    private void dimissDilog() {
        // dialog is only created when isShow is true, so this check keeps dismiss off a null
        // reference.
        if (isShow) dialog.dismiss();
    }

    @Override
    public void onFailure(Call call, final IOException ioexception) {
        Log.d(TAG, "onFailure--->" + ioexception.getMessage());
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is told on the main thread, and the dialog is dismissed right after
                // posting.
                mListener.onFailure(new OkHttpException(NETWORK_ERROR, ioexception));
            }
        });
        dimissDilog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is consumed here on OkHttp's thread before
        // posting, as are the cookies below.
        final String result = response.body().string();
        Log.d(TAG, "onResponse  result =" + result);
        final ArrayList<String> cookieLists = handleCookie(response.headers());//获取到所有的cookie

        //同okhttp3中，onResponse方法都在子线程中运行，即使是回调方法，因此这里需要去弹出UI,handler
        mDeliveryHandler.post(new Runnable() {
            // The cookie listener runs after handleResponse whatever its outcome, with an empty
            // list when no Set-Cookie header came back.
            @Override
            public void run() {
                //传递的数据是json数据，返回的类型有可能是异常，所以真确的类型是Object
                handleResponse(result);
                //监听有可能需要cookie
                if (mListener instanceof DisposeHandleCookieListener) {
                    ((DisposeHandleCookieListener) mListener).onCookie(cookieLists);
                }
            }
        });
    }

    /**
     * 处理cookie
     * @param headers
     * @return
     */
    private ArrayList<String> handleCookie(Headers headers) {
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            /*
             * Set-Cookie: NSC_wjq....
             * Set-Cookie: sessionid....
             * Set-Cookie: ...
             * */
            String name = headers.name(i);
            // Case-insensitive match; each matching value is kept in header order, duplicates
            // included.
            if (name.equalsIgnoreCase(COOKIE_STORE)) tempList.add(headers.value(i));
        }
        return tempList;
    }

    /**
     * 处理服务器返回的Json数据，然后返回给对应的页面
     * @param responseObj
     */
    private void handleResponse(Object responseObj) {
        // Dismissed first, so the dialog closes on every outcome.
        dimissDilog();//弹出框消失
        Log.d(TAG, "onResponse  responseObj =" + responseObj.toString());

        // A body that is blank after trimming is reported as NETWORK_ERROR with an empty message.
        if (responseObj == null || responseObj.toString().trim().equals("")) {
            //空字符串就返回错误
            mListener.onFailure(new OkHttpException(NETWORK_ERROR, EMPTY_MSG));
            return;
        }
        // The catch below also takes any exception thrown by the listener's onSuccess and reports
        // it as OTHER_ERROR, along with a body that is not a JSON object.
        try {
            final JSONObject result = new JSONObject(responseObj.toString());
            boolean isSuccess = false;
            String json = "";
            // If "success" is missing, getBoolean throws before "json" is read, so isSuccess stays
            // false and json stays "" even when "json" exists; processing still continues.
            try {
                isSuccess = result.getBoolean("success");
                json = result.getString("json");
                // The popup appears only for a false success flag, and only when error display was
                // requested.
                if (!isSuccess&&isShowError) Utils.showPopuWindow(json,activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no model class, the listener gets the JSONObject itself.
            if (mClass == null) {//数据不需要解析
                mListener.onSuccess(result, isSuccess, json);
            } else {
                Object obj = ResponseEntityToModule.parseJsonObjectToModule(result, mClass);
                if (obj != null) {
                    mListener.onSuccess(obj, isSuccess, json);
                } else {
                    // A null parse result is reported as JSON_ERROR.
                    mListener.onFailure(new OkHttpException(JSON_ERROR, EMPTY_MSG));
                }
            }

        } catch (Exception e) {
            //负责数据格式不是json格式
            mListener.onFailure(new OkHttpException(OTHER_ERROR, e.getMessage()));
            e.printStackTrace();
        }
    }
}
