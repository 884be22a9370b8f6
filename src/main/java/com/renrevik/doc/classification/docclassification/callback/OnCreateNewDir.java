/*
 * Callback that receives a single directory name string through createNewDir.
 */
package com.renrevik.doc.classification.docclassification.callback;

public interface OnCreateNewDir {
    void createNewDir(String dirName);
}
