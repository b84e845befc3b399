/*
 * Drives the game's launch as the first Activity in the process and is the base class for
 * platform-specific subclasses. onCreate records first-play state in small property files, starts
 * the launch music, and starts a worker thread that posts two splash messages to mHandler.
 * startGame hands the screen to the update engine. When it finishes, onUpdateEngineEnded stops the
 * music and initializeGame builds the GL view, launch image and corner loading animation, then
 * loads the native library. Lifecycle callbacks go either to the update engine or to native code
 * on the GL thread. Static fields keep the live instance reachable from static entry points.
 */
package com.dorrolin.fantasy.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrolin.bomb.LedoCrashSdk;
import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;

/**
 * Subclasses supply the abstract hooks for SDK setup, the resource class, extend data, purchase
 * and share. The class also acts as the IcefireHelper listener and turns that helper's dialog
 * requests into handler messages.
 */
@SuppressLint("NewApi")
public abstract class GameApp extends Activity implements IcefireHelper.IcefireHelperListener {
	private static final String TAG = "GameApp:";
	/**
	 * Set in onCreate, and only for the first instance launched in the process; getApp and the
	 * static helpers read it.
	 */
	private static GameApp m_gameApp = null;
	/**
	 * Request codes passed to requestPermissions by addPermission and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS = 1;
	public static final int REQUEST_CODE_ASK_MOUNT_PERMISSIONS = 2;
	/**
	 * Static so static helpers and the battery receiver can reach them; mHandler is created in
	 * onCreate, mView lazily in initializeGame.
	 */
	public static GameView mView;
	public static IcefireHandler mHandler;
	/**
	 * Recomputed in the first instance's onCreate from the platform_suffix resource; when true,
	 * onCreate and onResume force fullscreen immersive-sticky flags on KitKat and later.
	 */
	public static boolean s_bNeedHideDevVirtualKey = true;
	/**
	 * Read in this class only by the battery receiver, which forwards level changes to native code
	 * when this flag, the copied-library flag and a non-null mView all hold.
	 */
	public static boolean s_GameJniInited = false;

	// music & sound
	private static IcefireMusic m_launchBGMp3; // launch bgmusic

	/**
	 * An empty string means not yet resolved; getFileOutDir fills it once and returns the cached
	 * path afterwards.
	 */
	private static String s_strFileOutDir = "";// cached output dir

	// these code for LedoCrashSDk
	private String m_channelID;
	/**
	 * Static, so the guarded block in onCreate runs at most once per process, however many
	 * Activity instances are created.
	 */
	private static boolean s_bHasInitLedoCrashSDK = false;
	private static boolean s_bHasInitPlayerAnalyzerSDK = false;
	// for checking first entry after current app install.
	private static boolean s_hasCheckFirstPlayCurInstall = false;
	private static boolean s_bIsFirstPlayCurInstall = false;
	/**
	 * Integer copy of s_bIsFirstPlayCurInstall (1 or 0) returned by IsFirstPlayGame.
	 */
	public static int s_iFirstPlayCurInstall = 0;

	/**
	 * Margins in dp for the bottom-right loading animation; touchBegin reuses them to rebuild the
	 * same hit rectangle, so layout and hit test change together.
	 */
	private static final int RUNVIEW_MARGIN_BOTTOM = 10;
	private static final int RUNVIEW_MARGIN_RIGHT = 60;

	/**
	 * Mode values handed to LedowebviewActivity: loadUrlWebview sets LOADTYPE_LOAD and getHttpUrl
	 * sets LOADTYPE_GET.
	 */
	private static final String LOADTYPE_LOAD = "load";
	private static final String LOADTYPE_GET = "get";

	/**
	 * True for any instance created after the first in the process; onCreate, onResume, onPause
	 * and onDestroy then skip their work, so only the first instance drives the game.
	 */
	protected boolean needFinish = false;

	/**
	 * Process-wide and never reset here, so any later onCreate in the same process treats its
	 * instance as a duplicate.
	 */
	static protected boolean sHasLaunched = false;

	private static ImageView m_launchView = null; // the launch image view
	private static ImageView m_loadingRunView = null;// the loading animation in right bottom
	/**
	 * Tracks the loading view's current AnimationDrawable; it is re-read after every
	 * setBackgroundResource, because that call installs a new drawable.
	 */
	private static AnimationDrawable m_bearRunanim = null;

	/**
	 * Stays true when the soundsetting file or its music key is absent.
	 */
	boolean bMusicEnable = true;

	/**
	 * Looks the name up in whatever class the subclass returns from getUpdateResourceClass.
	 */
	public int getUpdateResourceId(String resourceName) {
		return Utils.getResourceId(getUpdateResourceClass(), resourceName);
	}

	public static GameApp getApp() {
		return m_gameApp;
	}

	public String getChannelId() {
		return m_channelID;
	}

