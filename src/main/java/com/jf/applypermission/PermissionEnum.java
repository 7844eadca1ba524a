/*
 * Pairs each permission with the Chinese display name, explanation and drawable that
 * ApplyPermissionActivity shows in its list. getValue returns the associated permission or
 * Settings action string.
 */
package com.jf.applypermission;

import android.Manifest;
import android.provider.Settings;

public enum PermissionEnum {
    FIND_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION,"位置信息","获取精确位置等地图信息,用于定位功能",R.drawable.ic_location),
    PHONE_STATE(Manifest.permission.READ_PHONE_STATE,"电话","获取手机信息,用于精准服务",R.drawable.ic_phone),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO,"麦克风","用于声音录制功能",R.drawable.ic_mic),
    CAMERA(Manifest.permission.CAMERA,"相机","用于需要拍摄操作的功能",R.drawable.ic_carcam),
    /**
     * FLOAT holds a Settings intent action rather than a manifest permission; Android grants
     * overlay access on that settings screen, not through the runtime permission dialog.
     */
    FLOAT(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,"悬浮窗","用于需要显示在应用之上的功能(悬浮面板)",R.drawable.ic_float),

    WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE,"存储","文件存储与修改,数据缓存,用于基础服务",R.drawable.ic_storage);

    private String value;
    private String pName;
    private String pExplain;
    private int img;

    PermissionEnum(String value, String pName, String pExplain, int img) {
        this.value = value;
        this.pName = pName;
        this.pExplain = pExplain;
        this.img = img;
    }

    public String getValue() {
        return value;
    }

    /**
     * Setters change the shared enum constant itself, so an edit is seen by every later use,
     * including the next list ApplyPermissionActivity builds.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpExplain() {
        return pExplain;
    }

    public void setpExplain(String pExplain) {
        this.pExplain = pExplain;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
