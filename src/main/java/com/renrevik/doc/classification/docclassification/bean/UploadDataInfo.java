/*
 * Collects summary values for an upload, five Strings and one boolean flag, exposed through
 * accessors and a toString.
 */
package com.renrevik.doc.classification.docclassification.bean;

public class UploadDataInfo {
    String companyName;
    String parentDirName;
    String totalType;
    /**
     * The count and size are kept as text and start as null, so callers must parse them before
     * doing arithmetic.
     */
    String totalFileNum;
    String totalFileSize;
    /**
     * The accessors are isSingle() and setSingle(boolean), so JavaBeans-style introspection sees a
     * property named single. The flag defaults to false.
     */
    boolean isSingle;

    public boolean isSingle() {
        return isSingle;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getParentDirName() {
        return parentDirName;
    }

    public void setParentDirName(String parentDirName) {
        this.parentDirName = parentDirName;
    }

    public String getTotalType() {
        return totalType;
    }

    public void setTotalType(String totalType) {
        this.totalType = totalType;
    }

    public String getTotalFileNum() {
        return totalFileNum;
    }

    public void setTotalFileNum(String totalFileNum) {
        this.totalFileNum = totalFileNum;
    }

    public String getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(String totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    @Override
    public String toString() {
        // Only the five String fields are printed. The isSingle flag does not appear in the
        // output.
        return "UploadDataInfo{" +
                "companyName='" + companyName + '\'' +
                ", parentDirName='" + parentDirName + '\'' +
                ", totalType='" + totalType + '\'' +
                ", totalFileNum='" + totalFileNum + '\'' +
                ", totalFileSize='" + totalFileSize + '\'' +
                '}';
    }
}
