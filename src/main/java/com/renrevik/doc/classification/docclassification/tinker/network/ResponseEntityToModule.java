package com.renrevik.doc.classification.docclassification.tinker.network;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Turns a JSON response into an instance of the requested model class.
 */
public class ResponseEntityToModule {

    /**
     * Returns null when there is no data or Gson cannot map it onto clazz.
     */
    public static Object parseJsonObjectToModule(JSONObject jsonObj, Class<?> clazz) {
        if (jsonObj == null || clazz == null) {
            return null;
        }
        try {
            return new Gson().fromJson(jsonObj.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
