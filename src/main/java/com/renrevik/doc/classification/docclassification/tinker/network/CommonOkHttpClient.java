/*
 * Sends requests through one OkHttpClient built once with 30-second connect, read and write
 * timeouts and redirects followed, so every call shares its connection and thread pools. post and
 * get differ only in the Request they are handed, and both pass the answer to CommonJsonCallback.
 * downloadFile streams the body to disk on OkHttp's background thread and relays progress, success
 * and failure through a main-looper Handler, opening and closing an optional loading dialog around
 * the call.
 */
package com.renrevik.doc.classification.docclassification.tinker.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.tinker.network.exception.OkHttpException;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDataHandle;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDataListener;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDownloadListener;
import com.renrevik.doc.classification.docclassification.tinker.network.response.CommonJsonCallback;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One shared OkHttpClient for RequestCenter. JSON requests are answered through
 * CommonJsonCallback; downloads are written to the handle's file path. Listeners are always called
 * on the main thread.
 */
public class CommonOkHttpClient {

    private static final String TAG = "CommonOkHttpClient";
    private static final int TIME_OUT = 30;
    /**
     * Codes for OkHttpException.ecode in downloads: transport and file-write errors use -1, and a
     * non-2xx reply or missing body uses -3.
     */
    private static final int NETWORK_ERROR = -1;
    private static final int OTHER_ERROR = -3;

    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .followRedirects(true)
            .build();

    /**
     * The HTTP method comes from the Request that CommonRequest built, not from this method, so
     * post and get are interchangeable.
     */
    public static void post(Request request, DisposeDataHandle handle, String text, Activity activity, boolean isShow, boolean isShowError) {
        mOkHttpClient.newCall(request).enqueue(new CommonJsonCallback(handle, text, activity, isShow, isShowError));
    }

    public static void get(Request request, DisposeDataHandle handle, String text, Activity activity, boolean isShow, boolean isShowError) {
        mOkHttpClient.newCall(request).enqueue(new CommonJsonCallback(handle, text, activity, isShow, isShowError));
    }

    /**
     * Saves the response body to handle.mSource. DisposeDownloadListener.onProgress gets 0..100
     * while the length is known, then onSuccess(File, true, "") follows; any failure removes the
     * partial file and calls onFailure(OkHttpException). isShow opens a loading dialog with text,
     * isShowError pops up "下载失败" on failure. Must be called on the UI thread.
     */
    public static void downloadFile(Request request, final DisposeDataHandle handle, String text, final Activity activity, final boolean isShow, final boolean isShowError) {
        // Bound to the main looper rather than the caller's thread, so the listener and dialog
        // calls below run on the UI thread even though OkHttp's callbacks do not.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final DisposeDataListener listener = handle.mListener;
        // Final so the anonymous callback can close it; null when no dialog was requested, which
        // dismiss checks.
        final LoadingDialog dialog;
        if (isShow) {
            dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
            dialog.setCanceledOnTouchOutside(false);
            if (text != null) dialog.setText(text);
            dialog.show();
        } else {
            dialog = null;
        }

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "download onFailure--->" + e.getMessage());
                fail(new OkHttpException(NETWORK_ERROR, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // handle must come from the path constructor: with mSource null, new File throws
                // NullPointerException here.
                File file = new File(handle.mSource);
                ResponseBody body = response.body();
                // A non-2xx status or empty body is reported as OTHER_ERROR with the status, e.g.
                // "HTTP 404"; the response is closed here because its body is never read.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    fail(new OkHttpException(OTHER_ERROR, "HTTP " + response.code()));
                    return;
                }
                // contentLength is -1 when the server sends no length; then no progress is posted,
                // only the final success.
                long total = body.contentLength();
                int lastProgress = -1;
                File parent = file.getParentFile();
                // A failed mkdirs is not checked here; it surfaces as the FileNotFoundException
                // from FileOutputStream, which the IOException catch below handles.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // Multiplies before dividing so the percent stays exact in long
                            // arithmetic: 4096 of 10000 bytes gives 409600 / 10000 = 40.
                            int progress = (int) (done * 100 / total);
                            // Only changes are posted, at most 101 messages per download.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                progress(progress);
                            }
                        }
                    }
                } catch (IOException e) {
                    // The streams are already closed by try-with-resources when this runs, so the
                    // partial file can be removed before reporting.
                    file.delete();
                    fail(new OkHttpException(NETWORK_ERROR, e));
                    return;
                }
                final File result = file;
                // Posted only after the stream is closed, so the listener gets a complete file;
                // the Handler keeps post order, so this follows the last progress message.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        listener.onSuccess(result, true, "");
                    }
                });
            }

            private void progress(final int progress) {
                // A plain DisposeDataListener gets no progress, only success or failure.
                if (!(listener instanceof DisposeDownloadListener)) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((DisposeDownloadListener) listener).onProgress(progress);
                    }
                });
            }

            private void fail(final OkHttpException exception) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (isShowError) Utils.showPopuWindow("下载失败", activity);
                        listener.onFailure(exception);
                    }
                });
            }

            private void dismiss() {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        });
    }
}
