/*
 * Shows download progress as one low-importance notification and, when given the downloaded file,
 * opens the system package installer for it. Callers call taskStart first, which stores the total
 * length, then progress any number of times, then taskEnd once. Every step reposts the shared
 * builder under id 1001, so each update replaces the previous notification.
 */
package com.dranerio.wisdomcampus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.dranerio.wisdomcampus.utils.LogUtil;

import java.io.File;

public class NotificationListener {
    private final String mChannelId = "wisdomcampus download";
    private final String mChannelName = "wisdomcampus";
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private long totalLength;
    private Context context;

    public NotificationListener(Context context) {
        // The application context keeps this object from holding an activity, and is why the
        // install launch below needs NEW_TASK.
        this.context = context.getApplicationContext();
        this.initNotification();
    }

    private void initNotification() {
        this.manager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; older versions rely on the builder's
        // priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_LOW);
            this.manager.createNotificationChannel(channel);
        }

        this.builder = new NotificationCompat.Builder(this.context, mChannelId);
        this.builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS).setOngoing(true).setOnlyAlertOnce(true).setPriority(NotificationCompat.PRIORITY_LOW).setContentTitle(this.context.getString(R.string.app_name)).setSmallIcon(R.drawable.launcher);
    }

    public void taskStart(long totalLength) {
        LogUtil.d("NotificationActivity", "taskStart");
        this.builder.setOngoing(true);
        this.builder.setAutoCancel(false);
        this.builder.setContentText("正在下载");
        // The bar stays indeterminate until progress reports a byte count.
        this.builder.setProgress(0, 0, true);
        this.manager.notify(1001, this.builder.build());
        this.totalLength = totalLength;
    }

    public void progress(long currentLength) {
        LogUtil.d("NotificationActivity", "progress " + currentLength);
        // The bar is filled to current over the total stored by taskStart; for example, total 2000
        // and current 500 give a quarter-full bar.
        this.builder.setProgress((int) this.totalLength, (int) currentLength, false);
        this.manager.notify(1001, this.builder.build());
    }

    /**
     * A null file marks a failed download: the notification becomes dismissable with a full bar,
     * and no install follows.
     */
    public void taskEnd(File file) {
        Intent mIntent;
        if (file == null) {
            this.builder.setOngoing(false);
            this.builder.setAutoCancel(true);
            this.builder.setContentText("下载失败");
            this.builder.setProgress(1, 1, false);
            this.manager.notify(1001, this.builder.build());
        } else {
            this.builder.setOngoing(false);
            this.builder.setAutoCancel(true);
            this.builder.setContentText("下载完成");
            this.builder.setProgress(1, 1, false);
            this.manager.notify(1001, this.builder.build());
            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N the file is shared through a FileProvider content URI with a read
            // grant, because apps targeting N or later may not pass file URIs to other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(this.context, getFileProviderName(this.context), file);
                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                mIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            // Clears all of this app's notifications, including the "finished" one just posted,
            // before the installer opens.
            this.manager.cancelAll();
            this.context.startActivity(mIntent);
        }
    }

    public static final String getFileProviderName(Context context) {
        // For example, package com.dranerio.wisdomcampus gives authority
        // com.dranerio.wisdomcampus.fileprovider; getUriForFile needs a provider registered under
        // this authority.
        return context.getPackageName() + ".fileprovider";
    }
}
