package com.renrevik.doc.classification.docclassification.tinker.network.listener;

/**
 * Carries the listener of a request together with either the model class the JSON response is
 * parsed into (null for the raw JSONObject) or, for a download, the path of the target file.
 */
public class DisposeDataHandle {

    public DisposeDataListener mListener = null;
    public Class<?> mClass = null;
    public String mSource = null;

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }

    public DisposeDataHandle(DisposeDataListener listener, String source) {
        this.mListener = listener;
        this.mSource = source;
    }
}
