/*
 * Server order reply; Gson fills info, which getInfo returns.
 */
package cn.telviza.serveradapter.model;

public class OrderData {
    private String info;    //交给支付平台的订单信息

    public String getInfo() {
        return info;
    }
}
