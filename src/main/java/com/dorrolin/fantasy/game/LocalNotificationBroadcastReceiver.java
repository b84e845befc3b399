package com.dorrolin.fantasy.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // These extras are the ones put by LocalNotificationManager. Missing ints default to 0 and
        // a missing classname arrives as null.
        String classname = intent.getStringExtra("classname");
        String appname = intent.getStringExtra("appname");
        String content = intent.getStringExtra("content");
        int index = intent.getIntExtra("index", 0);
        int iconid = intent.getIntExtra("iconid", 0);

        if (classname == null || classname.equals("")|| iconid != 0)
            return;
    }
}
