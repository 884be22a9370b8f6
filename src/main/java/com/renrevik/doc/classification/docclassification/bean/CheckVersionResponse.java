package com.renrevik.doc.classification.docclassification.bean;

/**
 * The newer version from the version check's resultObj (read with Gson).
 */
public class CheckVersionResponse {
    String versionctVersion;    //版本号
    String versionctCreatetime;     //发布时间，毫秒数
    String versionctNote;       //更新说明
    String versionctUri;        //安装包下载地址

    public String getVersionctVersion() {
        return versionctVersion;
    }

    public String getVersionctCreatetime() {
        return versionctCreatetime;
    }

    public String getVersionctNote() {
        return versionctNote;
    }

    public String getVersionctUri() {
        return versionctUri;
    }
}
