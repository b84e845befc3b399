/*
 * Drives the native game from the GL render thread: the first drawn frame hands the asset and
 * writable paths to native code, calls initGame with the current surface size, and records
 * analytics events before and after. That frame also writes an empty soundsetting properties file
 * if none exists. Every frame after that ticks the native game, and the first ticked frame tells
 * the app that the game has launched. Touch, key and controller input goes to native code only
 * once initGame has returned true. Touch ids are raised by one and coordinates are cut to ints on
 * the way.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LordRender implements GLSurfaceView.Renderer{
	private static String TAG = "LordRender";
	/**
	 * Set by onSurfaceChanged and read only when initGame runs, so the native side starts with
	 * whatever surface size was last reported.
	 */
	protected int mWidth, mHeight;
	/**
	 * Cleared when initialization finishes, so the first frame that ticks the game calls
	 * onGameLaunched exactly once.
	 */
	private Boolean bHideLaunchView;
	/**
	 * Holds the result of initGame; until it is true, the touch, key and controller handlers drop
	 * their events.
	 */
	private Boolean bInitGameOver;
	protected Context mContext;
	
	public LordRender(Context context) {
		this.mContext = context;
		bInitGameOver = false;
		bHideLaunchView = false;
	}
	
	public void onDrawFrame(GL10 gl) {
		// The flag is static in GameApp and is only ever set true here, so this block runs until
		// one frame completes it.
		if(!GameApp.s_GameJniInited) {
			String assetsPath = GameApp.getAssetsOutDir();
			String apkPath = GameApp.getApkAssetsOutDir();
			// Paths are set before initGame so that native initialization can find its assets.
			GameJNILib.setAssetsPath(assetsPath, apkPath);
			
	        String writablePath = UpdateEngineActivity.getAssetsOutDir();
	        GameJNILib.setWritablePath(writablePath);
	        
	        FlurryManager.LogEvent("EVENT_INITGAME_START");
	        PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startgameinit_cpp");
	        PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startgameinit_cpp");
	        PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startgameinit_cpp");
	        PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startgameinit_cpp");
	        bInitGameOver = GameJNILib.initGame(mContext.getAssets(),mWidth,mHeight);
	        PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_endgameinit_cpp");
	        PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_endgameinit_cpp");
	        PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_endgameinit_cpp");
	        PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_endgameinit_cpp");
	        
	        FlurryManager.LogEvent("EVENT_INITGAME_END");
	        GameApp.s_GameJniInited = true;
	        bHideLaunchView = false;
	        
	        // An existing soundsetting file is left untouched; a missing one is created as an
	        // empty Properties file with the comment "android". Any failure is printed and ignored
	        // and does not undo the init flag set above.
	        String strPathSoundsetting = GameApp.getAssetsOutDir() + "/soundsetting";
	        try {
	        	File fil = new File(strPathSoundsetting);
	        	if(!fil.exists()){
	            	fil.createNewFile();
	            	FileOutputStream s = new FileOutputStream(fil);
	            	try {
	            		Properties p = new Properties();
	            		p.store(s, "android");
	            	} finally {
	            		s.close();
	            	}
	            }
	        }
	        catch(Exception e) {
	            e.printStackTrace();
	        }
		}
		
		// Already true on the frame that initializes, so the first tick happens right after
		// initGame.
		if(GameApp.s_GameJniInited) {
			GameJNILib.tick();
			
			if(!bHideLaunchView) {
				GameApp.getApp().onGameLaunched();
				bHideLaunchView = true;
			}
		}
		
		// Counts every onDrawFrame call, including frames drawn before initialization.
		mCount++;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.mWidth = width;
        this.mHeight = height;
        Log.d(TAG, String.format("onSurfaceChanged(%d, %d)", width, height));
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "onSurfaceCreated");
	}
	
	public void handleActionDown(final int pID, final float pX, final float pY, final int touchnum) {
		// Pointer ids are shifted by one, so pointer 0 reaches native code as 1, and fractional
		// coordinates are truncated.
		if(bInitGameOver)
			GameJNILib.touchBegin(pID + 1, (int)pX, (int)pY, touchnum);
	}

	public void handleActionUp(final int pID, final float pX, final float pY, final int touchnum) {
		if(bInitGameOver)
			GameJNILib.touchEnd(pID + 1, (int)pX, (int)pY, touchnum);
	}

	public void handleActionCancel(final int[] pIDs, final float[] pXs, final float[] pYs) {
		if(bInitGameOver) {
			// Only the shortest of the three arrays is walked, so arrays of different lengths
			// never index past their ends; extra entries are ignored.
			int len = Math.min(pIDs.length, pXs.length);
			len = Math.min(len, pYs.length);
			for(int i = 0; i < len; i++) {
				// Each cancelled pointer is reported as a touch end with a touch count of 0.
				GameJNILib.touchEnd(pIDs[i] + 1, (int)pXs[i], (int)pYs[i], 0);
			}
		}
	}

	public void handleActionMove(final int[] pIDs, final float[] pXs, final float[] pYs, int touchnum) {
		if(bInitGameOver) {
			int len = Math.min(pIDs.length, pXs.length);
			len = Math.min(len, pYs.length);
			for(int i = 0; i < len; i++) {
				GameJNILib.touchMove(pIDs[i] + 1, (int)pXs[i], (int)pYs[i], touchnum);
			}
		}
	}
	
	public void handleKeyDown(final int pKeyCode) {
		if(bInitGameOver) {
			GameJNILib.nativeKeyDown(pKeyCode);
		}
	}
	
	public void handleMotionController(float ls_x, float ls_y, float rs_x, float rs_y, float lt_triger, float rt_triger) {
		if(bInitGameOver) {
			GameJNILib.nativehandleMotionController(ls_x, ls_y, rs_x, rs_y, lt_triger, rt_triger);
		}
	}
	
	public void handleInsertText(final String pText) {
		// Unlike the other handlers, this forwards text without checking bInitGameOver.
		GameJNILib.nativeInsertText(pText);
	}

	public void handleDeleteBackward() {
		GameJNILib.nativeDeleteBackward();
	}
	
	protected int mCount;
}