	public static IcefireMusic getLaunchBGMp3() {
		return m_launchBGMp3;
	}

	public static String getFileOutDir() {
		// The external files dir is preferred; the internal files dir is used when
		// getExternalFilesDir returns null.
		if (s_strFileOutDir == null || s_strFileOutDir.equals("")) {
			if (getApp() != null && getApp().getExternalFilesDir(null) != null)
				s_strFileOutDir = getApp().getExternalFilesDir(null).getAbsolutePath();
			else
				s_strFileOutDir = getApp().getFilesDir().getAbsolutePath();
		}
		return s_strFileOutDir;
	}

	public static void LogForLedoCrashSDK(String strlog) {
		// Null or empty messages are dropped before they reach the crash SDK log.
		if (strlog != null && strlog.equals("") == false)
			LedoCrashSdk.log(strlog);
	}

	/**
	 * stated if this is user's first entry after this version installed.
	 *
	 */
	private void checkFirstPlayGameCurInstall() {
		// A static guard limits this to one file read per process. A missing file, a missing key
		// or any value other than yes counts as a first play, and the file is then rewritten with
		// played=yes. Example: fresh install, no file, so the result is true and the file is
		// written; the next process reads yes and gets false.
		if (s_hasCheckFirstPlayCurInstall == false) {
			boolean bFirstPlayCurIns = true;
			try {
				Properties prop = com.dorrolin.fantasy.update.Utils.loadConfig(getFileOutDir() + "/firstplaycurinstall");
				if (prop != null) {
					String has_playedString = (String) prop.get("played");
					if (has_playedString != null) {
						if (has_playedString.equals("yes")) {
							bFirstPlayCurIns = false;
						} else {
							bFirstPlayCurIns = true;
						}
					}
				}

				if (bFirstPlayCurIns == true) {
					Properties newProp = new Properties();
					newProp.put("played", "yes");
					com.dorrolin.fantasy.update.Utils.saveConfig(getFileOutDir() + "/firstplaycurinstall", newProp);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Publishes the result to PlayerAnalyzer, then caches it in both the boolean and int
			// forms.
			PlayerAnalyzer.setFristPlayGameCurInstall(bFirstPlayCurIns);
			s_bIsFirstPlayCurInstall = bFirstPlayCurIns;
			if (s_bIsFirstPlayCurInstall == true) {
				s_iFirstPlayCurInstall = 1;// true
			} else {
				s_iFirstPlayCurInstall = 0;// false
			}
			s_hasCheckFirstPlayCurInstall = true;
		}
	}

	public static boolean IsFirstPlayCurInstall() {
		return s_bIsFirstPlayCurInstall;
	}
	public static int IsFirstPlayGame() {
		return s_iFirstPlayCurInstall;
	}

	/**
	 * stated the current channnel has enter the first game scene.
	 */
	private void checkHasEnterGameSceneCurInstall() {
		// Unlike the first-play check, this only reads its marker and has no static guard. An
		// absent file, an absent key or any value but yes gives false, and nothing is written back
		// here.
		boolean bHasEnterCurIns = false;
		try {
			Properties prop = com.dorrolin.fantasy.update.Utils.loadConfig(getFileOutDir() + "/enterscenecurinstall");
			if (prop != null) {
				String has_enterString = (String) prop.get("hasenter");
				if (has_enterString != null) {
					if (has_enterString.equals("yes")) {
						bHasEnterCurIns = true;
					} else {
						bHasEnterCurIns = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PlayerAnalyzer.setHasEnterGameSceneCurInstall(bHasEnterCurIns);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate called");

		// test if has launched; and give up.
		if (sHasLaunched == false) {
			// The first instance in the process claims the launch; a later one calls finish, but
			// super.onCreate below still runs for it, as Android requires.
			sHasLaunched = true;
			needFinish = false;
		} else {
			needFinish = true;
			finish();
		}
		super.onCreate(savedInstanceState);
		if (needFinish == false) {
			// init info
			m_gameApp = this;
			// Published before the first-play checks because getFileOutDir resolves its path
			// through getApp.
			SystemUIUtil.setActivity(m_gameApp);// for sys util

			// Interim value until the channel_id resource is read further down.
			m_channelID = "0";

			// for checking first entry after current app install.
			checkFirstPlayGameCurInstall();
			// for checking whether has enter the first game scene of current
			// channnel.
			checkHasEnterGameSceneCurInstall();

			// check if need hide navigation bar(virtual key show on android) if find navigation bar on some device(4.4 or higher).
			if (getApp().getString(R.string.platform_suffix).equals("youk"))
				s_bNeedHideDevVirtualKey = false;
			else
				s_bNeedHideDevVirtualKey = true;

			// init LedoCrashSDk for upload crash info
			if (s_bHasInitLedoCrashSDK == false) {
				s_bHasInitLedoCrashSDK = true;
			}

			// init local notification manager
			LocalNotificationManager.init(this);

			// init ledo playerAnalyzer and umengplayerAnalyze sdk.
			if (s_bHasInitPlayerAnalyzerSDK == false) {
				s_bHasInitPlayerAnalyzerSDK = true;
				// An empty or "none" platform suffix disables the analyzer; the enable flag is set
				// before both init calls.
				String strPlatformSuffix = getApp().getString(R.string.platform_suffix);
				if (strPlatformSuffix.equals("") || strPlatformSuffix.equals("none"))
					PlayerAnalyzer.setAnalyzerEnable(false);
				else
					PlayerAnalyzer.setAnalyzerEnable(true);

				PlayerAnalyzer.ledo_initSDK();
				PlayerAnalyzer.umeng_initSDK();
			}

			// Launch-milestone events; matching pairs are recorded at the splash, update start,
			// update end and Java game-init stages.
			PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_click_gameicon");
			PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_click_gameicon");
			PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_click_gameicon");
			PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_click_gameicon");
			FlurryManager.checkFirstInstall();

			CrashHandler.getInstance().init();

			// get the music switch information
			// music & sound init for launch
			m_launchBGMp3 = new IcefireMusic(this);

			// The soundsetting file sits under the update engine's asset output dir. music=0
			// enables music and any other present value disables it; e.g. music=1 sets
			// bMusicEnable to false.
			String strPathSoundsetting = getAssetsOutDir() + "/soundsetting";
			Properties prop = com.dorrolin.fantasy.update.Utils.loadConfig(strPathSoundsetting);
			if (prop != null) {
				String open_musicString = (String) prop.get("music");
				if (open_musicString != null) {
					bMusicEnable = (open_musicString.equals("0")) ? true : false;//0 means !disable; 1 means disable.
				}
			}

			if (bMusicEnable == true) {
				m_launchBGMp3.playBackgroundMusic("select.mp3", true);
			} else {
				m_launchBGMp3.stopBackgroundMusic();
			}

			// Created before initializeApplication starts its thread, because that thread posts to
			// mHandler.
			mHandler = new IcefireHandler(this);
			JniProxy.currentActivity = this;
			// The no-title feature requested next must precede setContentView, which here happens
			// only later, in initializeGame.
			m_channelID = this.getString(R.string.channel_id);
			// no title bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// call initializeSDK before initialize application
			if (delayInitSDk == false)
				getApp().initializeSDK();

			// initializeSDK runs above only when a subclass has cleared delayInitSDk (true by
			// default); otherwise onCreate does not call it.
			initializeApplication();
			// Registers the battery receiver once; the filter field doubles as the
			// already-registered guard.
			monitorBatteryState();

			//keep screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// On KitKat and later, the listener reapplies fullscreen, hidden navigation and
			// immersive-sticky on each visibility change, so bars revealed by a swipe are hidden
			// again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (s_bNeedHideDevVirtualKey) {
					getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
							(new View.OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(int visibility) {
									getWindow().getDecorView().setSystemUiVisibility(
											View.SYSTEM_UI_FLAG_FULLSCREEN
													| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

								}
							});
				}
			}
		}
	}

	private BroadcastReceiver batteryRcvr;
	private IntentFilter batteryLevelFilter;

	private void monitorBatteryState() {
		if (batteryLevelFilter == null)
		{
			batteryRcvr = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();

					if (action.equals(Intent.ACTION_BATTERY_CHANGED))
					{
						// The level becomes a percentage, plus 1000 while on AC or USB. Example:
						// level 45 of scale 100 gives 45, or 1045 when plugged in. Wireless or
						// unknown plug states count as not charging, and negative or missing
						// extras leave the stored value unchanged.
						int rawlevel = intent.getIntExtra("level", -1);
						int scale = intent.getIntExtra("scale", -1);
						int plugged = intent.getIntExtra("plugged", -1);
						boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC
								|| plugged == BatteryManager.BATTERY_PLUGGED_USB;
						int level = -1;
						if (rawlevel >= 0 && scale > 0) {
							level = (rawlevel * 100) / scale;
							level = isCharging ? level + 1000 : level; // adding 1000 marks the charging status
							AndroidSystemInfo.setBatteryAvaliable(level);
						}
					}

					// called jni
					if (UpdateEngineActivity.mHasCopiedSo == true && GameApp.mView != null && s_GameJniInited == true ) {
						// Runs for every broadcast, even when nothing was stored. The stored value
						// is queued on the GL thread, and only after the native library is copied
						// and initialized and the view exists.
						mView.queueEvent(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "call jnilib onResume at thread " + Thread.currentThread().getId());
								GameJNILib.onBatteryPowerChange(AndroidSystemInfo.getBatteryAvaliable());
							}
						});
					}
				}
			};

			batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryRcvr, batteryLevelFilter);
		}
	}

	/**
	 * Subclass hook for platform SDK setup; onCreate calls it only when delayInitSDk is false.
	 */
	protected abstract void initializeSDK();

	protected abstract Class<?> getUpdateResourceClass();

	protected abstract void CheckAndShowNetworkDialog();

	/**
	 * The three readiness flags are set from outside through the setters below;
	 * isMeetStartGameCondition reports true only when all three are set.
	 */
	private boolean m_isCheckNetworkOK = false;
	private boolean m_isSplashEnd = false;
	private boolean m_isInitSDKSucceed = false;
	protected boolean delayInitSDk = true;
	/**
	 * True from startGame until onUpdateEngineEnded; while it is set, onResume, onPause and
	 * onDestroy go to the update engine instead of the launch music and native code.
	 */
	private boolean m_isUpdateEngineStart = false;
	/**
	 * Tracks whether the corner loading animation is showing; touchBegin, clickRunView and
	 * CheckAnimDone act only while it is true.
	 */
	private boolean m_LoadingViewVisible = true;
	public void initializeApplication() {
		// The splash timing runs on a worker thread so onCreate is not blocked; its two results
		// arrive as messages through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Both resource strings must parse as integers; a NumberFormatException is not
					// among the caught exceptions.
					int splashTime1 = Integer.parseInt(getApp().getString(R.string.ledo_fantasy_splash_time1));
					int splashTime2 = Integer.parseInt(getApp().getString(R.string.ledo_fantasy_splash_time2));

					// startup logo
					PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startlogo");
					PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startlogo");
					PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startlogo");
					PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startlogo");

					// Both splash times are resource strings parsed as millisecond counts. The first
					// message goes out after the first delay and the second after both, so the total wait
					// is splashTime1 + splashTime2.
					Thread.sleep(splashTime1);
					Message firstMsg = new Message();
					firstMsg.what = IcefireHandler.HANDLER_SPLASH_SECOND;
					mHandler.sendMessage(firstMsg);

					Thread.sleep(splashTime2);
					Message secondMsg = new Message();
					secondMsg.what = IcefireHandler.HANDLER_SPLASH_END;
					mHandler.sendMessage(secondMsg);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public boolean isCheckNetworkOK() {
		// checknetwork OK or not?
		return m_isCheckNetworkOK;
	}

	public boolean isSplashEnd() {
		return m_isSplashEnd;
	}

	public boolean isInitSDKSuccess() {
		return m_isInitSDKSucceed;
	}

	public void setCheckNetworkOKFlag(boolean bFlag) {
		m_isCheckNetworkOK = bFlag;
	}

	public void setSplashEndFlag(boolean bFlag) {
		m_isSplashEnd = bFlag;
	}

	public void setInitSDKSucceedFlag(boolean bFlag) {
		m_isInitSDKSucceed = bFlag;
	}

	public boolean isMeetStartGameCondition() {
		return (m_isCheckNetworkOK && m_isSplashEnd && m_isInitSDKSucceed);
	}

	public void startGame() {
		Log.d(TAG, "gameapp start updateengine plz");

		PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startupdate");
		PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startupdate");
		PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startupdate");
		PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startupdate");

		// Clears the Activity window background before the update engine view is shown;
		// m_isUpdateEngineStart then reroutes lifecycle callbacks.
		getApp().getWindow().setBackgroundDrawable(null);
		UpdateEngineActivity.CreateUpdateEngineActivity().showUpdateEngineView();
		m_isUpdateEngineStart = true;
	}

	public void onUpdateEngineEnded() {
		// Ends the launch music player before the game views are built.
		Log.d("gameapp", "initialize game!");
		m_isUpdateEngineStart = false;

		PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_endupdate");
		PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_endupdate");
		PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_endupdate");
		PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_endupdate");

		// back ground music stop
		GameApp.getLaunchBGMp3().stopBackgroundMusic();
		GameApp.getLaunchBGMp3().end();

		initializeGame();
	}

	private void initializeGame() {
		PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startgameinit_java");
		PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startgameinit_java");
		PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startgameinit_java");
		PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startgameinit_java");

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi) ;

		RelativeLayout mainLayout = new RelativeLayout(this);
		// Replaces the content view with a fresh layout. Children are added back to front, so the
		// launch image covers the GL view and the loading animation sits above both.
		setContentView(mainLayout);

		// Each view is created only when its static field is null, so a repeated call reuses the
		// existing objects.
		if (mView == null)
 		{
			mView = new GameView(getApplication());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mainLayout.addView(mView, layoutParams);
		}

		if (m_launchView == null) {
			m_launchView = new ImageView(this);
			m_launchView.setImageResource(R.drawable.ledo_fantasy_gamelaunch);
			m_launchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mainLayout.addView(m_launchView, layoutParams);
		}

		if (m_loadingRunView == null) {
			m_loadingRunView = new ImageView(this);
			m_loadingRunView.setBackgroundResource(R.anim.loading);
			m_loadingRunView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// A 120 dp square; e.g. at density 2.0 it is 240 px, with 120 px right and 20 px
			// bottom margins.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpi2px(120), dpi2px(120));

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(0, 0, dpi2px(RUNVIEW_MARGIN_RIGHT), dpi2px(RUNVIEW_MARGIN_BOTTOM));
			mainLayout.addView(m_loadingRunView, layoutParams);

			// The R.anim.loading background is an animation list, which is why the cast to
			// AnimationDrawable and the start work.
			m_bearRunanim = (AnimationDrawable) m_loadingRunView.getBackground();
			m_bearRunanim.start();

		}

		if (!mView.hasLordRenderer()) {
			mView.setLordRenderer(new LordRender(getApplication()));
		}

		// The text input is attached to mView once; later calls keep the existing one.
		if (!mView.hasIcefireEditText()) {
			ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			IcefireEditText edittext = new IcefireEditText(this);
			edittext.setLayoutParams(edittext_layout_params);
			mainLayout.addView(edittext, 0); // beneath the game view
			mView.setIcefireEditText(edittext);
		}

		// This Activity is passed as both context and listener, so the helper's requests land in
		// showDialog, showEditTextDialog and runOnGLThread below.
		IcefireHelper.init(this, this);

		// The native library is loaded last, after the renderer and input views exist.
		GameJNILib.loadLib();

		PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_endgameinit_java");
		PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_endgameinit_java");
		PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_endgameinit_java");
		PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_endgameinit_java");
	}

	//in order to compatible with different resolutions
	private int dpi2px(int dp) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The cast truncates toward zero; e.g. 10 dp at density 0.75 gives 7 px.
		return (int) (dp * metric.density);
	}

	public void onGameLaunched() {
		// Sends the hide request as a message instead of changing the views on the calling thread.
		Message msg = new Message();
		msg.what = IcefireHandler.HANDLER_HIDE_LAUNCH_VIEW;
		mHandler.sendMessage(msg);
	}

	public void hideLaunchView() {
		// Needs initializeGame to have run, since the launch views and animation are null before
		// it. Clearing the background detaches the drawable, and m_bearRunanim still points at it,
		// so it is hidden separately.
		m_launchView.setVisibility(View.INVISIBLE);
		m_loadingRunView.setBackgroundResource(0);
		m_LoadingViewVisible = false;
		m_bearRunanim.setVisible(false, true);
	}

	/**
	 * Visibility changes go through mHandler as a message rather than touching the view here.
	 */
	public void setRunImageVisible(boolean visible) {
		// Nothing is sent while the loading view has not been created.
		if (null != m_loadingRunView) {
			Message msg = new Message();
			if(visible)
			{
				msg.what = IcefireHandler.HANDLER_SHOW_RUN_VIEW;
			}
			else
			{
				msg.what = IcefireHandler.HANDLER_HIDE_RUN_VIEW;
			}
			mHandler.sendMessage(msg);
		}
	}

	public void hideRunView() {
		// The flag is cleared first so touchBegin stops hit-testing the hidden animation.
		m_LoadingViewVisible = false;
		m_bearRunanim.setVisible(false,true);
		m_loadingRunView.setBackgroundResource(0);
	}

	public void showRunView() {
		// Setting the resource installs a new drawable, so the field is re-read before starting
		// it.
		m_LoadingViewVisible = true;
		m_loadingRunView.setBackgroundResource(R.anim.loading);
		m_bearRunanim = (AnimationDrawable) m_loadingRunView.getBackground();
		m_bearRunanim.start();
	}

	public void touchBegin(int x,int y) {
		if (null != m_loadingRunView) {
			if(m_LoadingViewVisible)
			{
				// x and y are screen pixels tested against the animation's rectangle, with open
				// edges. Example: a 1280x720 display at density 2.0 and a 240 px view gives x in
				// (920, 1160) and y in (460, 700).
				ViewGroup.LayoutParams layout = m_loadingRunView.getLayoutParams();
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int screenwidth = metric.widthPixels;
				int screenheight = metric.heightPixels;
				if(x > screenwidth-dpi2px(RUNVIEW_MARGIN_RIGHT)-layout.width && x < screenwidth-dpi2px(RUNVIEW_MARGIN_RIGHT) && y > screenheight-dpi2px(RUNVIEW_MARGIN_BOTTOM) - layout.height && y < screenheight - dpi2px(RUNVIEW_MARGIN_BOTTOM))
				{
					Message msg = new Message();
					msg.what = IcefireHandler.HANDLER_CLICK_RUN_VIEW;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	public void clickRunView() {
		if(m_LoadingViewVisible)
		{
			// Re-reads the attached drawable so stop acts on the animation actually running.
			m_bearRunanim = (AnimationDrawable) m_loadingRunView.getBackground();
			m_bearRunanim.stop();
			m_loadingRunView.setBackgroundResource(R.anim.loadingtouch);
			m_bearRunanim = (AnimationDrawable) m_loadingRunView.getBackground();
			m_bearRunanim.start();
			// The touch animation replaces the loading one. CheckAnimDone then sends HANDLER_SHOW_RUN_VIEW
			// when it reaches its last frame, the same code that setRunImageVisible(true) sends.
			CheckAnimDone();
		}
	}

	// polls until the touch animation reaches its last frame
	private void CheckAnimDone()
	{
		if(m_LoadingViewVisible)
		{
			// Captures the drawable attached now and polls every 50 ms through a Handler on the
			// calling thread's looper. Once the current frame is the last one, the loading
			// animation is requested back through mHandler. Otherwise the poll repeats through
			// this method, which stops once the loading view is hidden.
			final AnimationDrawable anim = (AnimationDrawable) m_loadingRunView.getBackground();
			int CheckInterval = 50;

			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(anim.getCurrent() == anim.getFrame(anim.getNumberOfFrames()-1))
					{
						Message msg = new Message();
						msg.what = IcefireHandler.HANDLER_SHOW_RUN_VIEW;
						mHandler.sendMessage(msg);
					}
					else
					{
						CheckAnimDone();
					}
				}
			}, CheckInterval);
		}
	}

	protected void parentPause() {
		// Calls Activity.onPause directly, bypassing this class's onPause override.
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (needFinish == false) {
			Log.e(TAG, "onStart called");
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop called");
		super.onStop();
		if (needFinish == true) {
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (needFinish == true) {
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (needFinish == false) {

			// While the update engine runs, it gets the resume. Otherwise the launch music resumes
			// only if enabled, and native onResume is queued on the GL thread once the library has
			// been copied.
			if (m_isUpdateEngineStart == true) {
				UpdateEngineActivity.getUpdateEngineActivity().onResume();
			} else {
				Log.i(TAG, "onResume called");
				// audio resume
				if (bMusicEnable)
					m_launchBGMp3.resumeBackgroundMusic();
				if (UpdateEngineActivity.mHasCopiedSo == true) {
					mView.queueEvent(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "call jnilib onResume at thread " + Thread.currentThread().getId());
							GameJNILib.onResume();
						}
					});
				}
			}
			// Reapplied on every resume with the same flags the onCreate listener uses.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && s_bNeedHideDevVirtualKey) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (needFinish == false) {
			Log.i(TAG, "onPause called");

			// Mirrors onResume, except that music pauses without checking bMusicEnable.
			if (m_isUpdateEngineStart == true) {
				UpdateEngineActivity.getUpdateEngineActivity().onPause();
			} else {
				// audio pause
				m_launchBGMp3.pauseBackgroundMusic();
				if (UpdateEngineActivity.mHasCopiedSo == true) {
					mView.queueEvent(new Runnable() {
						@Override
						public void run() {
							GameJNILib.onPause();
						}
					});
				}
			}
			Log.w("onPause", "");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the first instance releases shared state; a duplicate that finishes at launch
		// leaves the first instance's receiver and SDKs alone.
		if (needFinish == false) {
			Log.i(TAG, "onDestroy called");

			if (m_isUpdateEngineStart == true) {
				UpdateEngineActivity.getUpdateEngineActivity().onDestroy();
			}
            JniProxy.release();
			FlurryManager.EndSession(this);

			// batteryRcvr is null if monitorBatteryState never ran for this instance.
			if (batteryRcvr != null)
				unregisterReceiver(batteryRcvr);

			PlayerAnalyzer.ledo_releaseSDK();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "OnSaveInstanceState called");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "OnRestoreInstanceState called");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a platform exit flow, back shows it and still falls through to super. Without one,
		// back is consumed only while mView is null, before initializeGame; otherwise the default
		// handling applies, which calls onBackPressed on key release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent) {
				JniProxy.showExitScreenAfterOnKeyDownBackPressEvent(event);
			} else if (mView == null) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ShowOriginalExitWnd() {
		// Non-cancelable confirmation. Yes saves analyzer stats, releases the proxy, finishes and
		// exits the process; no only dismisses.
		AlertDialog.Builder exitGame = new AlertDialog.Builder(GameApp.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		exitGame.setMessage(GameApp.this.getString(R.string.exittip));
		exitGame.setPositiveButton(getString(R.string.exityes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PlayerAnalyzer.umeng_saveStas();
				JniProxy.release();
				GameApp.getApp().finish();
				System.exit(0);
			}
		});
		exitGame.setNegativeButton(getString(R.string.exitno), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		exitGame.setCancelable(false);
		exitGame.create().show();
	}

	@Override
	public void onBackPressed() {
		// When onKeyDown already showed the platform exit, nothing happens here. Otherwise the
		// platform exit screen or the built-in dialog appears, and super is never called, so back
		// alone does not finish the Activity.
		if (JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent == false) {
			if (JniProxy.usePlatformExit) {
				JniProxy.showExitScreen();

			} else {
				ShowOriginalExitWnd();
			}
		}
	}

	// for platform sdk
	public static void transferExtendDataToSDKJsonStr(String strJson) {
		// These static bridges forward JSON to the subclass hook on the live instance. With no
		// instance nothing is forwarded, and the int-returning ones give 0.
		if (getApp() != null) {
			getApp().submitExtendDataToSDKJsonStr(strJson);
		}
	}

	protected abstract void submitExtendDataToSDKJsonStr(String strJson);

	public static int purchaseWithJson(String strJson) {
		int code = 0;
		if (getApp() != null) {
			code = getApp().purchaseWithJsonStrParam(strJson);
		}
		return code;
	}

	protected abstract int purchaseWithJsonStrParam(String strJson);

	public static int socialShareWithJson(String strJson) {
		int result = 0;
		if(getApp() != null) {
			result = getApp().socialShareWithJsonParam(strJson);
		}
		return result;
	}

	protected abstract int socialShareWithJsonParam(String strJson);

	@Override
	public void showEditTextDialog(final String pTitle, final String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
		// IcefireHelper callback; the parameters travel to mHandler in an EditBoxMessage, and the
		// dialog is not built in this call.
		Message msg = new Message();
		msg.what = IcefireHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new IcefireHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
		mHandler.sendMessage(msg);
	}

	@Override
	public void runOnGLThread(Runnable pRunnable) {
		// Queues the runnable on mView's render thread, so mView must already exist.
		mView.queueEvent(pRunnable);
	}

	@Override
	public void showDialog(final String pTitle, final String pMessage) {
		Message msg = new Message();
		// Same pattern as the edit box: title and message travel to the handler in a
		// DialogMessage.
		msg.what = IcefireHandler.HANDLER_SHOW_DIALOG;
		msg.obj = new IcefireHandler.DialogMessage(pTitle, pMessage);
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public int getCurFreeMemSize() {
		// Available system memory in whole MB, floored at 1 on success; e.g. 1,610,612,736 bytes
		// gives 1536. Returns 0 if the query throws.
		int nResult = 0;

		try {
			ActivityManager actMgr = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			actMgr.getMemoryInfo(mi);
			nResult = (int)(mi.availMem/(1024*1024));
			if(nResult < 1)
				nResult = 1;
			Log.i("getCurFreeMemSize", nResult + "MByte");
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return nResult;
	}
	public String getCurNetWorkType() {
		// Returns WIFI, EDGE, OTHERS, "no connection", or "invalidResult" on an exception, and an
		// empty string when the connectivity service is unavailable. Only the EDGE subtype is
		// singled out, so e.g. an LTE link reports OTHERS.
		String strNetworkType = "";
		ConnectivityManager connectiMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectiMgr != null) {
			try {
				NetworkInfo info  = connectiMgr.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if(info.getTypeName().equals("WIFI"))
						strNetworkType = "WIFI";
					else if("EDGE".equals(info.getSubtypeName()))
						strNetworkType = "EDGE";
					else
						strNetworkType = "OTHERS";
				}
				else {
					strNetworkType = "no connection";
				}
			} catch (Exception e) {
				e.printStackTrace();
				strNetworkType = "invalidResult";
			}
		}
		return strNetworkType;
	}
	public String getMacAddress() {
		// Empty when the Wi-Fi service or its connection info is missing; otherwise whatever
		// WifiInfo reports.
		String macAddress = "";
		WifiManager wifiMgr = null;
		try {
			wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}

	public static boolean checkNetwork(Context context) {
		// Requires both isConnected and state CONNECTED; any exception leaves the result false.
		boolean connected = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				connected = false;
			} else {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				} else {
					connected = false;
				}
			}
		} catch (Exception e) {
		}
		return connected;
	}

	public String getScreenWidthInfo() {
		// The screen helpers read the default display in pixels and return an empty string if the
		// metrics call throws.
		String strWidth = "";
		DisplayMetrics disMetrics = new DisplayMetrics();
		try
		{
			getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
			strWidth = disMetrics.widthPixels + "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strWidth;
	}

	public String getScreenHeightInfo() {
		String strHeight = "";
		DisplayMetrics disMetrics = new DisplayMetrics();
		try
		{
			getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
			strHeight = disMetrics.heightPixels + "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strHeight;
	}

	public String getScreenResolution() {
		String strResolution = "";
		DisplayMetrics disMetrics = new DisplayMetrics();
		try
		{
			getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
			int iWidth = disMetrics.widthPixels;
			int iHeight = disMetrics.heightPixels;
			strResolution = iWidth+"x"+iHeight;//e.g. 1280x720,so on...
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strResolution;
	}

	public static String getApkAssetsOutDir() {
		return UpdateEngineActivity.getApkDir();
	}
	/**
	 * Appends /artres to the update engine's asset dir; onCreate reads the soundsetting file from
	 * here.
	 */
	public static String getAssetsOutDir() {
		return UpdateEngineActivity.getAssetsOutDir() + "/artres";
	}
	public static void loadUrlWebview(String url)
	{
		// The URL and mode reach LedowebviewActivity through static setters, which must run before
		// startActivity.
		LedowebviewActivity.setPreLoadUrl(url);
		LedowebviewActivity.setLoadType(LOADTYPE_LOAD);
		Intent intent = new Intent(getApp(),LedowebviewActivity.class);
		getApp().startActivity(intent);
	}
	public static void getHttpUrl(String url,String postData) {
		// Like loadUrlWebview, but it also stores postData and selects the get mode.
		LedowebviewActivity.setPreLoadUrl(url);
		LedowebviewActivity.setPostData(postData);
		LedowebviewActivity.setLoadType(LOADTYPE_GET);
		Intent intent = new Intent(getApp(),LedowebviewActivity.class);
		getApp().startActivity(intent);
	}
	public static void postHttpUrl(final String path, final String postData) {
		// Fire-and-forget: the worker thread discards the boolean result and prints any exception.
		new Thread(new Runnable(){
			@Override
			public void run(){
				try {
					sendPOSTRequest(path, postData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	private static boolean sendPOSTRequest(String path, String postData)	throws Exception {
		// Sends postData as a UTF-8 form body with a 5 s connect timeout. Returns true only for
		// HTTP 200, so e.g. a 201 or 404 gives false; I/O failures propagate to the caller.
		boolean success = true;
		byte[] entity = EncodingUtils.getBytes(postData, "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
		connection.setConnectTimeout(5 * 1000);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		// Content-Length is the encoded byte count, not the character count; e.g. "a=é" is 3
		// characters but 4 bytes.
		connection.setRequestProperty("Content-Length", "" + entity.length);

		try {
			connection.connect();
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(entity);
			out.close();
			if (connection.getResponseCode() ==  HttpURLConnection.HTTP_OK) {
				connection.disconnect();
			}
			else
			{
				connection.disconnect();
				success = false;
			}
		} finally {
			connection.disconnect(); // also when connect, write or the response read throws
		}
		return success;
	}
	public static void terminateProcess()
	{
		// Saves analyzer stats before the process exits.
		PlayerAnalyzer.umeng_saveStas();
		System.exit(0); 
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public static void takePicture(){
		// The mode reaches CameraActivity through a static setter before it is started; takePhoto
		// differs only in the constant.
		CameraActivity.setSelectProperty(CameraActivity.TAKEPICTURE);
		Intent intent = new Intent(getApp(),CameraActivity.class);
		getApp().startActivity(intent);

	}
	public static void takePhoto(){
		CameraActivity.setSelectProperty(CameraActivity.TAKEPHOTO);
		Intent intent = new Intent(getApp(),CameraActivity.class);
		getApp().startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Log.e(TAG, "onRequestPermissionsResult");
		// Each request code resumes the step that asked for it: phone state continues
		// postinitializeGame, storage continues doLogin. A denial shows a toast and the step is
		// not retried, and an empty result array does nothing.
		switch(requestCode){
			case REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS: {
				if(grantResults.length > 0){
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						JniProxy.postinitializeGame();
					}else{
						Toast.makeText(getApp(), "READ_PHONE_STATE Denied", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}

			case REQUEST_CODE_ASK_MOUNT_PERMISSIONS: {
				if(grantResults.length > 0){
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						JniProxy.doLogin();
					}else{
						Toast.makeText(getApp(), "MOUNT_UNMOUNT_FILESYSTEMS Denied", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void addPermission(String permission, int iRequestCode)
	{
		// Below Android M, or when the permission is already granted, nothing is requested;
		// otherwise a one-permission request is made with iRequestCode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int hasPermission = checkSelfPermission(permission);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				if (!shouldShowRequestPermissionRationale(permission)) {
					requestPermissions(new String[]{permission},
							iRequestCode);
					return;
				}
				requestPermissions(new String[]{permission},
						iRequestCode);
				return;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void doPostinitializeGame(){
		// On M and later, READ_PHONE_STATE is requested first, and onRequestPermissionsResult
		// continues with postinitializeGame once it is granted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			addPermission(Manifest.permission.READ_PHONE_STATE, REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS);
		}else {
			JniProxy.postinitializeGame();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void doLogin() {
		// Same pattern for WRITE_EXTERNAL_STORAGE, using the mount request code, whose grant
		// continues with JniProxy.doLogin.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_ASK_MOUNT_PERMISSIONS);
		}else {
			JniProxy.doLogin();
		}
	}
}
