/*
 * Builds and posts a notification when an alarm broadcast arrives, using the class name, title,
 * text, icon and id carried as intent extras. A missing or empty class name, or an icon id of 0
 * (the default when that extra is absent), ends the method with nothing posted. The index extra is
 * both the pending intent's request code and the notification id, so a later broadcast with the
 * same index replaces the earlier notification.
 */
package com.dorrolin.fantasy.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String classname = intent.getStringExtra("classname");
        String appname = intent.getStringExtra("appname");
        String content = intent.getStringExtra("content");
        int index = intent.getIntExtra("index", 0);
        int iconid = intent.getIntExtra("iconid", 0);

        if (classname == null || classname.equals("")|| iconid == 0)
            return;

        // Touching the notification opens the game activity named by classname.
        Intent openIntent = new Intent();
        openIntent.setClassName(context, classname);
        PendingIntent pendIntent = PendingIntent.getActivity(context, index, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // Android 8.0 and later need a channel; keyed by package name, repeat calls reuse one
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyMgr.createNotificationChannel(new NotificationChannel(context.getPackageName(), appname, NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(context.getPackageName());
        }
        builder.setSmallIcon(iconid)
                .setContentTitle(appname)
                .setContentText(content)
                .setContentIntent(pendIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        notifyMgr.notify(index, builder.build());
    }
}
