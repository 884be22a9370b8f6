/*
 * Serializable response envelope: ecode and emsg status fields, with a PatchInfo payload in data.
 */
package com.renrevik.doc.classification.docclassification.tinker.module;

import java.io.Serializable;

public class BasePatch implements Serializable {

    public int ecode;
    public String emsg;
    public PatchInfo data;

}
