// Stand-in for com.hailong.appupdate.AppUpdateManager, the maker's update dialog (not served): a plain
// dialog with the new version and its notes. Its update control opens the apk url; a forced update
// has no way to dismiss the dialog.
package com.hailong.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

public class AppUpdateManager {

    public static class Builder {
        private final Activity activity;
        private String apkUrl;
        private String verName;
        private boolean force;
        private String[] content = new String[0];

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder apkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        public Builder newVerName(String verName) {
            this.verName = verName;
            return this;
        }

        public Builder updateForce(boolean force) {
            this.force = force;
            return this;
        }

        public Builder updateContent(String[] content) {
            this.content = content;
            return this;
        }

        public AppUpdateManager build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("发现新版本 " + verName)
                    .setMessage(String.join("\n", content))
                    .setCancelable(!force)
                    .setPositiveButton("立即更新", null);
            if (!force) {
                builder.setNegativeButton("以后再说", null);
            }
            AlertDialog dialog = builder.show();
            // Set after show, so the update control keeps the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl))));
            return new AppUpdateManager();
        }
    }
}
