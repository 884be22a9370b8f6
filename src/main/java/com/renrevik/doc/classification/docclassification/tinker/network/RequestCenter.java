/*
 * Static entry points for network calls. Each method builds an OkHttp request with CommonRequest
 * and passes it to CommonOkHttpClient, together with a DisposeDataHandle that wraps the listener.
 * The dialog text, activity and the two show flags are forwarded unchanged.
 */
package com.renrevik.doc.classification.docclassification.tinker.network;

import android.app.Activity;

import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDataHandle;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDataListener;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDownloadListener;
import com.renrevik.doc.classification.docclassification.tinker.network.request.CommonRequest;
import com.renrevik.doc.classification.docclassification.tinker.network.request.RequestParams;

public class RequestCenter {

    /**
     * 根据参数发送所有post请求
     * @param url
     * @param paramsl
     * @param listener
     * @param text
     * @param activity
     * @param isShow
     * @param isShowerror
     * @param clazz
     */
    public static void  postRequest(String url, RequestParams paramsl, DisposeDataListener listener, String text,Activity activity, boolean isShow, boolean isShowerror, Class<?> clazz) {
        // clazz travels in the handle as the response model type. When the handle reaches
        // CommonJsonCallback, a null class means the listener receives the parsed JSONObject
        // instead of a model.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, paramsl), new DisposeDataHandle(listener, clazz), text, activity, isShow, isShowerror);
    }


    /**
     * 根据参数发送GET请求
     * @param url
     * @param paramsl
     * @param listener
     * @param text
     * @param activity
     * @param isShow
     */
    public static void  getRequest(String url, RequestParams paramsl, DisposeDataListener listener, String text, Activity activity, boolean isShow, boolean isShowerror, Class<?> clazz) {
        // Same as postRequest, except paramsl goes to CommonRequest.createGetRequest.
        CommonOkHttpClient.get(CommonRequest.createGetRequest(url, paramsl), new DisposeDataHandle(listener, clazz), text, activity, isShow, isShowerror);
    }


    public static void downloadFile(String path, String rawFile, DisposeDownloadListener listener, String text, Activity activity, boolean isShow, boolean isShowerror) {
        // Downloads use a GET with no parameters, and the handle pairs the listener with rawFile
        // in place of a model class.
        CommonOkHttpClient.downloadFile(CommonRequest.createGetRequest(path, null), new DisposeDataHandle(listener, rawFile), text, activity, isShow, isShowerror);
    }

    public static void requestPatchUpdateInfo(final DisposeDataListener listener){
    }

}
