/*
 * Holds one product's id, name, description, validity flag, price and creation time, plus the
 * boolean isComMeg. toString prints every field except isComMeg.
 */
package com.renrevik.doc.classification.docclassification.bean;

public class ProductionInfo {
    //判断该日志是否是添加业务出现的，专业版点开了,是否点击过升级
    boolean isComMeg;
    //产品ID
    int id;
    //产品名称
    String productionName;
    //产品描述
    String productionDescription;
    //产品状态是否有效
    int productionValid;
    //产品价格
    double productionPrice;
    //产品创建时间
    String productionCreatetime;

    /**
     * This getter and setter follow the isX/setX pattern for booleans, so JavaBeans introspection
     * names the property comMeg, not isComMeg.
     */
    public boolean isComMeg() {
        return isComMeg;
    }

    public void setComMeg(boolean comMeg) {
        isComMeg = comMeg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductionName() {
        return productionName;
    }

    public void setProductionName(String productionName) {
        this.productionName = productionName;
    }

    public String getProductionDescription() {
        return productionDescription;
    }

    public void setProductionDescription(String productionDescription) {
        this.productionDescription = productionDescription;
    }

    public int getProductionValid() {
        return productionValid;
    }

    /**
     * productionValid is an int rather than a boolean, and it is not range-checked here, so any
     * int is stored.
     */
    public void setProductionValid(int productionValid) {
        this.productionValid = productionValid;
    }

    public double getProductionPrice() {
        return productionPrice;
    }

    /**
     * productionPrice is a double, so values such as 0.1 are stored inexactly; round when
     * displaying, e.g. with String.format("%.2f", price).
     */
    public void setProductionPrice(double productionPrice) {
        this.productionPrice = productionPrice;
    }

    public String getProductionCreatetime() {
        return productionCreatetime;
    }

    public void setProductionCreatetime(String productionCreatetime) {
        this.productionCreatetime = productionCreatetime;
    }

    /**
     * isComMeg is left out, so two objects that differ only in that flag print the same.
     */
    @Override
    public String toString() {
        return "ProductionInfo{" +
                "id=" + id +
                ", productionName='" + productionName + '\'' +
                ", productionDescription='" + productionDescription + '\'' +
                ", productionValid=" + productionValid +
                ", productionPrice=" + productionPrice +
                ", productionCreatetime='" + productionCreatetime + '\'' +
                '}';
    }
}
