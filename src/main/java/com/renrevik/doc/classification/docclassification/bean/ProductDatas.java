/*
 * Groups three int figures behind plain accessors; each is 0 until its setter runs, and nothing
 * checks sign or range, so any int is stored, and toString prints all three.
 */
package com.renrevik.doc.classification.docclassification.bean;

public class ProductDatas {
    //用户单价
    int unitPrice;
    //基本价格
    int basicMoney;
    //免费子账户个数
    int payUserTopCount;

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getBasicMoney() {
        return basicMoney;
    }

    public void setBasicMoney(int basicMoney) {
        this.basicMoney = basicMoney;
    }

    public int getPayUserTopCount() {
        return payUserTopCount;
    }

    public void setPayUserTopCount(int payUserTopCount) {
        this.payUserTopCount = payUserTopCount;
    }

    /**
     * A fresh instance prints as ProductDatas{unitPrice=0, basicMoney=0, payUserTopCount=0}.
     */
    @Override
    public String toString() {
        return "ProductDatas{" +
                "unitPrice=" + unitPrice +
                ", basicMoney=" + basicMoney +
                ", payUserTopCount=" + payUserTopCount +
                '}';
    }
}
