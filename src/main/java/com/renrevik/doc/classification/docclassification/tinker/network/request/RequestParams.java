package com.renrevik.doc.classification.docclassification.tinker.network.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value parameters of a request; CommonRequest sends them as form fields (POST) or as the
 * query string (GET), in insertion order.
 */
public class RequestParams {

    public final Map<String, String> urlParams = new LinkedHashMap<>();
}
