package com.renrevik.doc.classification.docclassification.bean;

/**
 * One paid order from the order list (read with Gson); also passed to the invoice screen as
 * JSON (extra "info").
 */
public class AccountPayRecordInfo {
    String id;      //订单ID
    String order_payfee;        //支付金额
    String order_createtime;        //下单时间，毫秒数
    String order_type;      //"1"升级，"2"续费，"3"增加子账号
    String isHandle;        //"1"表示已开发票

    public String getId() {
        return id;
    }

    public String getOrder_payfee() {
        return order_payfee;
    }

    public String getOrder_createtime() {
        return order_createtime;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getIsHandle() {
        return isHandle;
    }
}
