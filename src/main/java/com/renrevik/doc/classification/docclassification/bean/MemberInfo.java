/*
 * Holds one member's user id, full account name, and task and file counts, and sorts members by
 * task count with the most tasks first.
 */
package com.renrevik.doc.classification.docclassification.bean;

import android.support.annotation.NonNull;

public class MemberInfo implements Comparable<MemberInfo>{
    /**
     * None of the four fields has an initializer, so the longs start at 0 and account_fullname
     * starts as null.
     */
    long userId;
    String account_fullname;
    long taskCount;
    long fileNum;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAccount_fullname() {
        return account_fullname;
    }

    public void setAccount_fullname(String account_fullname) {
        this.account_fullname = account_fullname;
    }

    public long getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(long taskCount) {
        this.taskCount = taskCount;
    }

    public long getFileNum() {
        return fileNum;
    }

    public void setFileNum(long fileNum) {
        this.fileNum = fileNum;
    }

    @Override
    public String toString() {
        return "MemberInfo{" +
                "userId=" + userId +
                ", account_fullname='" + account_fullname + '\'' +
                ", taskCount=" + taskCount +
                ", fileNum=" + fileNum +
                '}';
    }

    /**
     * Descending by taskCount: 5 against 2 gives -1, so the member with 5 tasks comes first; equal
     * counts give 0, and userId and fileNum are ignored.
     */
    @Override
    public int compareTo(@NonNull MemberInfo memberInfo) {
        if (taskCount==memberInfo.getTaskCount()){
            return 0;
        }else if (taskCount>memberInfo.getTaskCount()){
            return -1;
        }else {
            return 1;
        }
    }
}
