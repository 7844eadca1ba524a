/*
 * Plain holder for one permission entry: an image kept as an int, a name and an explanation, each
 * set and read through a getter and setter with no checks.
 */
package com.jf.applypermission;

public class PermissionEntity {
    private int permissionImg;
    private String permissionName;
    private String permissionExplain;

    public int getPermissionImg() {
        return permissionImg;
    }

    public void setPermissionImg(int permissionImg) {
        this.permissionImg = permissionImg;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionExplain() {
        return permissionExplain;
    }

    public void setPermissionExplain(String permissionExplain) {
        this.permissionExplain = permissionExplain;
    }
}
