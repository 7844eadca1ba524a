/*
 * Holds four server-sent switch values as plain fields with getters and setters, nested in
 * InitConfigBean from the init endpoint. UserCenter.init reads only the token from that payload,
 * not these flags. enable_verifycodeImage is a long while the other three are ints.
 */
package com.dalritor.update;

public class Door {
    private int enable_ad;
    private int enable_withdraw;
    private long enable_verifycodeImage;
    private int enable_recharge;

    public void setEnable_ad(int enable_ad) {
        this.enable_ad = enable_ad;
    }

    public int getEnable_ad() {
        return enable_ad;
    }

    public void setEnable_withdraw(int enable_withdraw) {
        this.enable_withdraw = enable_withdraw;
    }

    public int getEnable_withdraw() {
        return enable_withdraw;
    }

    public void setEnable_verifycodeImage(long enable_verifycodeImage) {
        this.enable_verifycodeImage = enable_verifycodeImage;
    }

    public long getEnable_verifycodeImage() {
        return enable_verifycodeImage;
    }

    public void setEnable_recharge(int enable_recharge) {
        this.enable_recharge = enable_recharge;
    }

    public int getEnable_recharge() {
        return enable_recharge;
    }

}
