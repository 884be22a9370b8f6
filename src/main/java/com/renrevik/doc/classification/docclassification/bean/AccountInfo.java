/*
 * Holds the account as package-private fields that Gson fills by matching field names to JSON
 * keys, so renaming a field breaks both server parsing and reading back the stored copy. Most
 * values are read-only through getters; only the full name, account type and trial flag have
 * setters, so those are the fields the app can change on its cached account.
 */
package com.renrevik.doc.classification.docclassification.bean;

/**
 * The signed-in account (DocApplication.accountInfo), read with Gson from the server's resultObj
 * and kept as JSON in the shared preferences under localStorageKey.
 */
public class AccountInfo {
    /**
     * Not final, so any code can reassign it, and a different value would no longer find JSON
     * stored under the earlier key.
     */
    public static String localStorageKey = "AccountInfo";

    int id;
    String account;
    String accountFullName;     //URL编码的简称
    String userPhone;
    String password;
    String accountType;     //"1"管理员，"0"子账号
    /**
     * An int, unlike the string flags beside it, so when the key is missing from the JSON this
     * stays 0 rather than null.
     */
    int freeType;       //0普通版，1个人专业版，2团队专业版
    String dueDate;     //到期日期
    String betaType;        //"1"表示已领取试用
    String bonusDays;       //奖励天数
    String inviteCode;
    String accountCompanyId;
    String cityCode;
    String areaCode;

    public int getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountFullName() {
        return accountFullName;
    }

    public void setAccountFullName(String accountFullName) {
        this.accountFullName = accountFullName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getPassword() {
        return password;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getFreeType() {
        return freeType;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getBetaType() {
        return betaType;
    }

    public void setBetaType(String betaType) {
        this.betaType = betaType;
    }

    public String getBonusDays() {
        return bonusDays;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getAccountCompanyId() {
        return accountCompanyId;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
