// Stand-in for com.baidu.ocr.sdk.exception.OCRError (Baidu OCR SDK, not served by any registry).
// A failed OCR request: the message says why.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }

    public OCRError(String message, Throwable cause) {
        super(message, cause);
    }
}
