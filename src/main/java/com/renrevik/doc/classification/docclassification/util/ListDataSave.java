package com.renrevik.doc.classification.docclassification.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps string lists as JSON in a preferences file of their own.
 */
public class ListDataSave {
    private final SharedPreferences preferences;

    public ListDataSave(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public void setDataList(String tag, List<String> dataList) {
        preferences.edit().putString(tag, GSonUtil.createGSon().toJson(dataList)).apply();
    }

    /**
     * The saved list, or an empty list when nothing is saved under the tag.
     */
    public List<String> getDataList(String tag) {
        String json = preferences.getString(tag, null);
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return GSonUtil.createGSon().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }
}
