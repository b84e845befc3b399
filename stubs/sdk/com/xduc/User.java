/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Signs in the device's own account: the login window offers 登录 and 取消; 登录 needs the
 * network and builds the user from the device's id (Settings.Secure.ANDROID_ID, else an id kept
 * for this install) with a new session token each time; the game hands the role over afterwards.
 */
package com.xduc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.xduc.entity.GameRoleInfo;

import java.util.UUID;

public class User {
    private static User sInstance = null;

    private String uid = null;
    private String userName = null;
    private GameRoleInfo roleInfo = null;

    public static synchronized User getInstance() {
        if (sInstance == null)
            sInstance = new User();
        return sInstance;
    }

    public void login(final Activity activity) {
        Log.d(Sdk.TAG, "login");
        final LoginNotifier notifier = Sdk.getInstance().loginNotifier;
        if (!Sdk.getInstance().isInited()) {
            notifier.onFailed("SDK未初始化");
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setMessage("使用本机账号登录")
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Sdk.isOnline(activity)) {
                            notifier.onFailed("网络不可用");
                            return;
                        }
                        uid = deviceId(activity);
                        roleInfo = null;
                        userName = "用户" + uid.substring(Math.max(0, uid.length() - 6));
                        notifier.onSuccess(uid, userName, UUID.randomUUID().toString());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifier.onCancel();
                    }
                })
                .create();
        Sdk.getInstance().show(activity, dialog);
    }

    public void logout(Activity activity) {
        Log.d(Sdk.TAG, "logout " + uid);
        uid = null;
        userName = null;
        roleInfo = null;
        if (Sdk.getInstance().logoutNotifier != null)
            Sdk.getInstance().logoutNotifier.onSuccess();
    }

    /**
     * Keeps the player's role for the user centre; isCreateRole tells a new role from an update.
     */
    public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreateRole) {
        Log.d(Sdk.TAG, "setGameRoleInfo " + (isCreateRole ? "create " : "update ") + info.getGameRoleName()
                + " Lv." + info.getGameUserLevel() + " " + info.getServerName());
        roleInfo = info;
    }

    String getUid() {
        return uid;
    }

    String getUserName() {
        return userName;
    }

    GameRoleInfo getRoleInfo() {
        return roleInfo;
    }

    private static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0)
            return id;
        SharedPreferences prefs = context.getSharedPreferences("xduc_sdk", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
