/*
 * Describes one product version offer: an int id plus String fields for the version, account,
 * customer, task and file limits, and the month, year and per-day sub-account prices. Apart from
 * id, which starts at 0, every field is null until set. localStorageKey holds the class's simple
 * name as a public static string shared by all code, and toString prints every instance field.
 */
package com.renrevik.doc.classification.docclassification.bean;

public class ProductUpdateInfo {
    /**
     * Not final, so a reassignment anywhere changes the key for every caller.
     */
    public static String localStorageKey="ProductUpdateInfo";
    //id
    int id;
    //version 版本号
    String prodVersion;
    //管理员账户个数
    String adminAccount;
    //子账户
    String subAccount;
    //客户信息
    String customCount;
    //任务
    String taskCount;
    //月价格
    String price_PerMonth;
    //年价格
    String price_PerYear;
    //子账户每天价格
    String price_addSubAccount_PerDay;
    //文件数量限制
    String fileCount;

    /**
     * id is the only numeric field and cannot be null, so a fresh instance reports 0.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProdVersion() {
        return prodVersion;
    }

    public void setProdVersion(String prodVersion) {
        this.prodVersion = prodVersion;
    }

    public String getAdminAccount() {
        return adminAccount;
    }

    public void setAdminAccount(String adminAccount) {
        this.adminAccount = adminAccount;
    }

    public String getSubAccount() {
        return subAccount;
    }

    public void setSubAccount(String subAccount) {
        this.subAccount = subAccount;
    }

    public String getCustomCount() {
        return customCount;
    }

    public void setCustomCount(String customCount) {
        this.customCount = customCount;
    }

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
    }

    public String getPrice_PerMonth() {
        return price_PerMonth;
    }

    /**
     * Prices are held as text, so parse them before arithmetic, for example with new
     * BigDecimal(price); a null or non-numeric value would throw there.
     */
    public void setPrice_PerMonth(String price_PerMonth) {
        this.price_PerMonth = price_PerMonth;
    }

    public String getPrice_PerYear() {
        return price_PerYear;
    }

    public void setPrice_PerYear(String price_PerYear) {
        this.price_PerYear = price_PerYear;
    }

    public String getPrice_addSubAccount_PerDay() {
        return price_addSubAccount_PerDay;
    }

    public void setPrice_addSubAccount_PerDay(String price_addSubAccount_PerDay) {
        this.price_addSubAccount_PerDay = price_addSubAccount_PerDay;
    }

    public String getFileCount() {
        return fileCount;
    }

    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }

    /**
     * Every String field is quoted, so an unset one shows as 'null'.
     */
    @Override
    public String toString() {
        return "ProductUpdateInfo{" +
                "id=" + id +
                ", prodVersion='" + prodVersion + '\'' +
                ", adminAccount='" + adminAccount + '\'' +
                ", subAccount='" + subAccount + '\'' +
                ", customCount='" + customCount + '\'' +
                ", taskCount='" + taskCount + '\'' +
                ", price_PerMonth='" + price_PerMonth + '\'' +
                ", price_PerYear='" + price_PerYear + '\'' +
                ", price_addSubAccount_PerDay='" + price_addSubAccount_PerDay + '\'' +
                ", fileCount='" + fileCount + '\'' +
                '}';
    }
}
