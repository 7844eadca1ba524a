/*
 * Product entry filled by Gson. ShopAdapter shows discount_price and price divided by 100, and
 * hides the original price unless it is higher.
 */
package cn.telviza.serveradapter.model;

public class ProductData {
    private String sn;
    private String name;
    private double price;           //原价，单位：分
    private double discount_price;  //折扣价，单位：分
    private boolean active;         //是否在售

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public boolean getActive() {
        return active;
    }
}
