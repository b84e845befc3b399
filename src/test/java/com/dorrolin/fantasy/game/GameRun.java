package com.dorrolin.fantasy.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dorrolin.fantasy.quickghxd.ChannelPlatformInterfaceImpl;
import com.dorrolin.fantasy.quickghxd.MyGame;
import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game activity as a fresh process would and drives its main looper in step with real time. */
final class GameRun {
	private static final long SPLASH_MILLIS = 2300; // both splash times and a margin
	private static long lastStart;
	private static NetworkInfo network;

	private GameRun() {
	}

	/** The process-wide state a fresh start of the app would have. */
	static void freshProcess() {
		for (String f : new String[] { "sHasLaunched", "s_bHasInitLedoCrashSDK",
				"s_hasCheckFirstPlayCurInstall", "s_bIsFirstPlayCurInstall", "s_GameJniInited" })
			ReflectionHelpers.setStaticField(GameApp.class, f, false);
		for (String f : new String[] { "m_gameApp", "mView", "m_launchView", "m_loadingRunView", "m_bearRunanim" })
			ReflectionHelpers.setStaticField(GameApp.class, f, null);
		ReflectionHelpers.setStaticField(GameApp.class, "s_iFirstPlayCurInstall", 0);
		ReflectionHelpers.setStaticField(GameApp.class, "s_strFileOutDir", "");
		for (String f : new String[] { "m_UpdateActivity", "m_AssetsDir", "m_ApkDir" })
			ReflectionHelpers.setStaticField(UpdateEngineActivity.class, f, null);
		for (String f : new String[] { "mHasCopiedSo", "m_UpdateFlag", "m_HasNewVersion", "m_stepHasChange" })
			ReflectionHelpers.setStaticField(UpdateEngineActivity.class, f, false);
		ReflectionHelpers.setStaticField(UpdateEngineActivity.class, "m_step", 0);
		JniProxy.usePlatformExit = false;
		JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent = false;
		ReflectionHelpers.setStaticField(ChannelPlatformInterfaceImpl.class, "m_agentSDK", null);
		ChannelPlatformInterfaceImpl.s_isInSDKRun = false;
		network = null;
	}

	/** Off takes the device's active network away, on gives it back. */
	static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** Only onCreate, whose splash thread starts the clock: nothing has reached the main looper yet. */
	static ActivityController<MyGame> create(Intent intent) {
		lastStart = System.currentTimeMillis();
		return Robolectric.buildActivity(MyGame.class, intent).create();
	}

	/** The rest of setup(); becoming visible runs the main looper. */
	static ActivityController<MyGame> show(ActivityController<MyGame> controller) {
		return controller.start().postCreate(null).resume().visible().topActivityResumed(true);
	}

	static ActivityController<MyGame> start(Intent intent) {
		return show(create(intent));
	}

	static ActivityController<MyGame> start() {
		return start(null);
	}

	/** Starts the game and waits until the update has ended and the game view is shown. */
	static ActivityController<MyGame> startToGameView() {
		ActivityController<MyGame> controller = start();
		until("game view", () -> GameApp.mView != null);
		return controller;
	}

	/** Waits as long as a busy machine may need. */
	static void until(String what, BooleanSupplier cond) {
		until(what, cond, 30000);
	}

	/** Runs the main looper, its clock moving with real time, until cond holds. */
	static void until(String what, BooleanSupplier cond, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the splash threads of this test deliver, and a started update end, so nothing reaches the next test. */
	static void settle() {
		until("splash threads", () -> System.currentTimeMillis() > lastStart + SPLASH_MILLIS);
		if (UpdateEngineActivity.getUpdateEngineActivity() != null)
			until("update end", () -> GameApp.mView != null);
	}
}
