/*
 * Handles broadcasts about a self-update download, branching on the integer extra "flag". Flag 0
 * means the package is ready, so it closes the progress dialog and launches the installer. Flag 1
 * means the download failed, so it shows a blocking dialog whose button shuts the app down. Flag 2
 * carries a progress string, shown in a progress dialog that is created on first use and then
 * updated. All dialogs attach to Utils.currentActivity, and other flag values do nothing.
 */
package com.dorrolin.fantasy.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.PlayerAnalyzer;
import com.dorrolin.fantasy.game.R;

import java.lang.reflect.Field;

public class UpdateProgressReciever extends BroadcastReceiver {

	/**
	 * Created by the first progress broadcast and updated by later ones on the same receiver
	 * instance.
	 */
	private ProgressDialog m_ProDialog;
	
	public UpdateProgressReciever() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String strGameName;
		String strDownloadFinishTip2;
		String strSure;
		String strDownloadFail;
		String strNetConRetryTip;
		String strUpdatingTip;
		try {			
			strGameName = GameApp.getApp().getString(R.string.strinfo_game_name);
			strDownloadFinishTip2 = GameApp.getApp().getString(R.string.strinfo_download_finish_tip2);
			strSure = GameApp.getApp().getString(R.string.strinfo_sure);
			strDownloadFail = GameApp.getApp().getString(R.string.strinfo_download_fail);
			strNetConRetryTip = GameApp.getApp().getString(R.string.strinfo_net_connect_retry_tip);
			strUpdatingTip = GameApp.getApp().getString(R.string.strinfo_updating_tip); 
		} catch (Exception e) {
			// If any lookup throws, all six strings fall back to built-in text together.
			e.printStackTrace();
			strGameName = "暗黑黎明";
			strDownloadFinishTip2 = "下载成功，点击确定安装！";
			strSure = "确定";
			strDownloadFail = "下载失败";
			strNetConRetryTip = "请确认网络连通后，开启客户端重试！";
			strUpdatingTip = "正在更新，进度：";
		}
		Bundle bundle = intent.getExtras();
		// getInt returns 0 when the extra is missing, which takes the install branch.
		int flag = bundle.getInt("flag");
		switch (flag) {
		case 0: {
			if (m_ProDialog != null) {
				m_ProDialog.dismiss();
			}
			Uri uri = (Uri) bundle.get("urifile");
			final Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			// The installer starts at once, and the alert's button can start it again.
			Utils.currentActivity.startActivity(installIntent);
			AlertDialog.Builder alert = new AlertDialog.Builder(Utils.currentActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alert.setTitle(strGameName);
			alert.setMessage(strDownloadFinishTip2);
			alert.setPositiveButton(strSure, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface inteface, int i)	{
					Utils.currentActivity.startActivity(installIntent); 
					//在调用show之后，设置DialogInterface的mShowing值为false，让dismiss方法可以被调用
					try {
					    Field field;
						// Clears the private mShowing field, found on the dialog's superclass, by
						// reflection; if the field is missing or inaccessible the error is only
						// logged.
						field = inteface.getClass().getSuperclass().getDeclaredField(
						        "mShowing");
						field.setAccessible(true);
						field.set(inteface, false);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			});
			// Not cancelable, so the back key and outside taps cannot close it; only the button
			// acts.
			alert.setCancelable(false);
			alert.create().show();
			break;
		}
		case 1: {
			if (m_ProDialog != null) {
				m_ProDialog.dismiss();
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(Utils.currentActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT); 
			alert.setTitle(strDownloadFail);
			alert.setMessage(strNetConRetryTip);
			alert.setPositiveButton(strSure, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int i)	{
					// Saves statistics, stops the batch download pool, releases the native side,
					// finishes the app and then exits the process.
					PlayerAnalyzer.umeng_saveStas();
					AsynFileDownloader.ShutDown();
					JniProxy.release();
					GameApp.getApp().finish();
					System.exit(0);
				}
			});
			alert.setCancelable(false);
			alert.create().show();
			break;
		}
		case 2: {
			String progress = bundle.getString("progress");
			if (m_ProDialog != null) {
				m_ProDialog.setMessage( strUpdatingTip + progress );
			} else {
				// The last argument makes the dialog indeterminate, so progress appears only in
				// its text.
				m_ProDialog = ProgressDialog.show(Utils.currentActivity, "", strUpdatingTip + progress,
						true);
			}
			break;
		}
		}
	}
}
