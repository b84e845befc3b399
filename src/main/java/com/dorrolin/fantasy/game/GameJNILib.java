package com.dorrolin.fantasy.game;

import android.content.res.AssetManager;

import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.io.File;

/**
 * Java side of the native game library. The engine is driven from the GL thread (LordRender) and
 * told about platform results (downloads, voice, photos, battery) through the callbacks below.
 */
public class GameJNILib {

	/**
	 * Loads the game library. A copy placed by UpdateEngineActivity.copyGameSo in the private dir
	 * (an updated library) wins over the one shipped with the apk.
	 */
	public static void loadLib() {
		String gameSoName = GameApp.getApp().getString(R.string.gameso_name);
		String gameSoPath = UpdateEngineActivity.getAppPrivateDir()
				+ GameApp.getApp().getString(R.string.gameso_private_path) + "lib" + gameSoName + ".so";
		if (new File(gameSoPath).exists()) {
			System.load(gameSoPath);
		} else {
			System.loadLibrary(gameSoName);
		}
	}

	// game life
	public static native void setAssetsPath(String assetsPath, String apkPath);
	public static native void setWritablePath(String writablePath);
	public static native boolean initGame(AssetManager assetManager, int width, int height);
	public static native void tick();
	public static native void onPause();
	public static native void onResume();
	public static native void onBatteryPowerChange(int battery);

	// input
	public static native void touchBegin(int id, int x, int y, int touchnum);
	public static native void touchMove(int id, int x, int y, int touchnum);
	public static native void touchEnd(int id, int x, int y, int touchnum);
	public static native void nativeKeyDown(int keyCode);
	public static native void nativehandleMotionController(float ls_x, float ls_y, float rs_x, float rs_y, float lt_triger, float rt_triger);
	public static native void nativeInsertText(String text);
	public static native void nativeDeleteBackward();

	// platform
	public static native void enableEnterButton();
	public static native void OnTakePhotoFinish(String filePath);

	// downloads
	public static native void OnDownloadURLSuc(String urlKey, int index);
	public static native void OnDownloadURLFailed(String urlKey, int index);
	public static native void OnQiniuUploadResult(String key, boolean isOK);
	public static native void OnQiniuDownloadSeccess(String key, int statusCode);
	public static native void OnQiniuDownloadFail(String key, int errorCode);

	// voice
	public static native void onArcVoiceInitFinish();
	public static native void onArcVoiceInitFailed();
	public static native void onFileUploadResult(String fileName, boolean result);
	public static native void onFileDownLoadResult(String fileName, boolean result);
	public static native void onFinishPlayVoiceResult(boolean didFinishPlaying);
	public static native void onStartRecordResult(boolean result);
	public static native void onStopPlayVoiceResult(boolean result);
	public static native void onStopRecordResult(boolean result);
	public static native void onIFlyTekRecognizedResult(String fileName, String result, boolean success);
}
