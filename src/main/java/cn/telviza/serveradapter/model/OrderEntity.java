/*
 * Order request body filled through setters. Gson writes the field names as JSON keys, so pay_type
 * keeps its underscore.
 */
package cn.telviza.serveradapter.model;

public class OrderEntity {
    private String bsn;     //产品编号
    private double price;   //单位：分
    private int pay_type;

    public void setBsn(String bsn) {
        this.bsn = bsn;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }
}
