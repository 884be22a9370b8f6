/*
 * Callback that reports a single boolean result through its isSuccess method.
 */
package com.renrevik.doc.classification.docclassification.callback;

public interface OnGreenDaoSuccess {
    void isSuccess(boolean success);
}
