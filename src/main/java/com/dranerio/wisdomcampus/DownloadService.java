/*
 * Downloads an APK by file id on a background thread and streams it to files/download/<id>.apk.
 * Start, progress and end events go to a NotificationListener on the main thread. startService
 * packs the id into the intent, and onStartCommand starts one thread and one listener per command.
 * When download returns the file, or null on any failure, the end runnable calls taskEnd and then
 * stops that start id. Listener calls run in the order taskStart, progress repeatedly, taskEnd;
 * the first two are skipped when the request fails early.
 */
package com.dranerio.wisdomcampus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dranerio.wisdomcampus.utils.LogUtil;
import com.dranerio.wisdomcampus.utils.http.RetrofitManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包，进度显示在通知栏，完成后打开安装界面
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final String EXTRA_FILE_ID = "fileId";

    public static void startService(Context context, String fileId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileId = intent.getStringExtra(EXTRA_FILE_ID);
        NotificationListener listener = new NotificationListener(this);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The network call blocks, so it runs off the main thread; every listener call is posted
        // back to the main looper.
        new Thread(() -> {
            File file = download(fileId, listener, mainHandler);
            mainHandler.post(() -> {
                listener.taskEnd(file);
                // stopSelf(startId) stops the service only if no newer start command has arrived,
                // so overlapping downloads each get to finish.
                stopSelf(startId);
            });
        }).start();
        // If the process is killed mid-download, the system does not restart the service or
        // redeliver the intent.
        return START_NOT_STICKY;
    }

    private File download(String fileId, NotificationListener listener, Handler mainHandler) {
        Request request = new Request.Builder().url(RetrofitManager.serverUrl() + "api/app/download/" + fileId).build();
        File dir = new File(getFilesDir(), "download");
        File file = new File(dir, fileId + ".apk");
        // Uses a new plain OkHttpClient rather than RetrofitManager's client, so no accesstoken
        // header is added to this request.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-success status, a missing body, or a download directory that neither exists
            // nor can be created each return null before taskStart is posted.
            if (!response.isSuccessful() || body == null || (!dir.exists() && !dir.mkdirs())) {
                return null;
            }
            // contentLength is -1 when the server sends no length, and it is passed to taskStart
            // unchanged.
            long total = body.contentLength();
            mainHandler.post(() -> listener.taskStart(total));
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Copied into an effectively final local so each lambda captures the count at
                    // that moment. For example, three full 8192-byte reads post 8192, 16384 and
                    // 24576.
                    long progress = done;
                    mainHandler.post(() -> listener.progress(progress));
                }
            }
            return file;
        } catch (IOException e) {
            LogUtil.w(TAG, "download failed", e);
            // Any I/O error, including one during the copy, ends with null for taskEnd; bytes
            // already written stay in the file.
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns null.
        return null;
    }
}
