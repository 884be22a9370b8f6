/*
 * Extends the result callback with the Set-Cookie values of a response.
 */
package com.renrevik.doc.classification.docclassification.tinker.network.listener;

import java.util.ArrayList;

public interface DisposeHandleCookieListener extends DisposeDataListener {

    public void onCookie(ArrayList<String> cookie);
}
