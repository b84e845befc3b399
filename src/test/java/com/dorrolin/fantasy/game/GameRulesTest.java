/*
 * Checks the rules that gate and shape the start of the game under Robolectric: the three flags
 * that must all be set, the touch box of the loading animation, a renderer that must not
 * initialise the engine a second time, first-play tracking per install, the launch-music setting
 * and skipping the artres copy. Each test starts from the state a new process would have and ends
 * with GameRun.settle, so splash threads and a running update cannot spill into the next test.
 * Engine calls are read back from EngineLog and analytics lines from ShadowLog.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorrolin.fantasy.quickghxd.MyGame;
import com.dorrolin.fantasy.update.Utils;
import com.ghlm.aligames.shadows.EngineLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The rules the start of the game rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	@Before
	public void setUp() {
		// Both logs are cleared before the process state is reset, so the assertions see only
		// lines written during this test.
		EngineLog.clear();
		ShadowLog.clear();
		GameRun.freshProcess();
		// Gives every data source a 60-second media info, which the shadow media player needs
		// before the launch music can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		GameRun.settle();
	}

	@Test
	public void startConditionNeedsNetworkSplashAndSdk() {
		MyGame game = new MyGame();
		// Bits 0, 1 and 2 of flags set network OK, splash end and SDK init; only 7, with all three
		// set, may start the game, so for example 3 (no SDK) and 6 (no network) must both answer
		// false.
		for (int flags = 0; flags < 8; flags++) {
			game.setCheckNetworkOKFlag((flags & 1) != 0);
			game.setSplashEndFlag((flags & 2) != 0);
			game.setInitSDKSucceedFlag((flags & 4) != 0);
			assertEquals("flags " + flags, flags == 7, game.isMeetStartGameCondition());
		}
	}

	@Test
	public void touchHitsLoadingAnimationOnlyInsideItsBoxWhileShown() {
		MyGame game = GameRun.startToGameView().get();
		ImageView run = ReflectionHelpers.getStaticField(GameApp.class, "m_loadingRunView");
		// The first frame clears the run view's background, so the checks below begin from a view
		// with no animation.
		GameRun.until("first frame", () -> run.getBackground() == null);
		DisplayMetrics m = game.getResources().getDisplayMetrics();
		// The run view sits at the bottom right, 60 dp in from the right edge and 10 dp up from
		// the bottom; at density 2 on a 480 px wide screen, right is 480 - 120 = 360.
		int right = m.widthPixels - GameStartTest.px(game, 60), bottom = m.heightPixels - GameStartTest.px(game, 10);
		int left = right - run.getLayoutParams().width, top = bottom - run.getLayoutParams().height;

		GameStartTest.touch(MotionEvent.ACTION_DOWN, left + 1, top + 1); // hidden: no touch animation
		assertNull(run.getBackground());
		game.setRunImageVisible(true);
		GameRun.until("loading animation", () -> GameStartTest.frames(run) == 8);
		// Points on the left, right, top and bottom edges themselves, plus one far away at (5,5),
		// must all miss, so the hit box excludes every edge.
		float[][] outside = { { left, top + 1 }, { right, top + 1 }, { left + 1, top }, { left + 1, bottom }, { 5, 5 } };
		for (float[] p : outside) {
			GameStartTest.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
			assertEquals(p[0] + "," + p[1], 8, GameStartTest.frames(run));
		}
		// One pixel inside the bottom-right corner hits, and the background switches from the
		// 8-frame loading animation to the 11-frame touch animation.
		GameStartTest.touch(MotionEvent.ACTION_DOWN, right - 1, bottom - 1);
		assertEquals(11, GameStartTest.frames(run));
	}

	@Test
	public void rendererMadeOnceTheEngineRunsTicksWithoutInitAgain() {
		MyGame game = GameRun.startToGameView().get();
		// Cleared so the assertion below sees only what this single onDrawFrame logs, not the
		// initGame of the running game.
		EngineLog.clear();
		new LordRender(game).onDrawFrame(null); // threw while its launch view flag was unset
		assertFalse(EngineLog.has("initGame("));
	}

	@Test
	public void firstPlayIsReportedOncePerInstall() throws Exception {
		GameRun.setNetwork(false);
		GameRun.start();
		assertEquals(1, GameApp.IsFirstPlayGame());
		// The marker file under the output dir records that this install has played; the next
		// start reads it.
		Properties played = Utils.loadConfig(GameApp.getFileOutDir() + "/firstplaycurinstall");
		assertEquals("yes", played.getProperty("played"));
		assertTrue(GameStartTest.flurry().contains("logEvent EVENT_FIRST_INSTALL"));

		// A second start with reset process state reads the marker, so the first-play value drops
		// to 0 and the install event is not logged again.
		GameRun.freshProcess();
		GameRun.setNetwork(false);
		ShadowLog.clear();
		GameRun.start();
		assertEquals(0, GameApp.IsFirstPlayGame());
		assertFalse(GameStartTest.flurry().contains("logEvent EVENT_FIRST_INSTALL"));
	}

	@Test
	public void soundSettingMusicOneKeepsLaunchMusicOffAndZeroPlaysIt() throws Exception {
		for (String music : new String[] { "1", "0" }) {
			GameRun.freshProcess();
			GameRun.setNetwork(false);
			File artres = GameStartTest.artresDir();
			artres.mkdirs();
			// music=1 in the artres soundsetting file must leave the launch player unmade, while
			// music=0 must create it.
			Files.write(new File(artres, "soundsetting").toPath(), ("music=" + music + "\n").getBytes(StandardCharsets.UTF_8));
			GameRun.start();
			// Reads the private player field; null means the launch music was never started.
			Object player = ReflectionHelpers.getField(GameApp.getLaunchBGMp3(), "mBackgroundMediaPlayer");
			if (music.equals("1"))
				assertNull(player);
			else
				assertNotNull(player);
		}
	}

	@Test
	public void artresIsNotCopiedAgainWhenBundledVersionIsNotNewer() throws Exception {
		File artres = GameStartTest.artresDir();
		artres.mkdirs();
		// Writing the bundled version.meta makes the stored version equal to the bundled one, so
		// the copy must be skipped: engine.xml keeps its marker text and lordlog.cfg never
		// appears.
		Files.write(new File(artres, "version.meta").toPath(), GameStartTest.asset("artres/version.meta").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(artres, "engine.xml").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		GameRun.startToGameView();
		assertEquals("kept", new String(Files.readAllBytes(new File(artres, "engine.xml").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(artres, "lordlog.cfg").exists());
	}
}
