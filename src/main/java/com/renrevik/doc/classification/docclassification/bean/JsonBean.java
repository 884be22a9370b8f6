/*
 * Models the province, city and district levels that a picker shows: each province name is the
 * picker text, and each city carries its own list of district names.
 */
package com.renrevik.doc.classification.docclassification.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * A province from assets/province.json (read with Gson):
 * {"name":"省","city":[{"name":"市","area":["区",...]},...]}.
 */
public class JsonBean implements IPickerViewData {
    String name;
    List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    //选择器显示的文字
    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * Static, so Gson can build it without an enclosing province instance.
     */
    public static class CityBean {
        String name;
        List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
