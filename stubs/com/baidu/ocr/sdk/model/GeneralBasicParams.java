// Stand-in for com.baidu.ocr.sdk.model.GeneralBasicParams (Baidu OCR SDK, not served by any registry).
// The image to read and whether the page orientation is detected first.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {

    private File imageFile;
    private boolean detectDirection;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    public File getImageFile() {
        return imageFile;
    }

    public boolean isDetectDirection() {
        return detectDirection;
    }
}
