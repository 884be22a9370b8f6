package com.renrevik.doc.classification.docclassification.bean;

/**
 * An order being built on the purchase screens and passed on to the pay screens as Gson JSON
 * (extra "orderInfo"). The field names are the request keys the pay screens send.
 */
public class OrderInfo {
    String productId;
    String orderType;       //"1"升级，"2"续费，"3"增加子账号
    String prodVersion;     //"PV"个人专业版，"TV"团队专业版
    String priceType;       //"month"/"year"
    String orderSubAccountCount;        //子账号数量
    String orderCount;      //购买时长的数量

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getProdVersion() {
        return prodVersion;
    }

    public void setProdVersion(String prodVersion) {
        this.prodVersion = prodVersion;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getOrderSubAccountCount() {
        return orderSubAccountCount;
    }

    public void setOrderSubAccountCount(String orderSubAccountCount) {
        this.orderSubAccountCount = orderSubAccountCount;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }
}
