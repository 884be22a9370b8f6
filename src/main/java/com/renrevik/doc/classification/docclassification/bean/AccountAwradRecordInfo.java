package com.renrevik.doc.classification.docclassification.bean;

/**
 * One award (commission) record from yongJinList (read with Gson). exchangeDays is not in the
 * element; the list screen copies it in from the parent object.
 */
public class AccountAwradRecordInfo {
    String createDate;      //时间，毫秒数
    String orderType;       //"1"升级，"2"续费，"3"增加子账号
    String company_name;
    String exchangeDays;        //每条记录奖励的天数

    public String getCreateDate() {
        return createDate;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getExchangeDays() {
        return exchangeDays;
    }

    public void setExchangeDays(String exchangeDays) {
        this.exchangeDays = exchangeDays;
    }
}
