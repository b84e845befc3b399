/*
 * Checks the values AndroidSystemInfo hands the engine, each derived from a Robolectric shadow the
 * test sets up, and the battery level the game passes on. answersForEngine waits for SDK init,
 * then adjusts the telephony, memory, storage, display and connectivity shadows in turn, asserting
 * each formatted string or number. The battery test starts the game to its view, waits for
 * initGame in EngineLog, then sends battery broadcasts and waits for the matching engine call.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.dorrolin.fantasy.quickghxd.MyGame;
import com.ghlm.aligames.shadows.EngineLog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** AndroidSystemInfo's answers, and the battery level the engine gets. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		EngineLog.clear();
		GameRun.freshProcess();
	}

	@After
	public void tearDown() {
		GameRun.settle();
	}

	@Test
	public void answersForEngine() {
		MyGame game = GameRun.start().get();
		GameRun.until("sdk init", game::isInitSDKSuccess, 8000);

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setReadPhoneStatePermission(true);
		phone.setDeviceId("8600001");
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		// Each entry is the expected name, then '#' and an operator code; only the code after '#'
		// is set, and the answer must be that entry plus '#' and the device id, e.g.
		// chinaunicom#46001#8600001.
		for (String op : "chinamobile#46000 chinamobile#46002 chinamobile#46007 chinaunicom#46001 chinaunicom#46006 chinatelecom#46003 chinatelecom#46005 chinatelecom#46011 chinatietong#46020 others#310260".split(" ")) {
			phone.setSimOperator(op.substring(op.indexOf('#') + 1));
			assertEquals(op + "#8600001", AndroidSystemInfo.getSimOperatorInfo());
		}
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With no SIM the operator is reported as others#0, whatever operator code was set last.
		assertEquals("others#0#8600001", AndroidSystemInfo.getSimOperatorInfo());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1536L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 1536 MiB of available memory is reported as 1536, i.e. in megabytes.
		assertEquals(1536, AndroidSystemInfo.getFreeMemSize());
		memory.availMem = 1000;
		// 1000 bytes still reports 1 rather than rounding down to 0.
		assertEquals(1, AndroidSystemInfo.getFreeMemSize());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 800000, 600000);
		// Space is available blocks times block size, here 600000 * ShadowStatFs.BLOCK_SIZE, not
		// the free-block count.
		assertEquals(600000L * ShadowStatFs.BLOCK_SIZE, AndroidSystemInfo.getAvailabeSpace());

		shadowOf(game.getWindowManager().getDefaultDisplay()).setWidth(1280);
		shadowOf(game.getWindowManager().getDefaultDisplay()).setHeight(720);
		assertEquals("1280x720", AndroidSystemInfo.getScreenResolution());
		assertFalse("a core index is no CPU name", AndroidSystemInfo.getCpuName().matches("\\d+"));

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as a device names it; Robolectric leaves it null
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		assertEquals("WIFI", AndroidSystemInfo.getCurNetWorkType());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("no connection", AndroidSystemInfo.getCurNetWorkType());

		assertEquals("1.0", AndroidSystemInfo.getVersionName());
		assertEquals(JniProxy.getPlatformID() + "big", AndroidSystemInfo.getAppSrc());
	}

	private void battery(int level, int scale, int plugged, String engineCall) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale).putExtra("plugged", plugged));
		// Waits until EngineLog holds this exact call text, so a wrong level makes the wait run
		// out.
		GameRun.until(engineCall, () -> EngineLog.has(engineCall), 5000);
	}

	@Test
	public void batteryReachesEngineAsLevelPlusThousandWhileCharging() {
		GameRun.startToGameView();
		GameRun.until("initGame", () -> EngineLog.has("initGame("), 5000);
		// level/scale is turned into a percentage, and 1000 is added while plugged in: 45/50 on AC
		// gives 90 + 1000 = 1090, 30/100 unplugged gives 30, and 100/100 on USB gives 1100.
		battery(45, 50, BatteryManager.BATTERY_PLUGGED_AC, "onBatteryPowerChange(1090)");
		battery(30, 100, 0, "onBatteryPowerChange(30)");
		battery(100, 100, BatteryManager.BATTERY_PLUGGED_USB, "onBatteryPowerChange(1100)");
	}
}
