package com.renrevik.doc.classification.docclassification.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class TaskInfo {
    @Id
    private Long id;
    private int status;


    private String taskId= "";
    private String companyName= "";
    private String createTime= "";
    private String expectReportTime= "";
    private String realReportTime= "";
    private String getMoneyTime= "";
    private String fileTotalNum= "";
    private String fileAddNum= "";
    private String finishedNum= "";
    private String doingNum= "";
    private String members= "";
    private String uids= "";
    private String companyId= "";
    private String accountCompanyId= "";
    private String taskCount;



    @Generated(hash = 259034988)
    public TaskInfo(Long id, int status, String taskId, String companyName,
            String createTime, String expectReportTime, String realReportTime,
            String getMoneyTime, String fileTotalNum, String fileAddNum,
            String finishedNum, String doingNum, String members, String uids,
            String companyId, String accountCompanyId, String taskCount) {
        this.id = id;
        this.status = status;
        this.taskId = taskId;
        this.companyName = companyName;
        this.createTime = createTime;
        this.expectReportTime = expectReportTime;
        this.realReportTime = realReportTime;
        this.getMoneyTime = getMoneyTime;
        this.fileTotalNum = fileTotalNum;
        this.fileAddNum = fileAddNum;
        this.finishedNum = finishedNum;
        this.doingNum = doingNum;
        this.members = members;
        this.uids = uids;
        this.companyId = companyId;
        this.accountCompanyId = accountCompanyId;
        this.taskCount = taskCount;
    }

    @Generated(hash = 1997854446)
    public TaskInfo() {
    }



    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpectReportTime() {
        return this.expectReportTime;
    }

    public void setExpectReportTime(String expectReportTime) {
        this.expectReportTime = expectReportTime;
    }

    public String getRealReportTime() {
        return this.realReportTime;
    }

    public void setRealReportTime(String realReportTime) {
        this.realReportTime = realReportTime;
    }

    public String getGetMoneyTime() {
        return this.getMoneyTime;
    }

    public void setGetMoneyTime(String getMoneyTime) {
        this.getMoneyTime = getMoneyTime;
    }

    public String getFileTotalNum() {
        return this.fileTotalNum;
    }

    public void setFileTotalNum(String fileTotalNum) {
        this.fileTotalNum = fileTotalNum;
    }

    public String getFileAddNum() {
        return this.fileAddNum;
    }

    public void setFileAddNum(String fileAddNum) {
        this.fileAddNum = fileAddNum;
    }

    public String getFinishedNum() {
        return this.finishedNum;
    }

    public void setFinishedNum(String finishedNum) {
        this.finishedNum = finishedNum;
    }

    public String getDoingNum() {
        return this.doingNum;
    }

    public void setDoingNum(String doingNum) {
        this.doingNum = doingNum;
    }

    public String getMembers() {
        return this.members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getUids() {
        return this.uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getAccountCompanyId() {
        return this.accountCompanyId;
    }

    public void setAccountCompanyId(String accountCompanyId) {
        this.accountCompanyId = accountCompanyId;
    }

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
    }

    @Override
    public String toString() {
        return "TaskInfo{" +
                "id=" + id +
                ", status=" + status +
                ", taskId='" + taskId + '\'' +
                ", companyName='" + companyName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", expectReportTime='" + expectReportTime + '\'' +
                ", realReportTime='" + realReportTime + '\'' +
                ", getMoneyTime='" + getMoneyTime + '\'' +
                ", fileTotalNum='" + fileTotalNum + '\'' +
                ", fileAddNum='" + fileAddNum + '\'' +
                ", finishedNum='" + finishedNum + '\'' +
                ", doingNum='" + doingNum + '\'' +
                ", members='" + members + '\'' +
                ", uids='" + uids + '\'' +
                ", companyId='" + companyId + '\'' +
                ", accountCompanyId='" + accountCompanyId + '\'' +
                ", taskCount='" + taskCount + '\'' +
                '}';
    }
}
