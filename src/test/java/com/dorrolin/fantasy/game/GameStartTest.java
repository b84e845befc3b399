/*
 * Drives the start of the game under Robolectric, from the splash activity through the network
 * check, the artres update and the GL game view, and on to input, launch music, the back key and
 * crash handling. GameRun starts the activity and pumps the main looper in step with real time;
 * EngineLog records the calls that reach the native engine, and ShadowLog captures analytics
 * lines. Each test begins with the state of a new process and ends by letting splash threads and
 * any update finish, then puts back the default uncaught exception handler, which starting the
 * game replaces. GameRulesTest shares the static helpers at the end.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrolin.fantasy.quickghxd.MyGame;
import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.ghlm.aligames.shadows.EngineLog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import sdkplugin.framework.protocol.SplashActivity;

/** The start of the game from the launcher to the running engine, one test per job of issue 3. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	/**
	 * The default handler in place before the test, restored in tearDown because the game installs
	 * its own.
	 */
	private Thread.UncaughtExceptionHandler savedHandler;

	@Before
	public void setUp() {
		EngineLog.clear();
		ShadowLog.clear();
		GameRun.freshProcess();
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The launch music needs media info for its source before the shadow player can prepare
		// it.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		GameRun.settle();
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	@Test
	public void splashOpensGameWhoseSplashEndInitsSdkAfterNetworkRetry() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// 1600 ms of looper time lets the splash activity's delayed start of MyGame run, after
		// which the splash finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MyGame.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		// With no active network, the check that follows the splash must show the retry dialog.
		GameRun.setNetwork(false);
		// Only onCreate runs here, so the first splash drawable can be checked before the looper
		// delivers anything.
		ActivityController<MyGame> controller = GameRun.create(next);
		MyGame game = controller.get();
		assertFalse(game.isSplashEnd());
		assertEquals(R.drawable.ledo_fantasy_splash, shadowOf(game.getWindow().getDecorView().getBackground()).getCreatedFromResId());
		GameRun.show(controller);
		// The decor background changes from the first splash image to the second before the splash
		// is reported as ended.
		GameRun.until("second splash", () -> shadowOf(game.getWindow().getDecorView().getBackground()).getCreatedFromResId() == R.drawable.ledo_fantasy_splash2);
		GameRun.until("splash end", game::isSplashEnd);

		// The positive button quits and the negative one retries; their labels and the title are
		// compared exactly as the game sets them.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络异常", shadowOf(dialog).getTitle().toString());
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("重试", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertFalse(game.isCheckNetworkOK());

		// The network comes back before retry is clicked, so the check passes and the channel SDK
		// init follows.
		GameRun.setNetwork(true);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		GameRun.until("channel SDK init", game::isInitSDKSuccess);
		assertTrue(game.isCheckNetworkOK());
		assertTrue("leaving the game after the retry passed does not end it", ReflectionHelpers.getField(game, "m_hasNetWork"));
	}

	@Test
	public void updateCopiesNewerArtresReportsVersionsAndOpensGameView() throws Exception {
		File artres = artresDir();
		artres.mkdirs();
		// Stored version 0 is older than the bundled version.meta, so the update must overwrite
		// the stale engine.xml and copy the other files as well.
		Files.write(new File(artres, "version.meta").toPath(), "<meta version=\"0\"/>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(artres, "engine.xml").toPath(), "stale".getBytes(StandardCharsets.UTF_8));

		MyGame game = GameRun.startToGameView().get();

		// Each copied file must match its bundled asset exactly, compared as UTF-8 text.
		for (String name : new String[] { "darkatdawn.project", "engine.xml", "lordlog.cfg", "version.meta" })
			assertEquals(name, asset("artres/" + name), new String(Files.readAllBytes(new File(artres, name).toPath()), StandardCharsets.UTF_8));
		UpdateEngineActivity update = UpdateEngineActivity.getUpdateEngineActivity();
		// With no newer version offered, both the current and new version labels show the bundled
		// number, and progress reads 100%.
		String version = String.valueOf(bundledVersion());
		assertEquals(version, ((TextView) ReflectionHelpers.getField(update, "m_CurVer")).getText().toString());
		assertEquals(version, ((TextView) ReflectionHelpers.getField(update, "m_NewVer")).getText().toString());
		assertEquals("100%", ((TextView) ReflectionHelpers.getField(update, "m_Percent")).getText().toString());
		assertTrue(EngineLog.lines().contains("nativeStartResourceUpdate()"));
		assertTrue(flurry().contains("logEvent EVENT_NONEWAPK"));
		// The update layout's percent view is no longer in the game's window once the game view
		// has replaced it.
		assertNull(game.findViewById(R.id.textViewPercent));
		assertTrue(GameApp.mView.isAttachedToWindow());
	}

	@Test
	public void firstFrameHidesLaunchImageAndTouchPlaysRunAnimation() {
		MyGame game = GameRun.startToGameView().get();
		ImageView launch = ReflectionHelpers.getStaticField(GameApp.class, "m_launchView");
		ImageView run = ReflectionHelpers.getStaticField(GameApp.class, "m_loadingRunView");
		// The run view is anchored to the bottom right of its RelativeLayout, which the hit-box
		// arithmetic in the touch tests relies on.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) run.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

		// The launch image turning invisible marks the first frame; by then the engine has
		// received initGame and at least one tick.
		GameRun.until("launch image hidden", () -> launch.getVisibility() == View.INVISIBLE);
		assertTrue(EngineLog.has("initGame("));
		assertTrue(EngineLog.has("tick()"));
		assertNull(run.getBackground());

		game.setRunImageVisible(true);
		GameRun.until("loading animation", () -> frames(run) == 8);
		assertTrue(((AnimationDrawable) run.getBackground()).isRunning());
		DisplayMetrics m = game.getResources().getDisplayMetrics();
		// Touches the centre of the run view: the right edge minus half its width, and the bottom
		// edge minus half its height.
		touch(MotionEvent.ACTION_DOWN, m.widthPixels - px(game, 60) - lp.width / 2, m.heightPixels - px(game, 10) - lp.height / 2);
		// The 11-frame touch animation plays, and then the 8-frame loading animation returns by
		// itself.
		GameRun.until("touch animation", () -> frames(run) == 11);
		GameRun.until("loading animation again", () -> frames(run) == 8);

		game.setRunImageVisible(false);
		GameRun.until("run view hidden", () -> run.getBackground() == null);
	}

	@Test
	public void touchesKeysAndTextReachEngineOnceInitGameAnswered() {
		// A renderer on the bare application, before any engine is set up, must drop the touch
		// rather than pass it on.
		new LordRender(RuntimeEnvironment.getApplication()).handleActionDown(0, 1, 1, 1);
		assertFalse(EngineLog.has("touchBegin("));

		MyGame game = GameRun.startToGameView().get();
		GameRun.until("initGame", () -> EngineLog.has("initGame("));
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		// Pointer index 1, shifted into the action, marks the second pointer going down; touch2
		// always sends two pointers, at (10,20) and (30,40).
		touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		touch2(MotionEvent.ACTION_MOVE);
		touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		touch2(MotionEvent.ACTION_CANCEL);
		touch(MotionEvent.ACTION_UP, 10, 20);
		// Key handling runs on the GL thread, so the test waits for its engine line instead of
		// checking at once.
		game.runOnGLThread(() -> GameApp.mView.mlordrender.handleKeyDown(KeyEvent.KEYCODE_MENU));
		waitEngine("nativeKeyDown(82)");
		// The first number is the pointer id plus one; the cancel ends both pointers with 0 as the
		// last value, while the final real up ends pointer 1 with 1.
		assertEquals(List.of("touchBegin(1, 10, 20, 1)", "touchBegin(2, 30, 40, 2)", "touchMove(1, 10, 20, 2)",
				"touchMove(2, 30, 40, 2)", "touchEnd(2, 30, 40, 2)", "touchEnd(1, 10, 20, 0)", "touchEnd(2, 30, 40, 0)",
				"touchEnd(1, 10, 20, 1)", "nativeKeyDown(82)"), inputLines());

		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		GameView.openIMEKeyboard();
		GameRun.until("keyboard shown", () -> shadowOf(imm).isSoftInputVisible());
		EditText edit = GameApp.mView.getIcefireEditText();
		assertTrue(edit.isFocused());
		// Typing "ab" and then deleting the "b" must reach the engine as one insert of both
		// characters and one backward delete; the done action hides the keyboard and returns focus
		// to the game view.
		edit.append("ab");
		edit.getText().delete(1, 2);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		GameRun.until("keyboard hidden", () -> !shadowOf(imm).isSoftInputVisible());
		waitEngine("nativeDeleteBackward()");
		assertTrue(EngineLog.lines().contains("nativeInsertText(ab)"));
		assertTrue(GameApp.mView.isFocused());

		IcefireHelper.showDialog("公告", "维护中");
		GameRun.until("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("公告", shadowOf(dialog).getTitle().toString());
		assertEquals("维护中", shadowOf(dialog).getMessage().toString());
		// Six characters are typed below, but the engine must receive only the first four.
		IcefireHelper.showEditTextDialog("名字", "勇士", 0, 1, 1, 4);
		GameRun.until("edit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog editDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's edit box has no id here, so it is found by walking the window's view tree.
		EditText box = findEditText(editDialog.getWindow().getDecorView());
		assertEquals("勇士", box.getText().toString());
		box.setText("龙骑士之王者");
		editDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitEngine("nativeInsertText(龙骑士之)");
	}

	@Test
	public void launchMusicFollowsActivityAndStopsWhenUpdateEnds() throws Exception {
		// onCreate alone already starts the launch music, playing and looping.
		ActivityController<MyGame> controller = GameRun.create(null);
		MediaPlayer player = ReflectionHelpers.getField(GameApp.getLaunchBGMp3(), "mBackgroundMediaPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// Pausing the activity stops the music, and resuming plays it again.
		controller.start().postCreate(null).resume().pause();
		assertFalse(player.isPlaying());
		controller.resume();
		assertTrue(player.isPlaying());
		// The soundsetting file is absent before the update runs, and is written only after the
		// game view appears.
		File soundsetting = new File(GameApp.getAssetsOutDir(), "soundsetting");
		assertFalse(soundsetting.exists());
		controller.visible();
		GameRun.until("game view", () -> GameApp.mView != null);
		// Once the game view is shown, the launch player has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		GameRun.until("sound setting written", soundsetting::exists);
	}

	@Test
	public void backKeyShowsExitDialogOnceGameViewExists() {
		MyGame game = GameRun.start().get();
		// Back pressed before the game view exists shows no dialog.
		pressBack(game);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		GameRun.until("game view", () -> GameApp.mView != null);
		// Creating the game view switches on the platform exit path that the back key then uses.
		assertTrue(JniProxy.usePlatformExit);
		pressBack(game);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.exittip), shadowOf(dialog).getMessage().toString());
		assertEquals(game.getString(R.string.exityes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button closes the exit dialog and leaves the game running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void uncaughtExceptionIsLoggedAndHandedToPreviousHandler() throws Exception {
		List<Throwable> previous = new ArrayList<>();
		// Collects whatever reaches the handler that was default before the game started, proving
		// the game hands crashes on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
		GameRun.startToGameView(); // the game and the update screen both install the handler

		// The analytics event names the wrapped cause, as the expected log line shows, not the
		// outer RuntimeException.
		RuntimeException crash = new RuntimeException(new IllegalStateException("boom"));
		Thread thread = new Thread(() -> {
			throw crash;
		});
		thread.start();
		// Waits at most 2 s, so a thread that never ends cannot hang the test.
		thread.join(2000);
		assertEquals(List.of(crash), previous);
		assertTrue(flurry().contains("logEvent EVENT_UNCAUGHT_EXCEPTION_HAPPEN {exception=java.lang.IllegalStateException: boom}"));
	}

	static File artresDir() {
		// The artres folder under the app's external files dir, where the update copies the
		// bundled artres.
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gamedata/artres");
	}

	static String asset(String path) throws Exception {
		// Reads a bundled asset whole as UTF-8 text, closing the stream even if reading fails.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static int bundledVersion() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("artres/version.meta")) {
			// Parses the version attribute of the root element of the bundled version.meta; a
			// value that is not an integer throws NumberFormatException.
			return Integer.parseInt(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getAttribute("version"));
		}
	}

	/**
	 * Messages logged under the FlurryAgent tag, in the order they were written.
	 */
	static List<String> flurry() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			lines.add(item.msg);
		return lines;
	}

	static int frames(ImageView view) {
		Drawable d = view.getBackground();
		// The frame count tells the animations apart: 8 for loading, 11 for the touch animation, 0
		// when the background is not an animation.
		return d instanceof AnimationDrawable ? ((AnimationDrawable) d).getNumberOfFrames() : 0;
	}

	static int px(Context c, int dp) {
		// dp to pixels, truncated; for example 60 dp at density 1.5 gives 90.
		return (int) (dp * c.getResources().getDisplayMetrics().density);
	}

	static void touch(int action, float x, float y) {
		// A single-pointer event with pointer id 0; the looper is then idled so that work the view
		// posted runs before the caller checks.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		GameApp.mView.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Unlike touch, this does not idle the looper; the callers read the engine lines later through
	 * waitEngine.
	 */
	private static void touch2(int action) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits at (10,20) and pointer 1 at (30,40), matching the coordinates in the
			// expected engine lines.
			coords[i].x = 10 + 20 * i;
			coords[i].y = 20 + 20 * i;
		}
		// Two pointers, with x and y precision of 1 and no device or flags.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		GameApp.mView.dispatchTouchEvent(e);
		e.recycle();
	}

	private static List<String> inputLines() {
		List<String> lines = new ArrayList<>();
		// Keeps only touch and key lines, so other engine output such as ticks does not disturb
		// the ordered comparison.
		for (String line : EngineLog.lines())
			if (line.startsWith("touch") || line.startsWith("nativeKeyDown"))
				lines.add(line);
		return lines;
	}

	private static void waitEngine(String line) {
		GameRun.until(line, () -> EngineLog.lines().contains(line));
	}

	private static void pressBack(MyGame game) {
		// Sends both the down and the up of back, then runs whatever the activity posted to the
		// looper.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText findEditText(View view) {
		// Depth-first search that returns the first EditText found in the tree, or null when there
		// is none.
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
