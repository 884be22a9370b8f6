/*
 * Serializable patch description holding version name, message, MD5 and download URL, carried as
 * BasePatch.data.
 */
package com.renrevik.doc.classification.docclassification.tinker.module;

import java.io.Serializable;

public class PatchInfo implements Serializable {

    public String versionName;
    public String patchMessage;
    public String md5;
    public String downloadUrl;

}
