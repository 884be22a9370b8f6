package com.renrevik.doc.classification.docclassification.tinker.network.exception;

/**
 * Failure handed to DisposeDataListener.onFailure: ecode is one of the error codes of the callback
 * (-1 network, -2 json, -3 other), emsg the message or the cause.
 */
public class OkHttpException extends Exception {

    public final int ecode;
    public final Object emsg;

    public OkHttpException(int ecode, Object emsg) {
        super(String.valueOf(emsg));
        this.ecode = ecode;
        this.emsg = emsg;
    }
}
