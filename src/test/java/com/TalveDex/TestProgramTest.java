/*
 * Drives the test program's screens by clicking views looked up by resource id. It then checks
 * what reaches the LocalCollector, the EngineLog and the default uncaught-exception handler. setUp
 * gives each test a fresh collector and an empty engine log, and tearDown closes the collector.
 * Records arrive asynchronously, so each check first waits with LocalCollector.await on a record
 * count. The first test walks FirstActivity to MainActivity to TestOneActivity, checking login,
 * event, log and exception records and that a crash is passed on to the earlier handler. The
 * second checks that starting without crash reporting leaves the handler alone and that 1600
 * concurrently recorded events are all distinct.
 */
package com.TalveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.TalveDex.TestProgram.FirstActivity;
import com.TalveDex.TestProgram.MainActivity;
import com.TalveDex.TestProgram.TestOneActivity;
import com.TalveDex.Util.CrashDispose;
import com.TalveDex.Util.DataBaseUtil;
import com.ghlm.aligames.R;
import com.ghlm.aligames.shadows.EngineLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The "Start with crash report" button starts LedoCrashSdk, whose log thread can start once per
 * class loader: this class runs in a sandbox of its own (its instrumented packages differ from the
 * others') and only one test taps that button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.TalveDex.TestProgram")
public class TestProgramTest {
	/**
	 * Fresh per test so record counts start from zero; closed in tearDown.
	 */
	private LocalCollector collector;

	@Before
	public void setUp() throws Exception {
		collector = new LocalCollector();
		// Cleared so EngineLog.has only sees lines written during this test.
		EngineLog.clear();
	}

	@After
	public void tearDown() {
		collector.close();
	}

	@Test
	public void screensFromFirstActivityRecordLoginMessagesAndCrashes() throws Exception {
		// Set before any screen starts, so it is the handler that crash reporting replaces and
		// later passes exceptions on to.
		final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		final List<String[]> storedWhenHandedOn = new ArrayList<String[]>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			// Snapshots the stored records at the moment of hand-on, so the test can check that
			// the crash record was already stored by then.
			storedWhenHandedOn.addAll(DataBaseUtil.getRecords());
			handedOn.set(e);
		});
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		// The intent captured from FirstActivity's click is fed to buildActivity, so MainActivity
		// starts with the intent the app itself built.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				click(first, R.style.Widget_Design_TabLayout, MainActivity.class)).setup().get();

		// After this button the test expects one LD0000 login record, CrashDispose installed as
		// the default handler and a breakpad setup line in the engine log.
		click(main, R.style.noAniTheme, null);
		LocalCollector.await("login", () -> collector.records("LD0000").size() == 1);
		JSONArray login = collector.records("LD0000").get(0).getJSONArray("LoginMessge");
		// Element 12 of the login array is itself a JSON object string, parsed again to read its
		// nation.
		assertEquals("china", new JSONObject(login.getString(12)).getString("nation"));
		assertSame(CrashDispose.getCrashDispose(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(EngineLog.has("setUpBreakpad("));

		// Between them these two buttons yield a second LD0000 and one LD0005, plus the LD0001,
		// LD0003 and LD0004 records read below.
		click(main, R.style.noAni, null);
		click(main, R.style.TextAppearance_Design_Tab, null);
		LocalCollector.await("second login and the log", () -> collector.records("LD0000").size() == 2
				&& collector.records("LD0005").size() == 1);
		// value(id, index, field) reads one column of a record's data array, e.g. column 2 of the
		// first LD0001 holds the event name.
		assertEquals("TESTEVENTONE", value("LD0001", 0, 2));
		assertEquals("TESTEVENTLUA", value("LD0003", 0, 3));
		assertEquals("testExceptionMessage", value("LD0004", 0, 3));
		assertEquals("LogEvent", value("LD0005", 0, 2));
		assertEquals("TESTEVENTDEFINEDLOG", value("LD0005", 0, 3));

		TestOneActivity one = Robolectric.buildActivity(TestOneActivity.class,
				click(main, R.style.TransparentNoAnimationTheme, TestOneActivity.class)).setup().get();
		click(one, R.style.h5_dialogButtonStyle, null);
		// The first button's exception is caught and stored as the second LD0004, its column 3
		// starting with the division-by-zero message.
		LocalCollector.await("caught exception", () -> collector.records("LD0004").size() == 2);
		assertTrue(value("LD0004", 1, 3).startsWith("java.lang.ArithmeticException: / by zero"));
		try {
			// performClick runs the handler on the test thread, so the NullPointerException
			// surfaces here instead of reaching a handler by itself.
			click(one, R.style.h5_loading_style, null);
			fail("the second button should crash");
		} catch (NullPointerException crash) {
			// What Android's main loop does with an exception nobody caught.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
			assertSame(crash, handedOn.get());
		}
		// The last snapshot is the one taken during hand-on: column 2 must be the crash record
		// type and column 1 its stack text.
		String[] stored = storedWhenHandedOn.get(storedWhenHandedOn.size() - 1);
		assertEquals("CrashMessage", stored[2]);
		assertTrue(stored[1], stored[1].contains("java.lang.NullPointerException"));
	}

	@Test
	public void startWithoutCrashReportThenThreeThreadsAndOneThreadRecord800EventsEachOnce() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// This button starts without crash reporting: the default handler stays the collector's
		// own and no breakpad line appears.
		click(main, R.style.AppTheme, null);
		assertSame(collector.defaultHandler, Thread.getDefaultUncaughtExceptionHandler());
		assertFalse(EngineLog.has("setUpBreakpad("));

		// Together these two buttons must produce 1600 LD0001 records.
		click(main, R.style.qk_game_style_loading, null);
		click(main, R.style.AppThemeNew, null);
		LocalCollector.await("1600 events", () -> collector.records("LD0001").size() == 1600);
		List<String> events = new ArrayList<String>();
		for (int i = 0; i < 1600; i++) {
			events.add(value("LD0001", i, 2));
		}
		// A set of 1600 names means none repeats; with the loop below every name from
		// TESTEVENT0090 to TESTEVENT009799 and TESTEVENT0080 to TESTEVENT008799 appears exactly
		// once.
		assertEquals(1600, new HashSet<String>(events).size());
		for (int i = 0; i < 800; i++) {
			assertTrue(events.contains("TESTEVENT009" + i) && events.contains("TESTEVENT008" + i));
		}
	}

	/** Clicks the button; returns the intent it started, checking it opens opened when given. */
	private static Intent click(Activity activity, int id, Class<?> opened) {
		activity.findViewById(id).performClick();
		// Consumes the next started intent; if none started and a class is expected, the
		// comparison fails.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (opened != null) assertEquals(opened.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private String value(String interfaceId, int index, int field) throws Exception {
		JSONObject record = collector.records(interfaceId).get(index);
		// A record holds interfaceId and one more key whose array carries the data; the order of
		// names() is not relied on, so the first name is used unless it is interfaceId, then the
		// second.
		return record.getJSONArray(record.names().getString(0).equals("interfaceId")
				? record.names().getString(1) : record.names().getString(0)).getString(field);
	}
}
