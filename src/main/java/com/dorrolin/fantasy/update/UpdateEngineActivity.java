/*
 * Runs the startup resource-update screen inside the game's main activity window.
 * showUpdateEngineView builds the layout and creates the main-thread UpdateEngineHandler, then
 * starts UpdateThread. That thread copies a few bundled config files out of the assets, checks
 * whether a newer APK exists, starts the native resource update, and then loops to relay download
 * callbacks. Native progress and results come back through the static Notify* methods: UI-facing
 * ones post to UpdateEngineHandler, download ones post to the update thread's handler, and URL
 * results are queued onto the game's GL view. updateEngineRunEnd hands control back to GameApp
 * only once both mUpdateEnd and mVideoPlayEnd are true. The rest is file helpers for unzipping,
 * copying, recursive deletion and MD5 checks.
 */
package com.dorrolin.fantasy.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolin.fantasy.game.AndroidSystemInfo;
import com.dorrolin.fantasy.game.Cocos2dxVideoView;
import com.dorrolin.fantasy.game.CrashHandler;
import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.GameJNILib;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.NativeCrashManager;
import com.dorrolin.fantasy.game.PlayerAnalyzer;
import com.dorrolin.fantasy.game.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A plain class, not an Android Activity subclass: it drives GameApp's window and lifecycle
 * through the onResume, onPause and onDestroy methods below, and one shared instance is held in
 * m_UpdateActivity.
 */
public class UpdateEngineActivity {
	//DEBUG TAG
	public static final String     TAG                                        = "UpdateEngine";

	/**
	 * Listens to the intro video view for start and completion events; playVideo registers it.
	 */
	private class ViewCallBack implements Cocos2dxVideoView.OnVideoEventListener {

		@Override
		public void onVideoEvent( int tag, int event ) {
			if ( event == Cocos2dxVideoView.EVENT_COMPLETED ) {
				// Completion is handled on a throwaway thread so the 500 ms pause does not block
				// the UI thread; onVideoPlayEnd is then posted back to the UI thread, where it
				// touches views.
				new Thread() {
					@Override
					public void run( ) {
						try {
							TimeUnit.MILLISECONDS.sleep( 500 );
						}
						catch ( InterruptedException e ) {
							// An interrupted sleep only logs, and the end-of-video handling still
							// runs.
							e.printStackTrace( );
						}
						GameApp.getApp( ).runOnUiThread( new Runnable() {
							@Override
							public void run( ) {
								onVideoPlayEnd( );
							}
						} );
					}
				}.start( );

			}
			else
				if ( event == Cocos2dxVideoView.EVENT_STARTED ) {
					// The skip button is hidden in showUpdateEngineView and appears only once
					// playback has actually begun.
					mVideoSkip.setVisibility( View.VISIBLE );
				}
		}

	}

	//FLAG FOR UPDATE ENGINE
	public static final boolean                                                UPDATEENGINE_ENABLED                      = true;

	/**
	 * Checked in updateEngineRunEnd; while true, copyGameSo runs before control passes back to the
	 * game.
	 */
	public static final boolean                                                UPDATEENGINE_COPYGAMESO                   = true;

	/**
	 * Aliases of platform constants, so the version check and orientation request read with this
	 * class's names.
	 */
	public static final int                                                    ANDROID_BUILD_GINGERBREAD                 = Build.VERSION_CODES.GINGERBREAD;
	public static final int                                                    SCREEN_ORIENTATION_SENSOR_LANDSCAPE       = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

	//CONSTANT VALUE FOR UPDATE ENGINE
	public static final int                                                    UPDATE_ENGINE_NOTIFY_MSG                  = 1;
	/**
	 * The UPDATE_ENGINE_NOTIFY_* codes are the Message.what values that UpdateEngineHandler
	 * switches on, on the UI thread; any other code only logs "not defined".
	 */
	public static final int                                                    UPDATE_ENGINE_NOTIFY_START                = 2;
	public static final int                                                    UPDATE_ENGINE_NOTIFY_END                  = 3;
	public static final int                                                    UPDATE_ENGINE_NOTIFY_STEP                 = 4;
	public static final int                                                    UPDATE_ENGINE_NOTIFY_LOCALVERSION         = 5;
	public static final int                                                    UPDATE_ENGINE_NOTIFY_LATESTVERSION        = 6;
	public static final int                                                    UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE         = 7;
	public static final int                                                    UPDATE_ENGINE_NOTIFY_DOWNLOADEND          = 8;
	public static final int                                                    UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE     = 9;
	public static final int                                                    UPDATE_ENGINE_NOTIFY_FAIL                 = 10;

	/**
	 * Codes 11 to 13 go to the update thread's own handler instead of the UI handler and are
	 * forwarded to AsynFileDownloader there.
	 */
	public static final int                                                    ASYNC_DOWNLOAD_SUC                        = 11;
	public static final int                                                    ASYNC_DOWNLOAD_FAILED                     = 12;
	public static final int                                                    ASYNC_DOWNLOAD_NOTIFYSIZE                 = 13;
	/**
	 * The second "download too large" variant, sent when NotifyDownLoadSizeTooLarge gets type 2;
	 * it can pick between two prompt texts by a size threshold.
	 */
	public static final int                                                    UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2   = 14;
	
	/**
	 * Created lazily by CreateUpdateEngineActivity and never cleared here. UpdateEngineHandler
	 * drops every message while it is still null.
	 */
	private static UpdateEngineActivity                                             m_UpdateActivity                       = null;
	/**
	 * Assigned in showUpdateEngineView. Every UI-side Notify* method dereferences it, so they must
	 * not run before that call.
	 */
	private static UpdateEngineHandler                                              m_UpdateHandler;
	/**
	 * Replaced on every startUpdate, so the download Notify* methods always reach the newest
	 * thread's handler.
	 */
	public static UpdateThread                                                      m_UpdateThread;
	
	
	/**
	 * The progress animator started by the three-argument NotifyStep. A replaced or finished one
	 * is given setEpro(-1) before the reference moves on.
	 */
	public static ProRunnable                                                       s_ProThread                           = null;

	/**
	 * Reset to false in showUpdateEngineView. copyGameSo sets it to true even when no library file
	 * was found to copy.
	 */
	public static boolean                                                           mHasCopiedSo                          = false;
	/**
	 * Cached results of getAssetsOutDir and getApkDir, computed on first use and kept for the life
	 * of the process.
	 */
	private static String                                                           m_AssetsDir                            = null;
	private static String                                                           m_ApkDir                               = null;
	//UPDATE DATA
	private static Integer                                                          m_step                                 = 0;
	/**
	 * Set when NotifyStep sends a new percentage and cleared when NotifyDownLoadSize sends its
	 * text, so size text is forwarded at most once per percentage change. For example, three size
	 * calls at 40% send one message, and the next one goes out after the step moves to 41%.
	 */
	private static Boolean                                                          m_stepHasChange                       = false;

	/**
	 * Set when the new-APK dialog is built. While true, both "too large" prompts are skipped.
	 */
	private static boolean                                                          m_UpdateFlag                          = false;
	/**
	 * Set by checkVersion when a newer APK exists. It suppresses the type-1 "too large" prompt and
	 * stops updateEngineRunEnd before it hands off to the game.
	 */
	private static boolean                                                          m_HasNewVersion                       = false;
	public static Stack<String> s_stackStrDownLoadSucURLKey                         = new Stack<String>();//待推送的下载成功通知URLKEY 
	public static Stack<String> s_stackStrDownLoadFailURLKey                        = new Stack<String>();//待推送的下载失败通知URLKEY 
	// UPDATE UI
	private TextView                                                           m_Percent, m_CurVer, m_NewVer, m_UpdateInfo;
	/**
	 * m_LodingImage's drawable is cast to AnimationDrawable when the screen is shown, so the
	 * layout must give it an animation-list drawable.
	 */
	private ImageView                                                          m_LodingImage, m_Image;
	/**
	 * Registered in showUpdateEngineView and unregistered in onDestroy.
	 */
	private UpdateProgressReciever                                             m_Receiver;
	
