/*
 * Payload of the init call: a Door of switches plus the token that UserCenter.init stores.
 */
package com.dalritor.update;

public class InitConfigBean {
    private Door door;
    private String token;

    public void setDoor(Door door) {
        this.door = door;
    }

    public Door getDoor() {
        return door;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

}
