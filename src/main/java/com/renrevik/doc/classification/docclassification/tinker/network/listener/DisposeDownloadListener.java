/*
 * Extends the result callback with an integer progress report for downloads.
 */
package com.renrevik.doc.classification.docclassification.tinker.network.listener;

public interface DisposeDownloadListener extends DisposeDataListener{

    public void onProgress(int progrss);
}
