/*
 * Application that starts through Tinker, naming its delegate and loader classes by string, so
 * renaming either one is not caught by the compiler.
 */
package com.renrevik.doc.classification.docclassification.tinker;

import com.tencent.tinker.loader.app.TinkerApplication;

public class MyTinkerApplication extends TinkerApplication {

    public MyTinkerApplication() {
        super(7, "com.renrevik.doc.classification.docclassification.tinker.CustomTinkerLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
