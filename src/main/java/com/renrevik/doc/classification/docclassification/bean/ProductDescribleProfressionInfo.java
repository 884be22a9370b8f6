/*
 * Holds five String figures for another product tier: account, day, file and task counts, plus a
 * cost. It follows the same pattern as ProductDescribleNormalInfo, but has no upload or
 * existing-task field.
 */
package com.renrevik.doc.classification.docclassification.bean;

public class ProductDescribleProfressionInfo {
    /**
     * Its value is this class's simple name; as a public non-final static it can be reassigned
     * from anywhere.
     */
    public static String localStorageKey="ProductDescribleProfressionInfo";
    String majorAccountCount;
    String majorDays;
    String majorFileCount;
    String majorCost;
    String majorTaskCount;

    public String getMajorAccountCount() {
        return majorAccountCount;
    }

    public void setMajorAccountCount(String majorAccountCount) {
        this.majorAccountCount = majorAccountCount;
    }

    public String getMajorDays() {
        return majorDays;
    }

    public void setMajorDays(String majorDays) {
        this.majorDays = majorDays;
    }

    public String getMajorFileCount() {
        return majorFileCount;
    }

    public void setMajorFileCount(String majorFileCount) {
        this.majorFileCount = majorFileCount;
    }

    /**
     * majorCost is text, so parse it before comparing or adding prices.
     */
    public String getMajorCost() {
        return majorCost;
    }

    public void setMajorCost(String majorCost) {
        this.majorCost = majorCost;
    }

    public String getMajorTaskCount() {
        return majorTaskCount;
    }

    public void setMajorTaskCount(String majorTaskCount) {
        this.majorTaskCount = majorTaskCount;
    }

    /**
     * Unset fields appear as 'null', because none has an initializer.
     */
    @Override
    public String toString() {
        return "ProductDescribleProfressionInfo{" +
                "majorAccountCount='" + majorAccountCount + '\'' +
                ", majorDays='" + majorDays + '\'' +
                ", majorFileCount='" + majorFileCount + '\'' +
                ", majorCost='" + majorCost + '\'' +
                ", majorTaskCount='" + majorTaskCount + '\'' +
                '}';
    }
}
