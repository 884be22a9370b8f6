// Stand-in for com.baidu.ocr.sdk.model.GeneralResult (Baidu OCR SDK, not served by any registry).
// The recognised lines, and the same result as JSON ({"words_result_num":n,"words_result":[{"words":..}]}).
package com.baidu.ocr.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GeneralResult {

    private final List<WordSimple> wordList;

    public GeneralResult(List<WordSimple> wordList) {
        this.wordList = wordList;
    }

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }

    public String getJsonRes() {
        try {
            JSONArray words = new JSONArray();
            for (WordSimple word : wordList) {
                words.put(new JSONObject().put("words", word.getWords()));
            }
            return new JSONObject().put("words_result_num", wordList.size()).put("words_result", words).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
