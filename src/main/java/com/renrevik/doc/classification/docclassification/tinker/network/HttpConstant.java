/*
 * Patch-service endpoint URLs, each built by appending a path to the private ROOT_URL. The public
 * fields are not final, so code can reassign them at runtime.
 */
package com.renrevik.doc.classification.docclassification.tinker.network;

public class HttpConstant {

    private static final String ROOT_URL = "https://www.imooc.com/api";
    public static String UPDATE_PATCH_URL = ROOT_URL + "/com/renrevik/doc/classification/docclassification/tinker/update.php";
    public static String DOWNLOAD_PATCH_URL = ROOT_URL + "/com/renrevik/doc/classification/docclassification/tinker/download_patch.php";
}
