/*
 * Tests the download SDK. DownloadManager asks for storage permission, downloads the APK from the
 * local ApiServer with a progress dialog, starts the install through a content URI, and skips the
 * download for a version it has already saved. The tests also cover DownloadUtil's check of
 * whether to download and the images, texts and click listeners of the three dialog builders. In
 * the first test, the permission results must be handed to the manager by hand, in order, as a
 * calling activity would forward them.
 */
package com.download.sdk;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadSdkTest {
    /**
     * The file name served by the API server; the same file is read from the server's data folder
     * to compare its bytes with the download.
     */
    private static final String APK = "voicesup-1.4.0.apk";

    @Test
    public void downloadAsksForThePermissionThenFetchesAndInstallsOnce() throws Exception {
        ApiServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadManager manager = DownloadManager.getInstance();
        manager.init(activity, "http://127.0.0.1:18765/files/" + APK, "超级扩音器", "1.4.0");

        // Without the permission, downloadApkFile only requests it, and no dialog is shown yet.
        manager.downloadApkFile();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());

        // 调用方把授权结果交给manager：拒绝且不再询问时不再请求，授权后开始下载
        String[] perms = {WRITE_EXTERNAL_STORAGE};
        // Clears the activity's pending-request flag, as a delivered result would. The null check
        // below then shows that the manager itself chose not to ask again, rather than the
        // activity ignoring a repeat request.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false); // 结果已送达调用方
        manager.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The permission is granted in the shadow first, so the granted result agrees with what a
        // permission check would report.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        manager.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());
        Intent install = null;
        // The install intent arrives only after the main looper runs its posted work, so the loop
        // idles it and sleeps 20 ms per try, for at most 250 tries, about 5 seconds.
        for (int i = 0; i < 250 && (install = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file is saved as the version plus .apk in the app's files folder and exposed through
        // the download provider's authority.
        assertEquals("content://com.dalritor.voicesup.download.provider/apk/1.4.0.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files", APK)),
                Files.readAllBytes(new File(activity.getFilesDir(), "1.4.0.apk").toPath()));
        assertFalse(dialog.isShowing());

        // 已下载的版本不再下载：不弹进度框，直接安装已有的文件
        manager.downloadApkFile();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(install.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void isDownloadApkForAnInstalledAppOrWithinTheShowDays() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadUtil util = DownloadUtil.getInstance();
        util.init(context);
        // The app's own package is installed, so the check is true for it.
        assertTrue(util.isDownloadApk(context.getPackageName()));

        long day = 24 * 60 * 60 * 1000L;
        // An absent package counts only while the saved time is under three days old: one minute
        // inside that boundary gives true, and one minute past it gives false.
        util.setSaveSystemTime(System.currentTimeMillis() - 3 * day + 60_000);
        assertTrue(util.isDownloadApk("com.example.absent"));
        util.setSaveSystemTime(System.currentTimeMillis() - 3 * day - 60_000);
        assertFalse(util.isDownloadApk("com.example.absent"));
    }

    @Test
    public void dialogBuildersShowTheirImageAndTextAndReachTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        Dialog hint = new HintDialog.Builder(activity).setImage(R.drawable.ic_mic).setContent("发现新版本")
                .setCancelClickListener(v -> clicks.add("cancel"))
                .setConfirmClickListener(v -> clicks.add("confirm")).create();
        Dialog hei = new HeiDialog.Builder(activity).setImage(R.drawable.ic_phone).setButtonText("去看看")
                .setCancelClickListener(v -> clicks.add("cancel"))
                .setConfirmClickListener(v -> clicks.add("confirm")).create();
        Dialog heiHei = new HeiHeiDialog.Companion.Builder(activity).setImage(R.drawable.ic_float)
                .setCancelClickListener(v -> clicks.add("cancel"))
                .setConfirmClickListener(v -> clicks.add("confirm")).create();

        assertShows(hint, R.drawable.ic_mic, R.id.tvContent, "发现新版本");
        hint.findViewById(R.id.ivCancel).performClick();
        assertShows(hei, R.drawable.ic_phone, R.id.btnConfirm, "去看看");
        // HeiHeiDialog's confirm text isn't set here, so this checks its default label.
        assertShows(heiHei, R.drawable.ic_float, R.id.btnConfirm, "立即体验");
        // Each assertShows adds cancel then confirm. The hint's close icon adds a third cancel
        // between the hint's pair and hei's, which shows that the icon reaches the same cancel
        // listener.
        assertEquals(Arrays.asList("cancel", "confirm", "cancel", "cancel", "confirm", "cancel", "confirm"), clicks);
    }

    /**
     * Opens the dialog, checks the icon by the drawable resource it was created from and one text
     * view, then clicks cancel and confirm in that order.
     */
    private static void assertShows(Dialog dialog, int image, int textId, String text) {
        dialog.show();
        ImageView icon = dialog.findViewById(R.id.ivIcon);
        assertEquals(image, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(text, ((TextView) dialog.findViewById(textId)).getText().toString());
        dialog.findViewById(R.id.btnCancel).performClick();
        dialog.findViewById(R.id.btnConfirm).performClick();
    }
}
