// Stand-in for com.baidu.ocr.sdk.model.AccessToken (Baidu OCR SDK, not served by any registry).
// Recognition runs locally, so no licence server issues a token; the app only names the type.
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
