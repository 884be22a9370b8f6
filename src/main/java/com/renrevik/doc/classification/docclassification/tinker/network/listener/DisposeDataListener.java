/*
 * Result callback: onSuccess gets the response object, the server's success flag and text, and
 * onFailure gets an error object.
 */
package com.renrevik.doc.classification.docclassification.tinker.network.listener;

public  interface DisposeDataListener {

    public void onSuccess(Object responseObj, boolean success, String text);
    public void onFailure(Object responseObj);
}
