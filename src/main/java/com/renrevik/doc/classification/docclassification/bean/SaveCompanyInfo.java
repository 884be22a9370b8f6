package com.renrevik.doc.classification.docclassification.bean;

/**
 * A saved customer company from the customer list (read with Gson).
 */
public class SaveCompanyInfo {
    String companyName;

    public String getCompanyName() {
        return companyName;
    }
}
