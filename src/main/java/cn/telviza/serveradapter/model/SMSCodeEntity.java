/*
 * Request body asking for a verification code for one mobile number.
 */
package cn.telviza.serveradapter.model;

public class SMSCodeEntity {
    private final String mobile;

    public SMSCodeEntity(String mobile) {
        this.mobile = mobile;
    }
}
