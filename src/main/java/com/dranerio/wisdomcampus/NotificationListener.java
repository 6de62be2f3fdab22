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
        this.context = context.getApplicationContext();
        this.initNotification();
    }

    private void initNotification() {
        this.manager = (NotificationManager)this.context.getSystemService("notification");
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("wisdomcampus download", "wisdomcampus", 2);
            this.manager.createNotificationChannel(channel);
        }

        this.builder = new NotificationCompat.Builder(this.context, "wisdomcampus download");
        this.builder.setDefaults(4).setOngoing(true).setOnlyAlertOnce(true).setPriority(-1).setContentTitle(this.context.getString(R.string.app_name)).setSmallIcon(R.drawable.launcher);
    }

    public void taskStart(long totalLength) {
        LogUtil.d("NotificationActivity", "taskStart");
        this.builder.setOngoing(true);
        this.builder.setAutoCancel(false);
        this.builder.setContentText("正在下载");
        this.builder.setProgress(0, 0, true);
        this.manager.notify(1001, this.builder.build());
        this.totalLength = totalLength;
    }

    public void progress(long currentLength) {
        LogUtil.d("NotificationActivity", "progress " + currentLength);
        this.builder.setProgress((int) this.totalLength, (int) currentLength, false);
        this.manager.notify(1001, this.builder.build());
    }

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
            mIntent = new Intent("android.intent.action.VIEW");
            mIntent.setFlags(268435456);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri apkUri = FileProvider.getUriForFile(this.context, getFileProviderName(this.context), file);
                mIntent.addFlags(1);
                mIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                mIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            this.manager.cancelAll();
            this.context.startActivity(mIntent);
        }
    }

    public static final String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