	/**
	 * mUpdateEnd and mVideoPlayEnd together gate updateEngineRunEnd. mVideoPlayEnd starts true, so
	 * with no video the gate depends only on the native update ending.
	 */
	private boolean mUpdateEnd = false;
	private boolean mVideoPlayEnd = true; 
	/**
	 * Set when a prompt is built while a video is still playing; stopVideo and onVideoPlayEnd then
	 * show the stored m_AlertDialog.
	 */
	private boolean mShowAlertAfterVideo = false;
	private Button  mVideoSkip = null;
	private FrameLayout mVideoContainer = null;
	private Cocos2dxVideoView mVideoView = null;
	/**
	 * Holds the most recently built dialog; each new prompt overwrites it, and onDestroy dismisses
	 * whatever it holds.
	 */
	private AlertDialog m_AlertDialog = null;

	/**
	 * Published by UpdateThread.run. It is quit on retry in startUpdate and at the end in
	 * updateEngineRunEnd, which ends that thread's Looper.loop.
	 */
	public static Looper m_UpdateThreadLooper  = null;

	static {
		// Loaded when the class is initialised, before any of the native methods declared below
		// can be called.
		System.loadLibrary( "updateengine" );
	}

	/**
	 * Created in showUpdateEngineView, which also inflates and edits views, so this handler runs
	 * on the UI thread's looper. All widget updates and dialogs for native notifications therefore
	 * happen here.
	 */
	private static class UpdateEngineHandler extends Handler {
		@Override
		public void handleMessage( Message msg ) {
			// Messages that arrive before the singleton exists are dropped.
			UpdateEngineActivity _act = UpdateEngineActivity.getUpdateEngineActivity( );
			if ( _act == null )
				return;

			String strUpdateFailTip = ""; 
			String strUpdateRetryTip = ""; 
			String strRetry = ""; 
			String strExit = ""; 
			String strGoon = "";
			
			// Dialog texts are looked up again for each message. If any resource lookup throws,
			// all five fall back to built-in Chinese strings.
			try{
				
				strUpdateFailTip = GameApp.getApp().getString(R.string.strinfo_update_fail_tip);
				strUpdateRetryTip = GameApp.getApp().getString(R.string.strinfo_update_retry_tip);
				strRetry = GameApp.getApp().getString(R.string.strinfo_retry);
				strExit = GameApp.getApp().getString(R.string.strinfo_exit);
				strGoon = GameApp.getApp().getString(R.string.strinfo_go_on);
				
			}catch(Exception e){
				e.printStackTrace( );
				
				strUpdateFailTip = "更新失败";
				strUpdateRetryTip = "请确保网络畅通后，重试！";
				strRetry = "重试";
				strExit = "退出";
				strGoon = "继续";
			}
			
			
			switch ( msg.what ) {
				case UPDATE_ENGINE_NOTIFY_MSG:
					// For this and the other text cases, msg.obj must be a String or CharSequence
					// set by the matching Notify* method; the cast throws otherwise.
					Log.d( TAG , "UPDATE_ENGINE_NOTIFY_MSG" + ( String ) msg.obj );
					_act.m_UpdateInfo.setText( ( CharSequence ) msg.obj );
					break;
					
				case UPDATE_ENGINE_NOTIFY_START:
					// Each ledo_/umeng_ pair records the same one-time-per-install analytics event
					// through two PlayerAnalyzer calls.
					PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_start" );
					PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_start" );
					Log.d( TAG , "UPDATE_ENGINE_NOTIFY_START" );
					NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_START");

					// Device details and free space are written through NativeCrashManager.SDXLLog
					// when the update starts.
					NativeCrashManager.SDXLLog("OS version:" + AndroidSystemInfo.getOSVersion() + ""
							+ ",ProductModel =" + AndroidSystemInfo.getProductModel() + ""
							+ ",CurNetWorkType=" + AndroidSystemInfo.getCurNetWorkType() + ""
							+ ",MacAddress=" + AndroidSystemInfo.getMacAddress() + "");

					// Free space is divided by 1024*1024 to report megabytes.
					NativeCrashManager.SDXLLog("Storage Space Left "+ AndroidSystemInfo.getAvailabeSpace() / (1024 * 1024) + "M");					
					_act.m_UpdateInfo.setText( ( CharSequence ) msg.obj );
					_act.m_Percent.setText( "0%" );
					break;

				case UPDATE_ENGINE_NOTIFY_END:
					// The flag must be set before updateEngineRunEnd, which proceeds only when
					// this and mVideoPlayEnd are both true.
					_act.mUpdateEnd = true;
					Log.d( TAG , "UPDATE_ENGINE_NOTIFY_END" );
					NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_END");
					_act.m_Percent.setText( "100%" );
					
					PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_end1" );
					PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_end1" );
					// The downloader is shut down before the screen is torn down and control
					// passes back to the game.
					AsynFileDownloader.ShutDown( );
					_act.updateEngineRunEnd();
					
					PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_end2" );
					PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_end2" );
					break;

				case UPDATE_ENGINE_NOTIFY_STEP:
					Log.d( TAG , "UPDATE_ENGINE_NOTIFY_STEP" );
					// arg1 carries the percentage given to NotifyStep.
					_act.m_Percent.setText( msg.arg1 + "%" );
					break;

				case UPDATE_ENGINE_NOTIFY_LOCALVERSION:
					Log.d( TAG , "UPDATE_ENGINE_NOTIFY_LOCALVERSION" );
					NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_LOCALVERSION,"+msg.obj);
					_act.m_CurVer.setText( ( CharSequence ) msg.obj );
					break;

				case UPDATE_ENGINE_NOTIFY_LATESTVERSION:
					Log.d( TAG , "UPDATE_ENGINE_NOTIFY_LATESTVERSION" );
					NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_LATESTVERSION" +", "+msg.obj);
					_act.m_NewVer.setText( ( CharSequence ) msg.obj );
					break;

				case UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE:
					Log.d( TAG , "UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE" );
					_act.m_UpdateInfo.setText( ( CharSequence ) msg.obj );
					break;

				case UPDATE_ENGINE_NOTIFY_DOWNLOADEND:
					PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_downloadend" );
					PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_downloadend" );
					FlurryManager.LogEvent( "EVENT_UPDATE_ENGINE_NOTIFY_DOWNLOADEND" );
					Log.d( TAG , "UPDATE_ENGINE_NOTIFY_DOWNLOADEND" );
					NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
					break;

				case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE:
					// While a new APK is pending or its dialog was built, the prompt is skipped
					// entirely, and this branch does not call nativeContinueResourceUpdate.
					if(m_UpdateFlag || m_HasNewVersion){

                    }else{
						PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_downloadtoolarge" );
						PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_downloadtoolarge" );
						FlurryManager.LogEvent( "EVENT_UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE" );
						Log.d( TAG , "UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE" );
						AlertDialog.Builder alert = new AlertDialog.Builder( GameApp.getApp() , AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
						alert.setTitle("");
						// Built-in text used only if the strinfo_big_update_tip resource cannot be
						// loaded or formatted; msg.obj is the total size in MB.
						String msgBigUpdateTip="此次更新较大,共计" + msg.obj + "MB,是否继续？ ";
						try{
							String strBigUpdateTip = GameApp.getApp().getString(R.string.strinfo_big_update_tip);
							msgBigUpdateTip = String.format(strBigUpdateTip,String.valueOf(msg.obj) );

						}catch(Exception e){
							e.printStackTrace( );
							msgBigUpdateTip = "此次更新较大,共计" + msg.obj + "MB,是否继续？ ";
						}
						alert.setMessage(msgBigUpdateTip);
						// The dialog has only a positive button and cannot be cancelled, so the
						// only way out is to continue the native update.
						alert.setPositiveButton(strGoon, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_downloadlarge_confirm" );
								PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_downloadlarge_confirm" );
								FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_DOWNLOADLARGE_CONFIRM");
									nativeContinueResourceUpdate( );
							}
						});
						alert.setCancelable(false); 
						_act.m_AlertDialog = alert.create( );
						// While a video is playing, the built dialog is only stored, and stopVideo
						// or onVideoPlayEnd shows it later.
						if(_act.mVideoPlayEnd){
							_act.mShowAlertAfterVideo = false;
							_act.m_AlertDialog.show( );
						}else{
							_act.mShowAlertAfterVideo = true;
						}
                    }
					break;
					
				case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2:
					// Unlike type 1, this variant is skipped only when the new-APK dialog was
					// built, not merely when m_HasNewVersion is set.
					if(m_UpdateFlag ){

					}else{
						PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_downloadtoolarge2" );
						PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_downloadtoolarge2" );

						Log.d( TAG , "UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE" );
						AlertDialog.Builder alert = new AlertDialog.Builder( GameApp.getApp() , AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
						alert.setTitle("");
						String msg_to_set=new String();
						String bigUpdateMsg = "此次更新较大,共计" + msg.obj + "MB，是否继续？";
						// The threshold comes from a string resource and the size from msg.obj,
						// both parsed as floats. For example, with a threshold of 500 and a size
						// of "620.5", 620.5 >= 500 selects the store-download wording and the
						// strinfo_big_update_tip_1 template.
						Float toolargesize = Float.valueOf(GameApp.getApp().getString(R.string.strinfo_too_large_size_1));
						Float needtodownload = Float.valueOf(String.valueOf(msg.obj));
						if(needtodownload >= toolargesize){
							bigUpdateMsg ="此次更新内容巨大（" +msg.obj +"MB），建议勇士前往商店下载最新版完整客户端！";
						}
						String msgBigUpdateTip=bigUpdateMsg;
						try{
							if(needtodownload>=toolargesize){
								String strBigUpdateTip = GameApp.getApp().getString(R.string.strinfo_big_update_tip_1);
								msgBigUpdateTip = String.format(strBigUpdateTip,String.valueOf(msg.obj));
							}else{
								String strBigUpdateTip = GameApp.getApp().getString(R.string.strinfo_big_update_tip);
								msgBigUpdateTip = String.format(strBigUpdateTip,String.valueOf(msg.obj));
							}

						}catch(Exception e){
							// Both fallbacks use bigUpdateMsg, which was already switched to the
							// larger-update wording when the size met the threshold.
							e.printStackTrace( );
							if(needtodownload>=toolargesize) {
								msgBigUpdateTip = bigUpdateMsg;
							}else {
								msgBigUpdateTip = bigUpdateMsg;
							}
						}

						alert.setMessage(msgBigUpdateTip);
						alert.setPositiveButton(strGoon, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_downloadlarge2_confirm" );
								PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_downloadlarge2_confirm" );
								nativeContinueResourceUpdate( );
							}
						});
						alert.setCancelable(false);
						_act.m_AlertDialog = alert.create( );
						// The same deferral as type 1: show now if no video is playing, otherwise
						// leave it for the end-of-video handlers.
						if(_act.mVideoPlayEnd){
							_act.m_AlertDialog.show( );
							_act.mShowAlertAfterVideo = false;
						}else{
							_act.mShowAlertAfterVideo = true;
						}
					}
					break;
					
