/*
 * Drives TalveDexCore end to end against a LocalCollector: creating the instance first fetches the
 * collector URL JSON, then posts JSON records whose interfaceId tags their kind (login, start-up,
 * events, Lua errors, exceptions, user logs) and whose array key carries the fields. Records the
 * collector cannot take wait as DataBaseUtil rows and are sent once it answers 200. Each test gets
 * a fresh collector and closes it, which also removes the SDK instance and restores the default
 * uncaught-exception handler.
 */
package com.TalveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.TalveDex.Entity.ExtraDataBean;
import com.TalveDex.Interface.TalveDexCore;
import com.TalveDex.Message.ExceptionMessage;
import com.TalveDex.Message.UserDefinedMessage;
import com.TalveDex.Util.DataBaseUtil;
import com.TalveDex.Util.GetInformation;
import com.TalveDex.Util.NetThreadPool;
import com.TalveDex.Util.RecordEventUtil;
import com.dorrolin.fantasy.game.PlayerAnalyzer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalveDexCoreTest {
	private Application app;
	private LocalCollector collector;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Created before any CreateInstance so the proxy already points at the local server when
		// the SDK makes its first request.
		collector = new LocalCollector();
	}

	@After
	public void tearDown() {
		collector.close();
	}

	@Test
	public void createInstanceFetchesCollectorAndSendsStartUpAndLogin() throws Exception {
		// Set before creation; it comes back as JSON in the login array's last field, index 12.
		ExtraDataBean.getExtraDataBean().setNation("france");
		TalveDexCore.CreateInstance(app, false, false, "md5");
		// Both records are posted asynchronously, so the test waits until exactly one of each has
		// been accepted.
		LocalCollector.await("login and start-up", () -> collector.records("LD0000").size() == 1
				&& collector.records("LD0002").size() == 1);

		// The URL JSON is requested before anything is posted, since the collector address comes
		// from its answer.
		assertEquals("GET " + LocalCollector.URL_JSON, collector.requests().get(0).line);
		JSONArray login = collector.records("LD0000").get(0).getJSONArray("LoginMessge");
		JSONArray startUp = collector.records("LD0002").get(0).getJSONArray("StartUpMessage");
		assertEquals(13, login.length());
		assertEquals("ghlm_aligames", login.getString(0));
		assertEquals("xduc", login.getString(1));
		assertEquals("1.0_1", login.getString(2));
		assertEquals("Android", login.getString(3));
		assertEquals(Build.VERSION.RELEASE, login.getString(4));
		// Login field 7 and start-up field 3 must carry the same value.
		assertEquals(startUp.getString(3), login.getString(7));
		assertTrue(login.getString(11).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("france", new JSONObject(login.getString(12)).getString("nation"));

		// Removing the instance also clears the GetInformation and NetThreadPool singletons.
		TalveDexCore.RemoveInstance();
		assertNull(GetInformation.getGetInformation());
		assertNull(NetThreadPool.getThreadPool());
	}

	@Test
	public void eventsRecordEveryCallOrOncePerInstallAcrossRestart() throws Exception {
		TalveDexCore.CreateInstance(app, false, false, "md5");
		// Two rounds: "repeat" (true) is sent on each call, while "once" (false) and
		// recordOneTimeUntilEnd are sent only on their first call.
		for (int i = 0; i < 2; i++) {
			RecordEventUtil.recordEvent("repeat", true);
			RecordEventUtil.recordEvent("once", false);
			RecordEventUtil.recordOneTimeUntilEnd("untilEnd", app);
		}
		// A restart must not resend "once" or "untilEnd", so only the third "repeat" is new: 2 + 1
		// + 1 + 1 gives the five events checked in order.
		TalveDexCore.RemoveInstance();
		TalveDexCore.CreateInstance(app, false, false, "md5");
		RecordEventUtil.recordEvent("once", false);
		RecordEventUtil.recordOneTimeUntilEnd("untilEnd", app);
		RecordEventUtil.recordEvent("repeat", true);

		LocalCollector.await("third repeat", () -> events().size() == 5);
		assertEquals("[repeat, once, untilEnd, repeat, repeat]", events().toString());
	}

	@Test
	public void errorsAndLogsAreRecorded() throws Exception {
		TalveDexCore.CreateInstance(app, false, false, "md5");
		PlayerAnalyzer.upload_lua_err("main.lua:3: attempt to call nil");
		ExceptionMessage.getExceptionMessage().sendExceptionMessage("plain text");
		ExceptionMessage.getExceptionMessage().sendExceptionMessage(new IllegalStateException("broken"));
		UserDefinedMessage.getUserDefinedMessage().sendUserDefinedLogMessage("LogEvent", "content");

		// The user-defined log is the last call, so its arrival is taken as a sign that the
		// earlier records have arrived too.
		LocalCollector.await("user-defined log", () -> collector.records("LD0005").size() == 1);
		assertEquals("main.lua:3: attempt to call nil",
				collector.records("LD0003").get(0).getJSONArray("LuaCrashMessage").getString(3));
		List<JSONObject> exceptions = collector.records("LD0004");
		assertEquals("plain text", exceptions.get(0).getJSONArray("ExceptionMessage").getString(3));
		// A Throwable is sent as its stack trace, starting with its toString and including this
		// test method's frame.
		String stackTrace = exceptions.get(1).getJSONArray("ExceptionMessage").getString(3);
		assertTrue(stackTrace, stackTrace.startsWith("java.lang.IllegalStateException: broken"));
		assertTrue(stackTrace, stackTrace.contains("at com.TalveDex.TalveDexCoreTest.errorsAndLogsAreRecorded"));
		JSONArray log = collector.records("LD0005").get(0).getJSONArray("UserDefinedMessage");
		assertEquals("LogEvent", log.getString(2));
		assertEquals("content", log.getString(3));
	}

	@Test
	public void uncaughtExceptionIsStoredThenHandedToPreviousHandler() throws Exception {
		final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		final List<String[]> storedWhenHandedOn = new ArrayList<String[]>();
		// Snapshots the stored rows at the moment it is called, proving the crash row was written
		// before the crash was handed on.
		Thread.UncaughtExceptionHandler previous = (thread, e) -> {
			storedWhenHandedOn.addAll(DataBaseUtil.getRecords());
			handedOn.set(e);
		};
		Thread.setDefaultUncaughtExceptionHandler(previous);
		// A failing collector keeps records in the database; two rows means login and start-up are
		// stored.
		collector.collectorStatus = 500;
		TalveDexCore.CreateInstance(app, true, false, "md5");
		LocalCollector.await("login stored", () -> DataBaseUtil.getRecords().size() == 2);

		RuntimeException crash = new IllegalStateException("crashed");
		Thread thread = new Thread(() -> { throw crash; }, "worker");
		thread.start();
		thread.join(5000);

		assertSame(crash, handedOn.get());
		// Index 2 is the third row, after login and start-up; row[1] holds the record JSON and
		// row[2] its message key.
		String[] row = storedWhenHandedOn.get(2);
		assertEquals("CrashMessage", row[2]);
		JSONArray record = new JSONObject(row[1]).getJSONArray("CrashMessage");
		assertEquals("worker", record.getString(3));
		assertTrue(record.getString(4).startsWith("java.lang.IllegalStateException: crashed"));
		TalveDexCore.RemoveInstance();
		// RemoveInstance puts back the handler that was set before CreateInstance.
		assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void recordsWaitInDatabaseWhileCollectorUnknownOrFailingThenSentOnce() throws Exception {
		// An unknown collector address leaves login, start-up and the event stored: three rows.
		collector.urlStatus = 404;
		TalveDexCore.CreateInstance(app, false, false, "md5");
		RecordEventUtil.recordEvent("offline", true);
		LocalCollector.await("three stored", () -> DataBaseUtil.getRecords().size() == 3);

		TalveDexCore.RemoveInstance();
		collector.urlStatus = 200;
		collector.collectorStatus = 500;
		// With the URL known but the collector answering 500, a second start adds three more rows,
		// and records() counts only 200 answers, so it stays empty.
		TalveDexCore.CreateInstance(app, false, false, "md5");
		RecordEventUtil.recordEvent("failing", true);
		LocalCollector.await("six stored", () -> DataBaseUtil.getRecords().size() == 6);
		assertTrue(collector.records().isEmpty());

		collector.collectorStatus = 200;
		RecordEventUtil.recordEvent("answering", true);
		// Once the collector answers, the six waiting rows plus "answering" go out: seven records,
		// each sent only once, and every row is then deleted.
		LocalCollector.await("all sent", () -> collector.records().size() == 7);
		LocalCollector.await("rows deleted", () -> DataBaseUtil.getRecords().isEmpty());
		assertEquals(2, collector.records("LD0000").size());
		assertEquals(2, collector.records("LD0002").size());
		assertEquals(3, events().size());
		// Only membership is checked, since stored rows and new events may arrive in either order.
		assertTrue(events().containsAll(java.util.Arrays.asList("offline", "failing", "answering")));
	}

	/**
	 * Event names sit at index 2 of either the per-call or the one-time event array, whichever key
	 * the record has.
	 */
	private List<String> events() throws Exception {
		List<String> events = new ArrayList<String>();
		for (JSONObject record : collector.records("LD0001")) {
			JSONArray values = record.getJSONArray(record.has("EventMessage") ? "EventMessage" : "OneTimeEventMessage");
			events.add(values.getString(2));
		}
		return events;
	}
}
