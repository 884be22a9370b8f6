/*
 * Sends every server call of the app through one Volley queue and turns each answer into
 * callbacks. GET, form POST and multipart upload all pass their url through serverUrl, get a
 * zero-retry policy and share one Handle, which owns the loading dialog, parses the answer
 * envelope and reports errors. Handle always calls the outer NetWorkCallback and then, for
 * uploads, the UpLoadCallback, so a VolleyUtil must be built with a non-null callback even when
 * only uploads are made. Answers are decoded as UTF-8 unless the server names another charset.
 */
package com.renrevik.doc.classification.docclassification.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 访问服务器的唯一入口（Volley）。
 * 服务器的回答统一是 {success, json, resultObj}：success 决定 isSuccess，json 是提示文字。
 * 回调都在主线程。
 */
public class VolleyUtil {

    private static final String TAG = "VolleyUtil";
    /** 上传文件的地址，文件上传后可通过 http://oss-bucket.example/文件名 访问 */
    private static final String UPLOAD_URL = "http://oss-bucket.example/archive/file/upload.do";
    /**
     * Both timeouts are paired with zero retries below, so each request gets a single attempt of
     * 10 s, or 60 s for uploads.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final int UPLOAD_TIMEOUT_MS = 60000;

    /**
     * Shared by every request this instance sends; the context is the toast fallback when a
     * request has no activity.
     */
    private Context context;
    private NetWorkCallback callback;

