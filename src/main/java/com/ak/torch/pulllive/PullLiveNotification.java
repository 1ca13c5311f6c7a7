package com.ak.torch.pulllive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ak.base.context.AppContext;
import com.ak.base.utils.PackageUtils;

/**
 * des: pull live notification.
 */

public final class PullLiveNotification {
    private String channelId = "ak_channel";
    private String channelName = "ak_name";
    private NotificationCompat.Builder builder;
    private static int BASE_ID = 199012;

    private int notificationId;

    PullLiveNotification(int smallIcon, Bitmap bitmap, String title, String content, String packageName, String deepLinkUrl) {
        notificationId = packageName.hashCode();
        if (Build.VERSION.SDK_INT >= 26 && PackageUtils.hasChannelSupport()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                NotificationManager service = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                service.createNotificationChannel(chan);
            }
            builder = new NotificationCompat.Builder(AppContext.getContext(), channelId);
        } else {
            builder = new NotificationCompat.Builder(AppContext.getContext());
        }

        builder.setAutoCancel(true);
        builder.setLargeIcon(bitmap);
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(title);
        builder.setContentText(content);

        Intent intent = new Intent("com.ak.ad.engine.pull_live.notification_click_action");
        intent.putExtra("packageName", packageName);
        intent.putExtra("scheme", deepLinkUrl);
        intent.setPackage(AppContext.getContext().getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(AppContext.getContext(), getNotificationId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);
    }

    final int getNotificationId() {
        return BASE_ID + notificationId;
    }

    final NotificationCompat.Builder getBuilder() {
        return builder;
    }
}
