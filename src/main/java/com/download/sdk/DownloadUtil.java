/*
 * Keeps update-reminder state in a private SharedPreferences file: how many days to wait between
 * prompts and when the last prompt was saved. isDownloadApk combines these with an
 * installed-package check to tell callers whether to hold off.
 */
package com.download.sdk;

import static com.download.sdk.Constant.DEF_DAY;
import static com.download.sdk.Constant.DIFF_TIME;
import static com.download.sdk.Constant.DOWN_LOAD;
import static com.download.sdk.Constant.PACKAGE_NAME;
import static com.download.sdk.Constant.SHOW_DAY;
import static com.download.sdk.Constant.SYSTEM_TIME;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Date;

public class DownloadUtil {

    private static DownloadUtil instance;
    public static DownloadUtil getInstance() {
        if (instance == null) {
            synchronized (DownloadUtil.class){
                if (instance==null){
                    instance=new DownloadUtil();
                }
            }

        }
        return instance;
    }

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * Must be called before any other method; until then sp and editor are null and every accessor
     * throws NullPointerException.
     */
    public void init(Context context) {
        sp = context.getSharedPreferences(DOWN_LOAD, Context.MODE_PRIVATE);
        editor = sp.edit();
        this.context = context;
    }

    public int getShowDay() {
        return sp.getInt(SHOW_DAY, DEF_DAY);
    }

    public void setShowDay(int showDay) {
        editor.putInt(SHOW_DAY, showDay);
        editor.apply();
    }

    /**
     * 应用已安装，或距上次保存的时间未满 getShowDay() 天时返回 true
     */
    public boolean isDownloadApk(String packageName) {
        if (isInstalled(packageName)) return true;

        Date d1 = new Date(System.currentTimeMillis());// 现在时间
        Date d2 = new Date(getSaveSystemTime());// 已经弹过框的时间
        long diff = d1.getTime() - d2.getTime();// 差距多少毫秒
        // 1000*60*60*24 = 86,400,000 ms per day, within int range. Division truncates, so 3.9 days
        // elapsed gives 3, and with the default show day of 3 the result is false. With no saved
        // time the default 0 makes the gap the whole epoch, so the result is false.
        long days = diff / (1000 * 60 * 60 * 24);
        return days < getShowDay();
    }

    /**
     * A package the PackageManager cannot find raises NameNotFoundException, which is printed and
     * read as not installed.
     */
    private boolean isInstalled(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private long getSaveSystemTime() {
        return sp.getLong(SYSTEM_TIME, DIFF_TIME);
    }

    public void setSaveSystemTime(long systemTime) {
        editor.putLong(SYSTEM_TIME, systemTime);
        editor.apply();
    }

    private String getPackageName() {
        return sp.getString(PACKAGE_NAME, "");
    }

    private void setPackageName(String packageName) {
        editor.putString(PACKAGE_NAME, packageName);
        editor.apply();
    }


}
