/*
 * Drives an in-app update. init stores the context, APK URL, app name and version and prepares
 * UpgradeUtil. downloadApkFile then checks storage permission and either installs an APK already
 * downloaded for that version or starts a download and installs the result. A progress dialog
 * opens while the download runs and closes on completion, error or install, and progress events
 * subscribed to in the constructor update it. Missing permission is requested through
 * EasyPermissions, whose callbacks re-enter downloadApkFile.
 */
package com.download.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

public class DownloadManager extends RxAppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private static final int RC_PERMISSION_DOWNLOAD = 0X01;
    private static final int RC_PERMISSION_DELETE = 0X02;

    /**
     * Single shared instance created lazily by getInstance with double-checked locking; volatile
     * makes the constructed object visible to other threads.
     */
    private static volatile DownloadManager instance;
    private DownloadDialog downloadDialog;

    private Context context;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }

        return instance;
    }

    public DownloadManager() {
        // Progress reaches the dialog only while it exists and is showing, and events reporting a
        // finished download are not applied.
        UpgradeUtil.getDownloadProgressEventObservable()
                .compose(this.bindToLifecycle())
                .subscribe(downloadProgressEvent -> {
                    if (downloadDialog == null || !downloadDialog.isShowing()) {
                        return;
                    }

                    if (downloadProgressEvent.isNotDownloadFinished()) {
                        if (!isFinishing())
                            downloadDialog.setProgress(downloadProgressEvent.getProgress(), downloadProgressEvent.getTotal());
                    }
                });
    }

    private String url;
    private String appName;
    private String mNewVersion;

    /**
     * Must run before showDownloadingDialog or downloadApkFile, which read the context, url and
     * version set here.
     */
    public void init(Context context, String url, String appName, String newVersion) {
        this.context = context;
        this.url = url;
        this.appName = appName;
        this.mNewVersion = newVersion;
        UpgradeUtil.init(context);

    }

    public String getUrl() {
        return url;
    }

    public String getAppName() {
        return appName;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    public void showDownloadingDialog() {
        // Created lazily once and reused, so later calls reshow the same dialog.
        if (downloadDialog == null)
            downloadDialog = new DownloadDialog(context);

        if (!isFinishing() && downloadDialog != null) downloadDialog.show();
    }

    private void dismissDownloadingDialog() {
        if (downloadDialog == null || isFinishing()) {
            return;
        }
        downloadDialog.dismiss();
    }

    public void downloadApkFile() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(context, perms)) {
            // An APK already downloaded for this version is installed directly, with no new
            // download.
            if (UpgradeUtil.isApkFileDownloaded(mNewVersion)) {
                UpgradeUtil.installApk(UpgradeUtil.getApkFile(mNewVersion));
                dismissDownloadingDialog();
                return;
            }

            UpgradeUtil.downloadApkFile(url, mNewVersion).subscribe(new Subscriber<File>() {
                // onStart runs when the subscription begins, before any file arrives, so the
                // dialog opens as the download starts.
                @Override
                public void onStart() {
                    showDownloadingDialog();
                }

                @Override
                public void onCompleted() {
                    dismissDownloadingDialog();
                }

                @Override
                public void onError(Throwable e) {
                    dismissDownloadingDialog();
                }

                @Override
                public void onNext(File file) {
                    // A null file is ignored, and the dialog then closes only through onCompleted
                    // or onError.
                    if (file != null) {
                        UpgradeUtil.installApk(file);
                        dismissDownloadingDialog();
                    }
                }
            });
        } else {
            // The context given to init must be an Activity here, or the cast throws
            // ClassCastException.
            EasyPermissions.requestPermissions((Activity) context, "下载应用需要授权外部存储权限",
                    RC_PERMISSION_DOWNLOAD, perms);
        }
    }

    /**
     * Any granted request code restarts the whole flow, which now passes the permission check.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        downloadApkFile();
    }

    // 被拒绝时同样重新进入下载流程；选了“不再询问”时系统会立即再拒绝，不再重新请求

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (!EasyPermissions.somePermissionPermanentlyDenied((Activity) context, perms)) downloadApkFile();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