				case UPDATE_ENGINE_NOTIFY_FAIL:
					PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_fail" );
					PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_fail" );
					FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_FAIL");
					// Any video is stopped and marked ended first. stopVideo may show a deferred
					// prompt, which this failure dialog then replaces in m_AlertDialog.
					_act.stopVideo();
					Log.d( TAG , "UPDATE_ENGINE_NOTIFY_FAIL" );
					NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_FAIL");
					AsynFileDownloader.ShutDown( );
					// The percentage reads 100% on failure as well as on success.
					_act.m_Percent.setText("100%");
					NativeCrashManager.handleUpdateFiles();
					// Utils.currentActivity was set to GameApp in showUpdateEngineView, so the
					// dialog attaches to the game activity.
					AlertDialog.Builder alert = new AlertDialog.Builder( Utils.currentActivity , AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
					alert.setTitle(strUpdateFailTip);
					alert.setMessage(strUpdateRetryTip);
					alert.setPositiveButton(strRetry, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick( DialogInterface dialog , int which ) {
							PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_fail_retry" );
							PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_notify_fail_retry" );
							FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_FAIL_RETRY");
							// Retry runs startUpdate again: the old looper is quit and a new
							// thread repeats the asset copy, the version check and the native
							// update from the start.
							getUpdateEngineActivity().startUpdate( );
						}
					});
					// Exit ends the process: it flushes stats, shuts the downloader, releases the
					// JNI proxy, finishes the activity, then calls System.exit(0).
					alert.setNegativeButton(strExit, new DialogInterface.OnClickListener() {

						@Override
						public void onClick( DialogInterface dialog , int which ) {
							PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_net_unreach_exit" );
							PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_net_unreach_exit" );
							FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NET_UNREACHABLE_EXITGAME");
							PlayerAnalyzer.umeng_saveStas( );
							AsynFileDownloader.ShutDown( );
							JniProxy.release();
							GameApp.getApp().finish( );
							System.exit(0);
						}
					});
					alert.setCancelable(false); 
					_act.m_AlertDialog = alert.create( );
					_act.m_AlertDialog.show( );
					break;
					
