/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Extra functions by number; only the user centre (1001) exists: a window with the signed-in
 * account and the role the game last handed over.
 */
package com.xduc;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.xduc.entity.GameRoleInfo;

public class Extend {
    private static final int FUNC_USER_CENTER = 1001;
    private static Extend sInstance = null;

    public static synchronized Extend getInstance() {
        if (sInstance == null)
            sInstance = new Extend();
        return sInstance;
    }

    public void callFunction(Activity activity, int funcType) {
        Log.d(Sdk.TAG, "callFunction " + funcType);
        if (funcType != FUNC_USER_CENTER)
            return;
        User user = User.getInstance();
        String text;
        if (user.getUid() == null) {
            text = "未登录";
        } else {
            text = "账号: " + user.getUserName() + " (" + user.getUid() + ")";
            GameRoleInfo role = user.getRoleInfo();
            if (role != null)
                text += "\n角色: " + role.getGameRoleName() + " Lv." + role.getGameUserLevel() + " " + role.getServerName();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户中心")
                .setMessage(text)
                .setPositiveButton("关闭", null)
                .create();
        Sdk.getInstance().show(activity, dialog);
    }
}
