// Stand-in for com.baidu.ocr.sdk.model.WordSimple (Baidu OCR SDK, not served by any registry).
// One recognised line of text.
package com.baidu.ocr.sdk.model;

public class WordSimple {

    private final String words;

    public WordSimple(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