				default:
					Log.d( TAG , "msg " + msg.what + " not defined!" );
			}
		}
	}

	/**
	 * Returns the single shared instance, creating it on the first call; getUpdateEngineActivity
	 * only reads it.
	 */
	public static UpdateEngineActivity CreateUpdateEngineActivity() {
		if ( m_UpdateActivity == null ) {
			m_UpdateActivity = new UpdateEngineActivity();
		}
		return m_UpdateActivity;

	}

	public static UpdateEngineActivity getUpdateEngineActivity() {
		return m_UpdateActivity;

	}

	/**
	 * Does nothing; all setup happens in showUpdateEngineView, which must run on the UI thread.
	 */
	public UpdateEngineActivity() {
	}

	/**
	 * Builds the update screen and starts the update. Messages the update thread posts meanwhile
	 * queue on the main looper and run only after this method returns, so the TextViews looked up
	 * after startUpdate are assigned before the handler uses them.
	 */
	public void showUpdateEngineView() {
		Log.d( TAG , "UpdateEngine onCreate" );
		Utils.currentActivity = GameApp.getApp();
		PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_oncreate_start" );
		PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_oncreate_start" );
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_ONCREATE");

		// Cleared on each show, so the game library copy is considered not yet done.
		UpdateEngineActivity.mHasCopiedSo = false;
		CrashHandler crashHandler = CrashHandler.getInstance( );
		crashHandler.init( );

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
			GameApp.getApp().setRequestedOrientation( SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
		}
		// Keeps the screen on while the update runs.
		GameApp.getApp().getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		GameApp.getApp().setContentView( R.layout.updateengine );

		mVideoContainer = ( FrameLayout ) GameApp.getApp().findViewById( R.id.videoContainer );
		mVideoSkip = ( Button ) GameApp.getApp().findViewById( R.id.btnskip );
		mVideoSkip.setVisibility( View.GONE );
		mVideoSkip.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View arg0 ) {
				onVideoPlayEnd( );
			}
		} );

		// Must be created before startUpdate, because the update thread and native callbacks post
		// to it straight away.
		m_UpdateHandler = new UpdateEngineHandler();

		startUpdate( );

		m_Receiver = new UpdateProgressReciever();
		IntentFilter filter = new IntentFilter();
		// The receiver listens for this custom action; its handling lives in
		// UpdateProgressReciever.
		filter.addAction( "android.intent.action.UPDATE_RECEIVER" );
		GameApp.getApp().registerReceiver( m_Receiver, filter );

		m_UpdateInfo = ( TextView ) GameApp.getApp().findViewById( R.id.textViewInfo );
		m_Percent = ( TextView ) GameApp.getApp().findViewById( R.id.textViewPercent );
		m_CurVer = ( TextView ) GameApp.getApp().findViewById( R.id.textViewCurVer );
		m_NewVer = ( TextView ) GameApp.getApp().findViewById( R.id.textViewNewVer );
		m_LodingImage = ( ImageView ) GameApp.getApp().findViewById( R.id.imageView );
		m_Image = ( ImageView ) GameApp.getApp().findViewById( R.id.image );

		// Starting the animation is posted, so it runs after the view is attached to the window
		// rather than inside this setup call.
		m_LodingImage.post( new Runnable() {

			@Override
			public void run( ) {
				@SuppressWarnings( "deprecation" ) AnimationDrawable mAnimationDrawable = ( AnimationDrawable ) m_LodingImage.getDrawable();
				mAnimationDrawable.start( );
			}
		} );

		m_Image.post( new Runnable() {
			@Override
			public void run( ) {
				// If getBackImage returns null, the image view is simply left without a bitmap.
				m_Image.setImageBitmap( getBackImage( ) );
			}
		} );

		// The labels start empty until the first version and progress messages arrive.
		m_UpdateInfo.setText( "" );
		m_Percent.setText( "" );
		m_CurVer.setText( "" );
		m_NewVer.setText( "" );

		NativeCrashManager.createUpdateLogFile();
		
		PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_oncreate_end" );
		PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_oncreate_end" );
	}

	/**
	 * Decodes the loading background from the bundled assets; the stream is closed in finally.
	 * Returns null when the asset cannot be opened, and decodeStream may also return null for data
	 * it cannot decode.
	 */
	private Bitmap getBackImage( ) {
		InputStream is = null;
		String loadingbackimg = "loadingback1.jpg";
		try {
			Log.d( "getBackImage" , "getBackImage try1" );
			is = GameApp.getApp().getAssets().open( loadingbackimg );
			Log.d( "getBackImage" , "getBackImage try2" );
			Bitmap bitmap = BitmapFactory.decodeStream( is );
			Log.d( "getBackImage" , "getBackImage try3" );
			return bitmap;
		}
		catch ( IOException e ) {
			Log.d( "getBackImage" , "getBackImage IOException" );
			e.printStackTrace( );
		}
		finally {
			if ( is != null ) {
				try {
					is.close( );
				}
				catch ( IOException e ) {
					e.printStackTrace( );
				}
			}
		}

		Log.d( "getBackImage" , "getBackImage null" );
		return null;
	}

	private void startUpdate( ) {
		// A retry ends the loop of the update thread before it, which would otherwise wait forever.
		if ( m_UpdateThreadLooper != null ) {
			m_UpdateThreadLooper.quit( );
		}
		// Each call makes a fresh thread; the static field is replaced so later download
		// notifications go to the new thread's handler.
		m_UpdateThread = new UpdateThread();
		m_UpdateThread.start( );
	}

	/**
	 * 
	 * @brief 启动更新线程
	 */
	public class UpdateThread extends Thread {
		/**
		 * Bound to this thread's looper and assigned only once run begins; the download Notify*
		 * methods post here.
		 */
		public Handler m_UpdateEngineThreadHandler;		 
		/**
		 * Set by checkVersion when a newer APK exists. From then on every download callback on
		 * this thread is ignored.
		 */
		public boolean interrupt = false;		
		@Override
		public void run( ) {
			// A looper must be prepared before the Handler below is built, because a Handler made
			// with no looper argument binds to the current thread's.
			Looper.prepare( );
			// Published so startUpdate and updateEngineRunEnd can end this thread's loop.
			m_UpdateThreadLooper = Looper.myLooper();
			m_UpdateEngineThreadHandler = new Handler() {
				@Override
				public void handleMessage( final Message message ) {
					
					if(interrupt == true){
						return;
					}
					
					// Each case forwards the url key in obj to AsynFileDownloader; any other code
					// is ignored.
					switch ( message.what ) {
						case ASYNC_DOWNLOAD_FAILED:
							AsynFileDownloader.OnDownloadFailed( ( String ) message.obj );
							break;
						case ASYNC_DOWNLOAD_SUC:
							AsynFileDownloader.OnDownloadSuc( ( String ) message.obj );
							break;
						case ASYNC_DOWNLOAD_NOTIFYSIZE:
							AsynFileDownloader.OnDownloadSizeChanged( message.arg1 , ( String ) message.obj );
							break;
					}
				}
			};
			PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copyassets_start" );
			PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copyassets_start" );
			// Runs in a fixed order on this thread: copy config assets, check the APK version,
			// then start the native update. The native update starts whatever checkVersion
			// returns; with a new APK the interrupt flag makes this thread drop download
			// callbacks.
			unzipAndCopyAssetsTo( );
			PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copyassets_end" );
			PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copyassets_end" );
			checkVersion( );
			
			PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_resupdate_start" );
			PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_resupdate_start" );
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_NATIVE_STARTRESOURCEUPDATE",true);
			nativeStartResourceUpdate( );
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_NATIVE_ENDRESOURCEUPDATE",true);
			

			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATETHREADRUN_COPYASSETSEND",true);
			// Blocks, handling download callbacks until the looper is quit on retry or at the end
			// of the update.
			Looper.loop( );
		}
	}

	/**
	 * 
	 * @brief 检查apk版本信息，若有新版本则停止更新线程并提示下载新版本
	 */
	public boolean checkVersion(  ) {
		// Returns true when AppUpdateManager reports a newer APK. Otherwise it deletes any
		// previously downloaded APK file and returns false.
		if ( AppUpdateManager.hasNewVersion(GameApp.getApp()) ) {
			FlurryManager.LogEvent("EVENT_HASNEWAPK");
			m_HasNewVersion = true;
			try {
				// Called from the update thread itself, so m_UpdateThread is the running thread;
				// any exception here is only logged.
				m_UpdateThread.interrupt = true;
				AsynFileDownloader.ShutDown( );
			}
			catch ( Exception e ) {
				e.printStackTrace( );
			}
			// The prompt is built on the UI thread because this method runs on the update thread.
			GameApp.getApp().runOnUiThread( new Runnable() {
				public void run( ) {

					FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_CHECKVERSION_HASNEWVERSION_SHOWALERT", true);
					
					AlertDialog.Builder alert = new AlertDialog.Builder( Utils.currentActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
					
					String strSoftwareUpdate = "";
					String strUpdateImmediate = "";
					String strUpdate = "";
					
					try{
						
						strSoftwareUpdate = GameApp.getApp().getString(R.string.strinfo_software_update);
						strUpdateImmediate = GameApp.getApp().getString(R.string.strinfo_update_immediate);
						strUpdate = GameApp.getApp().getString(R.string.strinfo_update);
	
					}catch(Exception e){
						e.printStackTrace( );
						strSoftwareUpdate = "软件升级";
						strUpdateImmediate = "发现新版本，立即更新";
						strUpdate = "更新";
	
					}
					// Set before the dialog is shown, so any "too large" prompt arriving later is
					// skipped.
					m_UpdateFlag = true;
					alert.setTitle(strSoftwareUpdate);
					alert.setMessage(strUpdateImmediate);
				
					// The only button starts AppUpdateService for the new APK. The dialog cannot
					// be cancelled, and this screen stays up behind it.
					alert.setPositiveButton(strUpdate, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int whichButton ) {
							FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_CHECKVERSION_HASNEWVERSION_DOWNLOAD",true);
							Intent updateIntent = new Intent( Utils.currentActivity , AppUpdateService.class );
							GameApp.getApp().startService( updateIntent );
						}
					});
					alert.setCancelable(false); 
					try{
						m_AlertDialog = alert.create();
						m_AlertDialog.show();
					}catch(Exception e){
						e.printStackTrace( );
					}
				}
			});
		}
		else {
			FlurryManager.LogEvent("EVENT_NONEWAPK");
			// The stale APK path is the download folder under the external files dir when one
			// exists, otherwise under the internal files dir, plus the local_apkName resource.
			String localApkName = GameApp.getApp().getString(R.string.local_apkName);	
			File updateFile;
			if (GameApp.getApp().getExternalFilesDir( null) != null) {
				File updateDir = new File( GameApp.getApp().getExternalFilesDir( null).getAbsolutePath() , AppUpdateManager.m_DownloadDir );
				updateFile = new File( updateDir.getPath() , localApkName );
			}else{
				File updateDir = new File( GameApp.getApp().getFilesDir().getAbsolutePath() , AppUpdateManager.m_DownloadDir );
				updateFile = new File( updateDir.getPath() , localApkName );
			}
			if ( updateFile.exists() ) {
				updateFile.delete( );
			}
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @brief unzip sourceFileName to targetPath
	 * @param sourceFileName
	 *            target file
	 * @param targetPath
	 *            unzip file to this dir
	 * @return true on success, false on IO error
	 */
	public static boolean unZipFileToTargetDir( String sourceFileName , String targetPath ) {

		// Stays true unless an IOException is thrown; entries skipped for lying outside the target
		// still count as success.
		boolean ret = true;
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			FileInputStream fin = null;
			BufferedInputStream bis = null;
			ZipEntry entry = null;
			fin = new FileInputStream( sourceFileName );
			bis = new BufferedInputStream( fin );
			zis = new ZipInputStream( bis );

			// One 1 MiB buffer is reused for every entry.
			final int bufferSize = 1024 * 1024;
			byte[] dataBuffer = new byte[bufferSize];
			String filePath = "";
			File file = null;
			File fileDir = null;
			// The canonical base gets a trailing separator, so the prefix test below cannot match
			// a sibling folder. For example, with base "/data/out/", the path "/data/out2/x" does
			// not start with it.
			File baseDir = new File( targetPath + "/" ).getCanonicalFile( );
			String basePath = baseDir.getPath( );
			if ( !basePath.endsWith( File.separator ) ) {
				basePath = basePath + File.separator;
			}

			Log.d( TAG , "unZipFile:Unzip Start" );
			while ( ( entry = zis.getNextEntry( ) ) != null ) {
				filePath = targetPath + "/" + entry.getName( );
				file = new File( filePath );
				String canonicalPath = file.getCanonicalPath( );
				// Entries whose canonical path resolves outside the target directory, such as
				// through "../" segments, are logged and skipped; an entry naming the base itself
				// passes the equals test.
				if ( !canonicalPath.startsWith( basePath ) && !canonicalPath.equals( baseDir.getPath( ) ) ) {
					Log.d( TAG , "unZipFile:Skip Entry: " + entry.getName( ) );
					continue;
				}
				if ( entry.isDirectory( ) ) {
					file.mkdirs( );
					Log.d( TAG , "unZipFile:Unzip File: " + file.getPath( ) );
				}
				else {
					// Parent folders are created here because a file entry can come before, or
					// without, its directory entry.
					fileDir = file.getParentFile( );
					if ( !fileDir.exists( ) ) {
						fileDir.mkdirs( );
					}
					// An existing file at the same path is overwritten.
					fos = new FileOutputStream( file );
					int readerBytes = 0;
					// ZipInputStream.read returns only the current entry's bytes and signals the
					// entry's end, so the loop stops at each entry boundary.
					while ( ( readerBytes = zis.read( dataBuffer ) ) > 0 ) {
						fos.write( dataBuffer , 0 , readerBytes );
					}
					fos.close( );
					Log.d( TAG , "unZipFile:Unzip File: " + file.getPath( ) );
				}
			}
			Log.d( TAG , "unZipFile:Unzip End" );

			zis.close( );
			bis.close( );
			fin.close( );

		}
		catch ( IOException e ) {
			ret = false;
			e.printStackTrace( );
		}
		finally {
			// 出错时也关闭输出文件和 zip 流（连同其下的缓冲流与文件流）
			try {
				if ( fos != null )
					fos.close( );
				if ( zis != null )
					zis.close( );
			}
			catch ( IOException e ) {
				e.printStackTrace( );
			}
		}
		return ret;
	}

	
	
	/**
	 * Started on the update thread, which is blocked here until it returns;
	 * nativeContinueResourceUpdate is called from "too large" dialog clicks on the UI thread.
	 */
	public static native void nativeStartResourceUpdate();
	public static native void nativeContinueResourceUpdate();
	/**
	 * Copies four config files, without unzipping anything, from the assets' artres folder into
	 * getAssetsOutDir()+"/artres". The copy happens when that folder is new, when its version.meta
	 * is missing, or when the bundled version.meta is newer than the one on disk.
	 */
	public void unzipAndCopyAssetsTo() {
		String resDir = getAssetsOutDir( ) + "/artres";
		File dir = new File( resDir );

		// 若artres文件夹不存在，则直接拷贝，否则先判断是否需要拷贝
		boolean bNeedCopy = true;
		try {
			
			if ( !dir.exists() ) {
				dir.mkdirs( );
			}
			else {
				// A folder without version.meta is always refreshed.
				File versionMetaFile = new File( resDir + "/version.meta" );
				// getAppResVersion can throw NumberFormatException for a missing or non-numeric
				// version attribute; the catch below then skips the copy for this run.
				if ( versionMetaFile.exists() && !needToCopyNewRes( "artres/version.meta" , resDir ) )
					bNeedCopy = false;
			}
			
			
			if(!bNeedCopy)
				return;
		}
		catch ( Exception e ) {
			e.printStackTrace( );
			return;
		}

		// 删除artres文件夹，重新拷贝
		if ( dir.exists( ) ) {
			// If mkdirs above succeeded, the folder exists here as well, so this clearing runs on
			// every copy, first install included. It also deletes the private game-library folder
			// made from getAppPrivateDir plus the gameso_private_path resource.
			RemoveDir( dir.getPath( ) );
			
			String gameSoPrivateDir = getAppPrivateDir( )
					+ GameApp.getApp().getString(R.string.gameso_private_path);
			RemoveDir( gameSoPrivateDir );

			dir.mkdirs( );
		}

		
		try {
			// Progress goes out at 0, 33, 66 and 100 around the copies. version.meta is copied
			// last, so a run cut off mid-copy leaves no version.meta and the next run copies
			// again.
			NotifyStep( 0 );
			copyAssetsFile( "darkatdawn.project" , "artres" , resDir );
			NotifyStep( 33 );
			copyAssetsFile( "engine.xml" , "artres" , resDir );
			NotifyStep( 66 );
			copyAssetsFile( "lordlog.cfg" , "artres" , resDir );
			NotifyStep( 100 );
			copyAssetsFile( "version.meta" , "artres" , resDir );
		}
		catch ( Exception e ) {
			e.printStackTrace( );
		}
		
		
	}

	/**
	 * Caches the installed APK path (ApplicationInfo.sourceDir) and throws a RuntimeException if
	 * the package cannot be found.
	 */
	public static String getApkDir( ) {
		if ( m_ApkDir != null ) {
			return m_ApkDir;
		}
		String packageName = GameApp.getApp().getApplication().getPackageName( );
		PackageManager pm = GameApp.getApp().getPackageManager( );
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo( packageName , 0 );
		}
		catch ( final PackageManager.NameNotFoundException e ) {
			e.printStackTrace( );
			throw new RuntimeException( "Unable to locate assets, aborting..." );
		}
		m_ApkDir = ai.sourceDir;
		return m_ApkDir;
	}

	/**
	 * The first call fixes the folder for the process: "gamedata" under the external files dir
	 * when available, otherwise under internal storage.
	 */
	public static String getAssetsOutDir( ) {
		if ( m_AssetsDir != null ) {
			return m_AssetsDir;
		}
		if ( GameApp.getApp() != null && GameApp.getApp().getExternalFilesDir( null ) != null ) {
			m_AssetsDir = GameApp.getApp().getExternalFilesDir( null ).getAbsolutePath( ) + "/gamedata";
			Log.d( "getAssetsOutDir" , m_AssetsDir );
		}
		else {
			m_AssetsDir = GameApp.getApp().getFilesDir().getAbsolutePath( ) + "/gamedata";
			Log.d( "getAssetsOutDir" , m_AssetsDir );
		}
		return m_AssetsDir;
	}

	/**
	 * Internal files dir, looked up again on every call; callers append resource paths that must
	 * start with a separator.
	 */
	public static String getAppPrivateDir( ) {
		return GameApp.getApp().getFilesDir( ).getAbsolutePath( );
	}

	/**
	 * Copies a file byte for byte, creating the destination folder first. Failures are logged and
	 * leave no partial copy.
	 */
	public static void copyLib( String srcfilestr , String dstfilestr ) {
		InputStream in = null;
		OutputStream out = null;
		NativeCrashManager.SDXLLog("copyLib " + srcfilestr +","+ dstfilestr);
		try {

			// The folder is rebuilt from all "/"-separated segments except the last. For example,
			// "/data/x/lib/libgame.so" splits to "", "data", "x", "lib", "libgame.so" and yields
			// "/data/x/lib/".
			String[] dstDirArray = dstfilestr.split( "/" );
			String dstDirStr = "";
			for ( int i = 0 ; i < dstDirArray.length - 1 ; i++ ) {
				dstDirStr = dstDirStr + dstDirArray[i] + "/";
			}
			File dstDir = new File( dstDirStr );
			if ( !dstDir.exists( ) ) {
				dstDir.mkdirs( );
			}

			File srcfile = new File( srcfilestr );
			File dstfile = new File( dstfilestr );

			// Any earlier copy is deleted and an empty file created before writing.
			if ( dstfile.exists() ) {
				dstfile.delete( );
			}
			dstfile.createNewFile( );

			in = new FileInputStream( srcfile );
			out = new FileOutputStream( dstfile );

			byte[] buf = new byte[1024];
			int len;
			while ( ( len = in.read( buf ) ) > 0 ) {
				out.write( buf , 0 , len );
			}
			in.close( );
			out.close( );
		}
		catch ( IOException e ) {
			e.printStackTrace( );
			// 复制失败时删除不完整的副本，GameJNILib.loadLib 便改用安装包自带的库
			new File( dstfilestr ).delete( );
		}
		finally {
			try {
				if ( in != null )
					in.close( );
				if ( out != null )
					out.close( );
			}
			catch ( IOException e ) {
				e.printStackTrace( );
			}
		}
	}

	private static void copyGameSo( ) {
		// Paths are joined without added separators, so the resource strings must carry their own
		// slashes. For example, gamedata + "/so/" + "libgame.so" for a resource value "/so/" and
		// name "game".
		String gameSoName = "lib" + GameApp.getApp().getString(R.string.gameso_name) + ".so";
		String gameSoName_path = GameApp.getApp().getString(R.string.gameso_res_path);
		String gameSoFilePath = getAssetsOutDir( ) + gameSoName_path + gameSoName;    

		File gameSoFile = new File( gameSoFilePath );
		// When no game library exists in the resource folder, nothing is copied, but the flag
		// below is still set.
		if ( gameSoFile.exists() ) {
			
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_COPY_LIBGAMESO", true);
			PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copy_libgameso_start" );
			PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copy_libgameso_start" );
			
			String nativeSoFileFilePath = GameApp.getApp().getString(R.string.gameso_private_path);
			String nativeSoFileFilePathFull = getAppPrivateDir( ) + nativeSoFileFilePath + gameSoName;
			copyLib( gameSoFilePath , nativeSoFileFilePathFull );
			PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copy_libgameso_end" );
			PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copy_libgameso_end" );
		}
		UpdateEngineActivity.mHasCopiedSo = true;
	}

	/**
	 * Parses the given asset as XML and returns its root's integer "version" attribute, or -1 on
	 * IO or parse errors. A missing attribute reads as "", and parseInt then throws
	 * NumberFormatException to the caller.
	 */
	private int getAppResVersion( String path ) {
		InputStream inputstream = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
		// 禁止展开和加载外部实体
		factory.setExpandEntityReferences( false );
		try {
			factory.setFeature( "http://xml.org/sax/features/external-general-entities" , false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities" , false );
		}
		catch ( ParserConfigurationException e ) {
			// 部分平台的解析器不支持这些特性
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder( );
			inputstream = GameApp.getApp().getResources( ).getAssets( ).open( path );
			Document doc = builder.parse( inputstream );
			Element root = doc.getDocumentElement( );
			return Integer.parseInt( root.getAttribute( "version" ) );
		}
		catch ( IOException e ) {
			e.printStackTrace( );
		}
		catch ( SAXException e ) {
			e.printStackTrace( );
		}
		catch ( ParserConfigurationException e ) {
			e.printStackTrace( );
		}
		finally {
			if ( inputstream != null ) {
				try {
					inputstream.close( );
				}
				catch ( IOException e ) {
					e.printStackTrace( );
				}
			}
		}
		return -1;
	}


	/**
	 * True only when the bundled version parsed (0 or more) and is greater than the on-disk one
	 * read by native getDocResVersion. For example, bundled 12 and disk 11 means copy; bundled -1
	 * never copies.
	 */
	private boolean needToCopyNewRes( String resfileAppVersionPath , String fileOutPath ) {
		int appversion = getAppResVersion( resfileAppVersionPath );
		int docversion = getDocResVersion( fileOutPath );
		if ( appversion >= 0 && appversion > docversion ) {
			return true;
		}
		return false;
	}

	/**
	 * Copies one asset file, replacing any existing destination. Errors are logged and never
	 * thrown, so unzipAndCopyAssetsTo always tries all four files.
	 */
	private void copyAssetsFile( String srcFileName , String srcDirPath , String destDirPath ) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File outFile = new File( destDirPath + "/" + srcFileName );
			if ( outFile.exists( ) ) {
				outFile.delete( );
			}
			in = GameApp.getApp().getResources( ).getAssets( ).open( srcDirPath + "/" + srcFileName );
			Log.d( TAG , "copy file " + srcFileName );
			boolean check;
			// delete above fails on a non-empty directory, so this branch is taken only when a
			// folder of that name remains; then only mkdirs runs and nothing is copied.
			if ( outFile.isDirectory( ) ) {
				check = outFile.mkdirs( );
				Log.d( TAG , "copyAssetsFile:copyFile: " + outFile.getPath( ) );
			}
			else {
				File parent = outFile.getParentFile( );
				if ( !parent.exists( ) ) {
					parent.mkdirs( );
				}
				check = outFile.createNewFile( );
				// The file was just created empty, so opening it in append mode writes it from the
				// start.
				out = new FileOutputStream( outFile , true );
				byte[] buf = new byte[1024];
				int len;
				while ( ( len = in.read( buf ) ) > 0 ) {
					out.write( buf , 0 , len );
				}
				in.close( );
				out.close( );
			}
			// check is false when createNewFile or mkdirs reported failure; this only logs.
			if ( !check ) {
				Log.d( TAG , "May be there is some error when copyAssetsFile" );
			}
		}
		catch ( FileNotFoundException e ) {
			e.printStackTrace( );
		}
		catch ( IOException e ) {
			e.printStackTrace( );
			// 存储空间不足时提示用户
			if ( IOException.class == e.getClass( ) && e.toString( ).indexOf( "No space left on device" ) != -1 ) {
				String strTips;
				try {
					strTips = GameApp.getApp().getString( R.string.no_space_tip );
				}
				catch ( Exception ex ) {
					ex.printStackTrace( );
					strTips = "存储空间不足！";
				}
				Toast.makeText( GameApp.getApp() , strTips , Toast.LENGTH_LONG ).show( );
				FlurryManager.LogEventException( "EVENT_NO_SPACE_LEFT_ON_DEVICE" , e );
				PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copyassets_nospace_ondevice" );
				PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall( "android_one_insfplay_update_copyassets_nospace_ondevice" );
			}
		}
		finally {
			if ( in != null ) {
				try {
					in.close( );
				}
				catch ( IOException e ) {
					e.printStackTrace( );
				}
			}
			if ( out != null ) {
				try {
					out.close( );
				}
				catch ( IOException e ) {
					e.printStackTrace( );
				}
			}
		}
	}

	/**
	 * Passes the stack trace text to NativeCrashManager.uploadUpdateErrorLog.
	 */
	public static void UploadErrorFiles(String strStackTraceAll){
		NativeCrashManager.uploadUpdateErrorLog(strStackTraceAll);
	}
	
	/**
	 * This and the following Notify* methods wrap a value in a Message for UpdateEngineHandler, so
	 * they can be called from any thread once m_UpdateHandler is set.
	 */
	public static void NotifyLocalVersion(String localversion) {
		Message smsg = new Message();
		smsg.obj = localversion;
		smsg.what = UPDATE_ENGINE_NOTIFY_LOCALVERSION;
		m_UpdateHandler.sendMessage( smsg );
	}

	public static void NotifyLatestVersion(String newversion) {
		Message smsg = new Message();
		smsg.obj = newversion;
		smsg.what = UPDATE_ENGINE_NOTIFY_LATESTVERSION;
		m_UpdateHandler.sendMessage( smsg );
	}

	public static void NotifyMsg(String msg) {
		Log.d( TAG , "NotifyMsg  " + msg );
		Message smsg = new Message();
		smsg.obj = msg;
		smsg.what = UPDATE_ENGINE_NOTIFY_MSG;
		m_UpdateHandler.sendMessage( smsg );
	}

	public static void NotifyStart(String msg) {
		Message smsg = new Message();
		smsg.obj = msg;
		smsg.what = UPDATE_ENGINE_NOTIFY_START;
		m_UpdateHandler.sendMessage( smsg );
		// The analytics event is logged on the caller's thread, after the message is queued.
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_START");
	}

	public static void NotifyEnd() {
		Message smsg = new Message();
		smsg.what = UPDATE_ENGINE_NOTIFY_END;
		m_UpdateHandler.sendMessage( smsg );
	}
	private static void NotifyFail() {
		Message smsg = new Message();
		smsg.what = UPDATE_ENGINE_NOTIFY_FAIL;
		m_UpdateHandler.sendMessage( smsg );
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_FAIL");
	}

	/**
	 * Sends only when the percentage differs from the last one sent, then records it and enables
	 * the next size update. For example, NotifyStep(33) twice posts one message.
	 */
	public static void NotifyStep(int step) {
		if( m_step != step ) {
			Message smsg = new Message();
			smsg.arg1 = step;
			smsg.what = UPDATE_ENGINE_NOTIFY_STEP;
			m_UpdateHandler.sendMessage( smsg );
			m_step = step;
			m_stepHasChange = true;
		}
	}

	/**
	 * Equal bounds jump straight to that percentage and retire any running animator. Otherwise the
	 * previous animator is retired and a new ProRunnable runs on its own thread with the start,
	 * end and sec values.
	 */
	public static void NotifyStep(int spro, int epro, int sec) {
		if ( spro==epro ){
			NotifyStep(spro);
			
			if(s_ProThread!=null)
			{
				s_ProThread.setEpro(-1);
				s_ProThread = null;
			}
			
		}else{
			if(s_ProThread!=null)
			{
				s_ProThread.setEpro(-1);
			}
			
			s_ProThread = new ProRunnable();
			s_ProThread.setSpro(spro);
			s_ProThread.setEpro(epro);
			s_ProThread.setSec( sec );
			new Thread(s_ProThread).start();
		}
	}

	/**
	 * Forwarded only after a percentage change, as described at m_stepHasChange.
	 */
	public static void NotifyDownLoadSize(String sizeString) {
		if( m_stepHasChange ) {
			Message smsg = new Message();
			smsg.obj = sizeString;
			smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE;
			m_UpdateHandler.sendMessage( smsg );
			m_stepHasChange = false;
		}
	}

	/**
	 * Type 1 maps to code 9 and type 2 to code 14; other types are ignored.
	 */
	public static void NotifyDownLoadSizeTooLarge(String total,int type) {
		if (type == 1){
			Message smsg = new Message();
			smsg.obj = total;
			smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE;
			m_UpdateHandler.sendMessage( smsg );
		}else if(type ==2){
			Message smsg = new Message();
			smsg.obj = total;
			smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2;
			m_UpdateHandler.sendMessage( smsg );
		}
	}

	public static void NotifyDownloadEnd(){
		Message smsg = new Message();
		smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADEND;
		m_UpdateHandler.sendMessage( smsg );
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
	}

	/**
	 * This and the next two post to the update thread's handler, which is assigned only once
	 * UpdateThread.run has started.
	 */
	public static void NotifyDownloadSuc( String urlkey ) {
		Message smsg = new Message();
		smsg.obj = urlkey;
		smsg.what = ASYNC_DOWNLOAD_SUC;
		m_UpdateThread.m_UpdateEngineThreadHandler.sendMessage( smsg );
	}

	public static void NotifyDownloadSize(int notifysize, String urlkey){
		Message smsg = new Message();
		smsg.obj = urlkey;
		smsg.arg1 = notifysize;
		smsg.what = ASYNC_DOWNLOAD_NOTIFYSIZE;
		m_UpdateThread.m_UpdateEngineThreadHandler.sendMessage( smsg );
	}

	public static void NotifyDownloadFailed( String urlkey ) {
		Message smsg = new Message();
		smsg.obj = urlkey;
		smsg.what = ASYNC_DOWNLOAD_FAILED;
		m_UpdateThread.m_UpdateEngineThreadHandler.sendMessage( smsg );
	}

	/**
	 * The key is inserted at the bottom while the queued GL runnable takes the top. For example,
	 * successes A then B give a stack of B, A; the first runnable delivers A, then the second
	 * delivers B, each with the index from its own call.
	 */
	public static synchronized void NotifyUrlDownloadSuc(final String strUrl,final int myindex) {
		s_stackStrDownLoadSucURLKey.insertElementAt(strUrl, 0);
		AsynFileDownloader.DownLoadShutDown( );
		// GameJNILib.OnDownloadURLSuc runs on the GL view's thread through queueEvent, not on the
		// caller's thread.
		GameApp.mView.queueEvent( new Runnable() {
			public void run() {
				if (!s_stackStrDownLoadSucURLKey.empty()){
					GameJNILib.OnDownloadURLSuc(s_stackStrDownLoadSucURLKey.peek(), myindex);
					s_stackStrDownLoadSucURLKey.pop();
				}
			}
		});
	}

	public static synchronized void NotifyUrlDownloadFailed(final String strUrl,final int myindex) {
		// 新通知插入栈底，GL线程从栈顶取出最早的通知；插入与排队同步进行，所以取出的通知与本次的 myindex 对应
		s_stackStrDownLoadFailURLKey.insertElementAt(strUrl, 0);
		AsynFileDownloader.DownLoadShutDown( );
		GameApp.mView.queueEvent( new Runnable() {	
			public void run() {
				if (!s_stackStrDownLoadFailURLKey.empty()){
					GameJNILib.OnDownloadURLFailed(s_stackStrDownLoadFailURLKey.peek(), myindex);
					s_stackStrDownLoadFailURLKey.pop();
				}
			}
		});
	}


	/**
	 * A live video view is made visible again; otherwise the launch background music resumes.
	 */
	public void onResume() {
		if ( getUpdateEngineActivity().mVideoView != null ) {
			mVideoView.setVisibility(View.VISIBLE);
		}
		else {
			GameApp.getLaunchBGMp3( ).resumeBackgroundMusic();
		}
		PlayerAnalyzer.umeng_onResume( GameApp.getApp() );
	}
		
	/**
	 * Hides any video and pauses the background music while the activity is paused.
	 */
	public void onPause() {
		if ( mVideoView != null ) {
			mVideoView.setVisibility(View.INVISIBLE);
		}
		GameApp.getLaunchBGMp3( ).pauseBackgroundMusic();
		PlayerAnalyzer.umeng_onPause( GameApp.getApp() );
	}

	/**
	 * Also called by updateEngineRunEnd when the update finishes; it dismisses the current dialog
	 * and unregisters the progress receiver.
	 */
	public void onDestroy() {
		if ( m_AlertDialog != null ) {
			m_AlertDialog.dismiss( );
		}
		GameApp.getApp().unregisterReceiver( m_Receiver );
	}

	/**
	 * True when the "cgsetting" properties file under GameApp.getFileOutDir() has played=yes. A
	 * missing file or key counts as not played.
	 */
	private boolean hasPlayed() {
		boolean isPlayed = false;
		Properties prop = Utils.loadConfig( GameApp.getFileOutDir( ) + "/" + "cgsetting" );
		if ( prop != null ) {
			String has_playedString;
			has_playedString = ( String ) prop.get( "played" );
			if ( has_playedString != null && has_playedString.equals( "yes" ) )
				isPlayed = true;
		}
		return isPlayed;
	}

	/**
	 * Runs only once both the update and any video have ended, and may be reached from either
	 * side. The game library is copied before the new-APK check, so it is copied even when the
	 * hand-off is stopped.
	 */
	private void updateEngineRunEnd() {
		if(mVideoPlayEnd &&  mUpdateEnd) 
		{
			if (UPDATEENGINE_COPYGAMESO  ){
				copyGameSo();
			}
			
			if(m_HasNewVersion){
				return;
			}
			
			// Ending the update thread's loop lets that thread finish before GameApp takes over.
			if(m_UpdateThreadLooper != null)
			{
				m_UpdateThreadLooper.quit( );				
			}
			FlurryManager.LogEvent("EVENT_UPDATE_END");	
			onDestroy();	
			GameApp.getApp().onUpdateEngineEnded( );
		} 
    }
	
	/**
	 * Plays "logo.mp4" full screen only if the video has not played before. The played flag is
	 * saved before playback starts, so the video is shown at most once.
	 */
	private void playVideo( ) {
		FlurryManager.LogEvent("EVENT_PREPAREVIDEO");
		boolean played = hasPlayed();
		if ( !played ) {
			mVideoPlayEnd = false;
			FlurryManager.LogEvent("EVENT_PLAYVIDEO");
			try {
				Properties prop = new Properties();
				prop.put( "played" , "yes" );
				Utils.saveConfig( GameApp.getFileOutDir( ) + "/" + "cgsetting" , prop );
				// 800x600 is used only if the display size lookup throws.
				int width = 800;
				int height = 600;
				DisplayMetrics disMetrics = new DisplayMetrics();
				try {
					// Display.getRealMetrics is called through reflection when the virtual keys
					// are hidden, so the size includes the navigation-bar area.
					if ( GameApp.s_bNeedHideDevVirtualKey ) {
						Class< ? > c = Class.forName( "android.view.Display" );
						Method method = c.getMethod( "getRealMetrics" , DisplayMetrics.class );
						method.invoke( GameApp.getApp().getWindowManager().getDefaultDisplay( ) , disMetrics );
					}
					else {
						GameApp.getApp().getWindowManager().getDefaultDisplay( ).getMetrics( disMetrics );
					}
					width = disMetrics.widthPixels;
					height = disMetrics.heightPixels;

				}
				catch ( Exception e ) {
					e.printStackTrace( );
				}
				
				// On a playback error the video is marked ended and removed, and the update end
				// check runs, so an error never leaves the gate waiting.
				MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError( MediaPlayer arg0 , int arg1 , int arg2 ) {

						mVideoPlayEnd = true;
						try{
							mVideoView.stop( );
							mVideoContainer.removeView( mVideoView );
						} catch( Exception e ) {
							e.printStackTrace( );
						}
						
						mVideoView = null;
						updateEngineRunEnd( );
						Log.d( TAG , "CG Play Error" );

						return true;
					}
				};

				mVideoView = new Cocos2dxVideoView( GameApp.getApp(), 1 );
				mVideoView.setVideoFileName( "logo.mp4" );
				mVideoView.setVideoRect( 0 , 0 , width , height );
				mVideoView.setFullScreenEnabled( true , width , height );
				mVideoView.setCanPause( false );
				mVideoView.setCanSeekPlay( false );
				mVideoView.setOnErrorListener( errorListener );

				mVideoView.setOnCompletionListener( new ViewCallBack() );
				mVideoContainer.addView( mVideoView );
				// Background music is paused while the video plays; the end handlers resume it.
				GameApp.getLaunchBGMp3( ).pauseBackgroundMusic();
				mVideoView.start( );
				
			}
			catch ( Exception e ) {
				e.printStackTrace( );
				mVideoPlayEnd = true;
				updateEngineRunEnd( );
			}
			
		}else{
			// With no video to play, the end check runs at once.
			FlurryManager.LogEvent("EVENT_NOVIDEO");
			updateEngineRunEnd( );
		}
	}

	/**
	 * Marks the video ended and removes it if present, then shows a prompt that was deferred
	 * during playback.
	 */
	public void stopVideo( ) {
		mVideoPlayEnd = true;
		if(mVideoView != null)
		{
			mVideoView.stop( );
			mVideoContainer.removeView( mVideoView );
			mVideoView = null;
			mVideoSkip.setVisibility( View.GONE );
			GameApp.getLaunchBGMp3( ).resumeBackgroundMusic();
		}
		
		if(m_AlertDialog != null && mShowAlertAfterVideo){
			m_AlertDialog.show();
		}
	}

	/**
	 * Reached from the skip button or after completion. The end check runs before a deferred "too
	 * large" prompt is shown.
	 */
	public void onVideoPlayEnd( ) {
		FlurryManager.LogEvent("EVENT_ENDPLAYVIDEO");
		mVideoPlayEnd = true;
		mVideoContainer.removeView( mVideoView );
		mVideoView = null;
		mVideoSkip.setVisibility( View.GONE );
		GameApp.getLaunchBGMp3( ).resumeBackgroundMusic();
		updateEngineRunEnd( );

		if(m_AlertDialog != null && mShowAlertAfterVideo){
			m_AlertDialog.show();
		}
	}

	/**
	 * IsDirectoryExisting, CreateDir and RemoveDir are thin helpers over File, used for example by
	 * unzipAndCopyAssetsTo.
	 */
	public static boolean IsDirectoryExisting(String directory) {
		File dir = new File(directory);
		return dir.exists();
	}
	
	public static void CreateDir(String directory) {
		
		File dir = new File(directory);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
	}
	
	public static void RemoveDir(String directory) {
		
		File dir = new File(directory);
		if(dir.exists())
		{
			DeleteRecuresive(dir);
		}
	}
	
	/**
	 * Depth-first delete: each file, and each folder after its children, is renamed to its path
	 * with the current millisecond count appended and then deleted. For example, "/a/b.txt" at
	 * millisecond 123 becomes "/a/b.txt123". If a rename fails, delete targets the new name and
	 * the original stays.
	 */
	private static void DeleteRecuresive(File file) {
		if(file.isDirectory())
		{
			String [] child = file.list();
			int nLen = child.length;
			for(int i = 0; i < nLen; i++)
			{
				File temp = new File(file, child[i]);
				if(temp.isDirectory())
				{
					DeleteRecuresive(temp);
				}
				else
				{
					File to = new File(temp.getAbsolutePath() + System.currentTimeMillis());
					temp.renameTo(to);
					to.delete();
				}
			}
			
			File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(to);
			to.delete();
		}
		else
		{
			File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(to);
			to.delete();
		}
	}
	
	/**
	 * True only when the file's MD5, as 32 lowercase hex digits, equals the first line of the hash
	 * file exactly. Comparison is case-sensitive and untrimmed; a missing file or any read error
	 * gives false.
	 */
	public static boolean CheckMD5(String filePath, String MD5filePath) {

		boolean isEqual = false;
		File update = new File(filePath);
		if (!update.exists() || !update.isFile()) {
			return isEqual;
		}

		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(update);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return isEqual;
		}
		// The digest is read as a positive number and padded to 32 digits, so a digest starting
		// with byte 0x0a prints as "0a…".
		BigInteger bigInt = new BigInteger(1, digest.digest());
		String fileHash = String.format("%032x", bigInt); // keeps leading zeros
		String expectedHash = "";

		File hashFile = new File(MD5filePath);
		if (!hashFile.exists() || !hashFile.isFile()) {
			return isEqual;
		}

		try {
			FileInputStream fis = new FileInputStream(hashFile);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			expectedHash = br.readLine();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			return isEqual;
		}
		NativeCrashManager.SDXLLog("hash = " + fileHash+" ,hash2 = "+expectedHash);
		if(!fileHash.equals("") && expectedHash != null && !expectedHash.equals("") && fileHash.equals(expectedHash)) {
			NativeCrashManager.SDXLLog("hash equal");
			isEqual =  true;
		}
		else {
			NativeCrashManager.SDXLLog("hash not equal");
			NativeCrashManager.SDXLLog(String.valueOf(fileHash.equals(expectedHash)));
		}
		return isEqual;
	  }
	
	/**
	 * Returns the MD5 as 32 lowercase hex digits, "" for a missing path or a non-file, and null if
	 * hashing throws. The whole file is memory-mapped rather than read through a buffer.
	 */
	public static String GetFileMD5( String path ) {
		FileInputStream in = null;
		String value = null;

		File file = new File( path );
		if ( file.exists() && file.isFile() ) {
			try {
				try {
					in = new FileInputStream( file );
					MappedByteBuffer byteBuffer = in.getChannel().map( FileChannel.MapMode.READ_ONLY , 0 , file.length() );
					MessageDigest md5 = MessageDigest.getInstance( "MD5" );
					md5.update( byteBuffer );
					BigInteger bi = new BigInteger( 1 , md5.digest( ) );
					value = String.format( "%032x" , bi ); // keeps leading zeros
				}
				catch ( Exception e ) {
					e.printStackTrace( );
				}
			}
			finally {
				if ( in != null ) {
					try {
						in.close( );
					}
					catch ( IOException e ) {
						e.printStackTrace( );
					}
				}
			}
		}
		else {
			value = "";
		}
		
		return value;
	  }
	
	public static boolean needToSelectUpdateUrl() {
		// A non-zero update_need_select resource means the user must pick an update source, unless
		// the "updatetype" properties file already has haveselected=yes.
		int needtoselect = Integer.parseInt(GameApp.getApp().getString(R.string.update_need_select)); // 是否需要选择资源下载地址，非0 需要 0不需要 
		if (needtoselect != 0) {
			Properties prop = Utils.loadConfig( getAssetsOutDir( ) + "/artres"+ "/" + "updatetype" );
			if ( prop != null ) {
				String has_selectString;
				has_selectString = ( String ) prop.get( "haveselected" );
				if ( has_selectString == null || !has_selectString.equals( "yes" ) )
					return true;
			} else {
				return true;
			}
		}
		return false;
	}
	
	public static String getResourceUpdateUrl() {
		return GameApp.getApp().getString( R.string.update_default_select_url );      //资源更新默认参考地址 
	}
	
	/**
	 * Writes haveselected=yes into artres/updatetype, after which needToSelectUpdateUrl returns
	 * false.
	 */
	public static void saveHaveSelectUpdateUrl() {
		Properties prop = new Properties();
		if ( prop != null ) {
			prop.put( "haveselected" , "yes" );
			Utils.saveConfig( getAssetsOutDir() + "/artres" + "/" + "updatetype" , prop );
		}
	}
	
	/**
	 * Reads the resource version from the on-disk folder for needToCopyNewRes.
	 */
	private static native int getDocResVersion( String path );
	private static native int nativemountArtresTest( String sPath );
	
}
