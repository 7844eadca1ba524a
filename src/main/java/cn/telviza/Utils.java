/*
 * Small helpers. getDeviceId passes ANDROID_ID to the callback at once, on the calling thread.
 * getAppVersion returns the manifest versionName, or an empty string when the package lookup
 * fails.
 */
package cn.telviza;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class Utils {

    public interface DeviceIdCallback {
        void onResult(String id);
    }

    /**
     * 获取设备标识，结果交给回调，可能为 null
     */
    public static void getDeviceId(Context context, DeviceIdCallback callback) {
        callback.onResult(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * 获取应用的版本名，如：1.0.0
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
