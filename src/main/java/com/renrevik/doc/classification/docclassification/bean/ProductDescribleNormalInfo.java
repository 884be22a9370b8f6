/*
 * Holds one product tier's figures as seven String fields: account, day, file, upload-file, task
 * and existing-task counts, plus a cost. No field has an initializer, so each is null until set,
 * and numbers must be parsed before any arithmetic. toString prints all seven.
 */
package com.renrevik.doc.classification.docclassification.bean;

public class ProductDescribleNormalInfo {
    /**
     * A public, non-final static field whose value is this class's simple name; any code can
     * reassign it, and every user of the class then sees the change.
     */
    public static String localStorageKey="ProductDescribleNormalInfo";

    String commonAccountCount;
    String commonDays;
    String commonFileCount;
    String uploadFileCount;
    String commonTaskCount;
    String commonCost;
    String existTaskCount;

    public String getCommonAccountCount() {
        return commonAccountCount;
    }

    public void setCommonAccountCount(String commonAccountCount) {
        this.commonAccountCount = commonAccountCount;
    }

    public String getCommonDays() {
        return commonDays;
    }

    public void setCommonDays(String commonDays) {
        this.commonDays = commonDays;
    }

    public String getCommonFileCount() {
        return commonFileCount;
    }

    public void setCommonFileCount(String commonFileCount) {
        this.commonFileCount = commonFileCount;
    }

    public String getUploadFileCount() {
        return uploadFileCount;
    }

    public void setUploadFileCount(String uploadFileCount) {
        this.uploadFileCount = uploadFileCount;
    }

    public String getCommonTaskCount() {
        return commonTaskCount;
    }

    public void setCommonTaskCount(String commonTaskCount) {
        this.commonTaskCount = commonTaskCount;
    }

    /**
     * Returns the raw string, or null if it was never set; callers parse it themselves.
     */
    public String getCommonCost() {
        return commonCost;
    }

    public void setCommonCost(String commonCost) {
        this.commonCost = commonCost;
    }

    public String getExistTaskCount() {
        return existTaskCount;
    }

    public void setExistTaskCount(String existTaskCount) {
        this.existTaskCount = existTaskCount;
    }

    /**
     * A field that is still null prints as 'null' inside quotes, e.g. commonDays='null'.
     */
    @Override
    public String toString() {
        return "ProductDescribleNormalInfo{" +
                "commonAccountCount='" + commonAccountCount + '\'' +
                ", commonDays='" + commonDays + '\'' +
                ", commonFileCount='" + commonFileCount + '\'' +
                ", uploadFileCount='" + uploadFileCount + '\'' +
                ", commonTaskCount='" + commonTaskCount + '\'' +
                ", commonCost='" + commonCost + '\'' +
                ", existTaskCount='" + existTaskCount + '\'' +
                '}';
    }
}