    public VolleyUtil(Context context, NetWorkCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public interface NetWorkCallback {
        void onResponse(JSONObject json, boolean isSuccess, String msg);

        void onErrorResponse(VolleyError error);
    }

    public interface UpLoadCallback {
        void upLoadCallback(boolean isSuccess);
    }

    /**
     * 系统属性 archive.server（如 http://127.0.0.1:18080）不为空时，用它替换 url 的协议和主机（含端口），
     * 路径和参数不变；未设置时原样返回。
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("archive.server");
        if (TextUtils.isEmpty(server) || url == null) return url;
        int hostStart = url.indexOf("://");
        if (hostStart < 0) return url;
        hostStart += 3;
        int hostEnd = url.length();
        // The host ends at the first '/', '?' or '#' after "://", or at the end of the url when
        // none follows.
        for (char c : new char[]{'/', '?', '#'}) {
            int index = url.indexOf(c, hostStart);
            if (index >= 0 && index < hostEnd) hostEnd = index;
        }
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        return server + url.substring(hostEnd);
    }

    /**
     * GET url?query
     */
    public void getFromService(String query, String url, String loadingText, Activity activity,
                               boolean showLoading, boolean showError) {
        // The "?" is always added, so an empty query still ends the url with "?".
        String fullUrl = serverUrl(url) + "?" + query;
        Log.d(TAG, "GET " + fullUrl);
        // The Handle serves as both listeners, so the dialog it may open here is closed on success
        // and on failure alike.
        Handle handle = new Handle(loadingText, activity, showLoading, showError, null);
        StringRequest request = new Utf8StringRequest(Request.Method.GET, fullUrl, handle, handle);
        // 不重试：有些 GET 也会改服务器数据（发短信、建订单）
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DocApplication.requestQueue.add(request);
    }

    /**
     * 表单 POST（application/x-www-form-urlencoded）
     */
    public void getFromServiceByString(final Map<String, String> params, String url, String loadingText,
                                       Activity activity, boolean showLoading, boolean showError) {
        String fullUrl = serverUrl(url);
        Log.d(TAG, "POST " + fullUrl + " " + params);
        Handle handle = new Handle(loadingText, activity, showLoading, showError, null);
        // Volley form-encodes the map returned by getParams as the POST body.
        StringRequest request = new Utf8StringRequest(Request.Method.POST, fullUrl, handle, handle) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // POST 不重试，免得服务器重复处理
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DocApplication.requestQueue.add(request);
    }

    /**
     * 上传付款凭证，结果交给 upLoadCallback（主线程）。
     */
    public void setUpPayList(List<FileInfo> list, UpLoadCallback upLoadCallback) {
        // No activity and showError false: failures give no popup or toast, only the callbacks.
        Handle handle = new Handle(null, null, false, false, upLoadCallback);
        upload(list, handle);
    }

    /**
     * 上传刚保存的照片。loadingDialog 可为 null，结束时关闭；失败时在 activity 上提示。
     */
    public void setUpList(List<FileInfo> list, LoadingDialog loadingDialog, Activity activity) {
        Handle handle = new Handle(null, activity, false, true, null);
        // Set after construction because showLoading is false, so Handle opens no dialog of its
        // own but still closes this one when the upload ends.
        handle.dialog = loadingDialog;
        upload(list, handle);
    }

    /**
     * Sends all files in one multipart request; files and names are parallel lists, index i naming
     * file i.
     */
    private void upload(List<FileInfo> list, Handle handle) {
        List<File> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (FileInfo fileInfo : list) {
            // 新相机和付款凭证记录了手机上的路径；旧相机的照片在 pathDcim/fid.png
            File file = TextUtils.isEmpty(fileInfo.getMobilePath())
                    ? new File(DocApplication.pathDcim + fileInfo.getFid() + ".png")
                    : new File(fileInfo.getMobilePath());
            // The old-camera path is plain concatenation, so pathDcim must end with a path
            // separator.
            files.add(file);
            // Server name is the fid plus the extension of the local file, e.g. fid 42 with
            // "/sdcard/a/b.jpg" gives "42.jpg"; a file without extension gives "42.".
            names.add(fileInfo.getFid() + "." + Utils.getExtensionName(file.getName()));
        }
        String url = serverUrl(UPLOAD_URL);
        Log.d(TAG, "UPLOAD " + url + " " + names);
        MultipartRequest request = new MultipartRequest(url, files, names, handle, handle);
        request.setRetryPolicy(new DefaultRetryPolicy(UPLOAD_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DocApplication.requestQueue.add(request);
    }

    /**
     * 一次请求的处理：加载框、信封解析、错误提示、回调。
     */
    private class Handle implements Response.Listener<String>, Response.ErrorListener {
        /**
         * Null activity with showError true falls back to the outer context for the toast; popups
         * go through Utils.showPopuWindow, which also copes with null.
         */
        private Activity activity;
        private boolean showError;
        private UpLoadCallback upLoadCallback;
        /**
         * Package-visible so setUpList can hand in a dialog it opened itself.
         */
        LoadingDialog dialog;

        Handle(String loadingText, Activity activity, boolean showLoading, boolean showError,
               UpLoadCallback upLoadCallback) {
            this.activity = activity;
            this.showError = showError;
            this.upLoadCallback = upLoadCallback;
            if (showLoading) {
                dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
                dialog.setCanceledOnTouchOutside(false);
                if (loadingText != null) dialog.setText(loadingText);
                dialog.show();
            }
        }

        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }

        @Override
        public void onResponse(String response) {
            Log.d(TAG, "response = " + response);
            JSONObject jsonObject;
            // A body that is not JSON is routed to onErrorResponse, which closes the dialog and
            // reports false to any upload callback.
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                // 不是 JSON 的回答按失败处理
                onErrorResponse(new ParseError(e));
                return;
            }
            // Missing "success" reads as false and missing "json" as an empty string, so an odd
            // envelope counts as a failure.
            dismissDialog();
            boolean isSuccess = jsonObject.optBoolean("success");
            String msg = jsonObject.optString("json");
            // Only failures carry a popup; the message is still passed to the callback on success
            // too.
            if (!isSuccess && showError) Utils.showPopuWindow(msg, activity);
            // The outer callback runs before the upload callback, for upload requests as well.
            callback.onResponse(jsonObject, isSuccess, msg);
            if (upLoadCallback != null) upLoadCallback.upLoadCallback(isSuccess);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "error = " + error);
            // Network, timeout, HTTP-status and parse failures all end here.
            dismissDialog();
            if (showError) {
                // The toast text is fixed; the error detail only reaches the log and the callback.
                Toast.makeText(activity != null ? activity : context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
            callback.onErrorResponse(error);
            if (upLoadCallback != null) upLoadCallback.upLoadCallback(false);
        }
    }

    /**
     * 回答没有声明字符集时按 UTF-8 解码（Volley 默认是 ISO-8859-1）。
     */
    private static class Utf8StringRequest extends StringRequest {
        Utf8StringRequest(int method, String url, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // parseCharset takes the charset from the Content-Type header and falls back to
                // the given "UTF-8" only when none is named.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * multipart/form-data POST，每个文件一个 "file" 部分，filename 是服务器上的文件名。
     */
    private static class MultipartRequest extends Utf8StringRequest {
        private static final String LINE_END = "\r\n";
        /**
         * Fixed per request at construction, so the content type header and every part delimiter
         * in getBody use the same boundary.
         */
        private final String boundary = "----VolleyUtil" + System.currentTimeMillis();
        private final List<File> files;
        private final List<String> names;

        MultipartRequest(String url, List<File> files, List<String> names,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, listener, errorListener);
            this.files = files;
            this.names = names;
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        /** 在 Volley 的网络线程里读文件；读不到时请求以 VolleyError 结束 */
        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Every file goes into the same form field "file"; the server tells them apart
                // only by filename.
                for (int i = 0; i < files.size(); i++) {
                    String name = names.get(i);
                    // Guessed from the server name, e.g. "42.jpg" gives image/jpeg; unknown
                    // extensions fall back to a generic binary type.
                    String type = URLConnection.guessContentTypeFromName(name);
                    if (type == null) type = "application/octet-stream";
                    String head = "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"" + LINE_END
                            + "Content-Type: " + type + LINE_END + LINE_END;
                    out.write(head.getBytes("UTF-8"));
                    // The whole body, all files included, is built in memory before sending, so
                    // large batches cost memory in proportion to their total size.
                    InputStream in = new FileInputStream(files.get(i));
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
                    } finally {
                        in.close();
                    }
                    // The CRLF after the file data is required before the next boundary line, or
                    // the part would absorb the delimiter.
                    out.write(LINE_END.getBytes("UTF-8"));
                }
                // The closing delimiter is the boundary followed by "--"; without it the server
                // cannot tell the last part has ended.
                out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            } catch (IOException e) {
                // An unreadable or missing file fails the whole request; the cause is kept in the
                // exception.
                throw new IllegalStateException("读取上传文件失败", e);
            }
            return out.toByteArray();
        }
    }
}
