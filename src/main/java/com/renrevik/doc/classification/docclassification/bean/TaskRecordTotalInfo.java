/*
 * Carries two long counters and one String name for a summary record, with accessors and a
 * toString that prints all three.
 */
package com.renrevik.doc.classification.docclassification.bean;

public class TaskRecordTotalInfo{
    /**
     * Both counters start at 0 until set, so an unset record reads as zero rather than missing,
     * and long allows totals past the int range.
     */
    long incomplateCount;
    long complatedCount;
    String account_fullname;

    public long getIncomplateCount() {
        return incomplateCount;
    }

    public void setIncomplateCount(long incomplateCount) {
        this.incomplateCount = incomplateCount;
    }

    public long getComplatedCount() {
        return complatedCount;
    }

    public void setComplatedCount(long complatedCount) {
        this.complatedCount = complatedCount;
    }

    public String getAccount_fullname() {
        return this.account_fullname;
    }

    public void setAccount_fullname(String account_fullname) {
        this.account_fullname = account_fullname;
    }

    @Override
    public String toString() {
        return "TaskRecordTotalInfo{" +
                "incomplateCount=" + incomplateCount +
                ", complatedCount=" + complatedCount +
                ", account_fullname='" + account_fullname + '\'' +
                '}';
    }
}
