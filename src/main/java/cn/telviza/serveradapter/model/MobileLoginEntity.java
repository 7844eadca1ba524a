/*
 * Login request body; Gson writes mobile and code under those field names.
 */
package cn.telviza.serveradapter.model;

public class MobileLoginEntity {
    private final String mobile;
    private final String code;

    public MobileLoginEntity(String mobile, String code) {
        this.mobile = mobile;
        this.code = code;
    }
}
