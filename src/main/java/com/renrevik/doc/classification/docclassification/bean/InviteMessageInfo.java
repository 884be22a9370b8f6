/*
 * Carries one invitation message between an inviting user and a receiver, with every field held as
 * a String. Each field starts non-null, "" for most and "0" for messageType, so reading a field
 * that was never filled still gives a string rather than null. toString prints every field in
 * declaration order.
 */
package com.renrevik.doc.classification.docclassification.bean;

public class InviteMessageInfo {
    //邀约消息的ID，客户邀约主管或者系统管理员邀约客户都可以
    String id="";
    //邀约时间
    String createTime="";
    //邀约的发起人
    String inviteUserId="";
    //接收人的ID
    String accepterId="";
    //查看此邀约的状态，0表示未查看，此种情况只计算用户的，管理员的不存在此状态
    String acceptStatus="";
    //邀约消息的更新时间，接收人可以修改状态为1
    String updateTime="";
    //邀约者的电话
    String userphone="";
    //邀约者的公司
    String company_name="";
    //邀约者的账号简称
    String account_fullname="";
    //邀约者的账号名称
    String account="";
    //是否通过2，未处理3，客户申请加入主管4，客户接受申请5.客户拒绝申请6
    String messageType="0";

    //消息内容,服务器没有，自己编辑的
    String content="";

    /**
     * Returns "" until setContent is called, since nothing else in this class fills it.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    /**
     * setId(null) is accepted, and toString would then print id='null'.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getInviteUserId() {
        return inviteUserId;
    }

    public void setInviteUserId(String inviteUserId) {
        this.inviteUserId = inviteUserId;
    }

    public String getAccepterId() {
        return accepterId;
    }

    public void setAccepterId(String accepterId) {
        this.accepterId = accepterId;
    }

    public String getAcceptStatus() {
        return acceptStatus;
    }

    /**
     * acceptStatus is a String, so compare codes with "0".equals(status) rather than ==, which
     * tests identity and can be false for equal text.
     */
    public void setAcceptStatus(String acceptStatus) {
        this.acceptStatus = acceptStatus;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getAccount_fullname() {
        return account_fullname;
    }

    public void setAccount_fullname(String account_fullname) {
        this.account_fullname = account_fullname;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMessageType() {
        return messageType;
    }

    /**
     * Stores any string unchecked; nothing here limits it to the codes listed on the field, and
     * the default "0" stays until this runs.
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Each field is printed single-quoted, with content last.
     */
    @Override
    public String toString() {
        return "InviteMessageInfo{" +
                "id='" + id + '\'' +
                ", createTime='" + createTime + '\'' +
                ", inviteUserId='" + inviteUserId + '\'' +
                ", accepterId='" + accepterId + '\'' +
                ", acceptStatus='" + acceptStatus + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", userphone='" + userphone + '\'' +
                ", company_name='" + company_name + '\'' +
                ", account_fullname='" + account_fullname + '\'' +
                ", account='" + account + '\'' +
                ", messageType='" + messageType + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
