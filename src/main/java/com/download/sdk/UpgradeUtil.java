/*
 * Downloads an APK for a version into the app's files directory, publishes byte progress, and
 * opens the system installer on the file. init must supply the context before any other method
 * runs, because each of them reads the static field. All downloads share one subject, so every
 * progress subscriber sees every download's events, on the main thread.
 */
package com.download.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class UpgradeUtil {
    private static final PublishSubject<DownloadProgressEvent> progressSubject = PublishSubject.create();
    /**
     * Each task is posted to the main looper, so results arrive where views can be touched.
     */
    private static final Scheduler mainThread = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    private static Context context;

    static void init(Context context) {
        UpgradeUtil.context = context;
    }

    public static Observable<DownloadProgressEvent> getDownloadProgressEventObservable() {
        // If the main thread falls behind, only the newest event is kept waiting, so a slow screen
        // skips samples instead of queueing them.
        return progressSubject.onBackpressureLatest().observeOn(mainThread);
    }

    static File getApkFile(String version) {
        // Version 1.4.0 maps to 1.4.0.apk in getFilesDir().
        return new File(context.getFilesDir(), version + ".apk");
    }

    public static boolean isApkFileDownloaded(String version) {
        return getApkFile(version).exists();
    }

    /**
     * 下载到临时文件，完成后改名，所以中断的下载不会被当作已下载
     */
    public static Observable<File> downloadApkFile(String url, String version) {
        // Nothing runs until subscription, and the blocking request then runs on an io thread.
        return Observable.fromCallable(() -> {
            File file = getApkFile(version);
            File part = new File(file.getPath() + ".part");
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // A status outside 2xx throws, which reaches the subscriber as onError.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                ResponseBody body = response.body();
                long total = body.contentLength();
                long progress = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        progress += n;
                        // One event goes out after each read of up to 8192 bytes, from the io
                        // thread.
                        progressSubject.onNext(new DownloadProgressEvent(progress, total));
                    }
                }
            }
            part.renameTo(file);
            return file;
        }).subscribeOn(Schedulers.io()).observeOn(mainThread);
    }

    public static void installApk(File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".download.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The grant lets the installer read the content URI, and the new-task flag allows the
        // start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
