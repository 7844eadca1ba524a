/*
 * Shows an install guide dialog for a downloaded app when the launching intent carries type 6, and
 * does nothing for other types. It picks a lottie URL by vendor check and a show time from
 * per-download settings, loads the download record, and takes the app label and icon from the
 * downloaded APK when the file exists. A missing record or unreadable archive goes to c(), which
 * hands off to the static callback or reports an event. The dialog is stored in a shared holder so
 * that onDestroy can dismiss it.
 */
package com.ss.android.downloadlib.guide.install;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import b.i.a.c.g$y;
import b.i.a.c.g$y$d;
import b.i.a.c.y.a.g;
import b.i.a.d.a.i;
import b.i.a.d.a.i$g;
import b.i.a.d.a.k.b_2$a;
import b.i.a.d.b.e.j;
import b.i.a.d.b.h.c_2;
import b.i.a.d.b.l.a_2;
import b.i.a.d.b.n.d0;

import com.ss.android.downloadlib.activity.TTDelegateActivity;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallGuideActivity extends TTDelegateActivity {

    /**
     * Static, so every instance shares it: a() passes it into the dialog and c() calls it on
     * failure; when it is null, c() reports an event instead.
     */
    public static i$g c;

    @Override
    public void a() {
        // Uses an intent already held in the field, and reads getIntent() only when none is set.
        if (this.a == null) {
            this.a = getIntent();
        }
        // A missing type reads as 0, so only an explicit 6 shows the guide.
        if (this.a.getIntExtra("type", 0) == 6) {
            int downloadInfoId = this.a.getIntExtra("download_info_id", 0);
            String lottieUrl = "";
            // Only the first matching vendor check picks a key. If none matches, lottieUrl keeps its
            // initial value.
            if (d0.d()) {
                lottieUrl = a_2.d(downloadInfoId).g("install_guide_lottie_url_xiaomi", lottieUrl);
            } else if (d0.f()) {
                lottieUrl = a_2.d(downloadInfoId).g("install_guide_lottie_url_kllk", lottieUrl);
            } else if (d0.e()) {
                lottieUrl = a_2.d(downloadInfoId).g("install_guide_lottie_url_vivo", lottieUrl);
            } else if (d0.a()) {
                lottieUrl = a_2.d(downloadInfoId).g("install_guide_lottie_url_huawei", lottieUrl);
            }
            // 3000 is passed as the default when the per-download setting is absent, and the value
            // goes to the dialog unchanged.
            long showTime = a_2.d(downloadInfoId).c("install_guide_show_time", 3000L);
            c_2 downloadInfo = j.a(g$y.a()).k(downloadInfoId);
            if (downloadInfo == null) {
                c(downloadInfoId);
                return;
            }
            // The record's b_4 value is both the starting name and the file name inside savePath;
            // when that file does not exist, this name is kept and the icon stays null.
            String appName = downloadInfo.b_4;
            String savePath = downloadInfo.e;
            File file = new File(savePath, downloadInfo.b_4);
            Drawable drawable = null;
            if (file.exists()) {
                PackageManager packageManager = g$y.a().getPackageManager();
                PackageInfo packageArchiveInfo = null;
                try {
                    packageArchiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), i.a());
                } catch (Exception e) {
                    // unreadable archive is handled as missing info below
                }
                // A null archive info and a null applicationInfo both end here without showing
                // anything.
                if (packageArchiveInfo == null) {
                    c(downloadInfoId);
                    return;
                }
                ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                if (applicationInfo == null) {
                    c(downloadInfoId);
                    return;
                }
                // Pointing publicSourceDir at the APK lets loadLabel and getApplicationIcon read
                // resources from the uninstalled file.
                applicationInfo.publicSourceDir = file.getAbsolutePath();
                appName = applicationInfo.loadLabel(packageManager).toString();
                drawable = packageManager.getApplicationIcon(applicationInfo);
            }
            Context appContext = g$y.a();
            // The show time is saved before the dialog is built, and apply() writes it
            // asynchronously.
            SharedPreferences.Editor edit = appContext.getSharedPreferences("sp_install_guide", Context.MODE_PRIVATE).edit();
            edit.putLong("guide_last_show_time", System.currentTimeMillis());
            edit.apply();
            b.i.a.a.a.d.a_2 uiHelper = g$y.u();
            i$g callback = InstallGuideActivity.c;
            // The cast throws ClassCastException if g$y.u() returns another type, and
            // requireNonNull throws on null before any dialog is created.
            g$y$d dialogHolder = (g$y$d) uiHelper;
            Objects.requireNonNull(dialogHolder);
            g dialog = new g(this, downloadInfoId, appName, drawable, lottieUrl, showTime, callback);
            // Stored before show() so that onDestroy can find and dismiss it.
            dialogHolder.a = dialog;
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        g$y$d dialogHolder = (g$y$d) g$y.u();
        Dialog dialog = dialogHolder.a;
        // Dismisses only a dialog that is still showing, so its window is not left attached to the
        // destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // notifies the callback, or reports the failure when none is set
    public final void c(int downloadInfoId) {
        i$g callback = InstallGuideActivity.c;
        if (callback != null) {
            ((b_2$a) callback).a();
            return;
        }
        // Without a callback, the failure is sent as JSON that holds only the download id.
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.putOpt("download_info_id", downloadInfoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        g$y.s().a(null, new b.i.a.d.b.f.a_2(0, eventJson.toString()), 6);
    }
}
