/*
 * Holds one task record as ten String values, with plain accessors and a toString that prints
 * every field; nothing is computed or checked.
 */
package com.renrevik.doc.classification.docclassification.bean;

/**
 * No constructor is declared, so every field starts as null until a setter runs. The fields have
 * package access, so classes in this package can also read and write them directly, bypassing the
 * accessors.
 */
public class TaskRecordInfo {
    String task_name;
    /**
     * fileNum is held as text, so a count stored here must be parsed before any arithmetic, and
     * the caller has to handle a null or non-numeric value.
     */
    String fileNum;
    String create_time;
    String getMoney_time;
    String teamUserNames;
    String expectReport_time;
    /**
     * This id is a String, while TaskInfo keys on a Long id, so moving a value between the two
     * types needs a conversion.
     */
    String id;
    String userId;
    String realReport_time;
    String account_fullname;

    public String getAccount_fullname() {
        return account_fullname;
    }

    public void setAccount_fullname(String account_fullname) {
        this.account_fullname = account_fullname;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getFileNum() {
        return fileNum;
    }

    public void setFileNum(String fileNum) {
        this.fileNum = fileNum;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getGetMoney_time() {
        return getMoney_time;
    }

    public void setGetMoney_time(String getMoney_time) {
        this.getMoney_time = getMoney_time;
    }

    public String getTeamUserNames() {
        return teamUserNames;
    }

    public void setTeamUserNames(String teamUserNames) {
        this.teamUserNames = teamUserNames;
    }

    public String getExpectReport_time() {
        return expectReport_time;
    }

    public void setExpectReport_time(String expectReport_time) {
        this.expectReport_time = expectReport_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealReport_time() {
        return realReport_time;
    }

    public void setRealReport_time(String realReport_time) {
        this.realReport_time = realReport_time;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an unset field prints as 'null' and an empty
        // one as ''.
        return "TaskRecordInfo{" +
                "task_name='" + task_name + '\'' +
                ", fileNum='" + fileNum + '\'' +
                ", create_time='" + create_time + '\'' +
                ", getMoney_time='" + getMoney_time + '\'' +
                ", teamUserNames='" + teamUserNames + '\'' +
                ", expectReport_time='" + expectReport_time + '\'' +
                ", id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", realReport_time='" + realReport_time + '\'' +
                ", account_fullname='" + account_fullname + '\'' +
                '}';
    }
}
