/*
 * Checks the alarms that LocalNotificationManager schedules from JSON strings, and the
 * notification a fired alarm shows. setUp starts the game so the app and its alarm manager exist,
 * and scheduled() reads the shadow alarm manager back as sorted "action interval content" lines.
 * tearDown sets the alarm suffix with an empty JSON object, so a suffix set by one test is not
 * left for the next.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrolin.fantasy.quickghxd.MyGame;

import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Alarms the engine sets through LocalNotificationManager, and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		GameRun.freshProcess();
		MyGame game = GameRun.start().get();
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		LocalNotificationManager.setAlarmSuffixWithJson("{}");
		GameRun.settle();
	}

	private static String alarm(long at, String id, String msg) {
		// Builds the JSON the engine sends: trigger time in milliseconds, alarm id and message,
		// all as strings.
		return "{\"ltimemilsec\":\"" + at + "\",\"alarmid\":\"" + id + "\",\"msg\":\"" + msg + "\"}";
	}

	private List<String> scheduled() {
		List<String> list = new ArrayList<String>();
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// The intent saved in the alarm's PendingIntent carries the action and the message as
			// the "content" extra.
			Intent i = shadowOf(a.operation).getSavedIntent();
			list.add(i.getAction() + " " + a.interval + " " + i.getStringExtra("content"));
		}
		// Natural string order, so comparisons do not depend on the order in which alarms were
		// scheduled.
		list.sort(null);
		return list;
	}

	@Test
	public void firedAlarmShowsNotificationThatOpensGame() {
		long at = System.currentTimeMillis() + 3600000;
		// One hour ahead; the alarm must be scheduled at exactly this millisecond.
		LocalNotificationManager.addAlarmWithJson(alarm(at, "7", "体力已回满"));
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(at, alarm.triggerAtTime);

		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) GameApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id equals the alarm id, 7.
		Notification shown = shadowOf(manager).getNotification(7);
		assertEquals("永恒之歌", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("体力已回满", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher_fantasy, shown.getSmallIcon().getResId());
		assertEquals(MyGame.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmsAreReplacedRemovedAndOnlyValidJsonSchedules() {
		long at = System.currentTimeMillis() + 60000;
		// An interval of 86400 seconds is scheduled as 86,400,000 ms, one day.
		LocalNotificationManager.addRepeatingAlarmWithJson("{\"ltimemilsec\":\"" + at + "\",\"intervalsec\":\"86400\",\"alarmid\":\"3\",\"msg\":\"每日签到\"}");
		LocalNotificationManager.addAlarmWithJson(alarm(at, "7", "旧"));
		// A second alarm with the same id replaces the first, so only "新" remains under id 7.
		LocalNotificationManager.addAlarmWithJson(alarm(at, "7", "新"));
		// Text that is not JSON, and an alarm with an empty message, must schedule nothing.
		LocalNotificationManager.addAlarmWithJson("not json");
		LocalNotificationManager.addAlarmWithJson(alarm(at, "9", ""));
		assertEquals("a day in seconds repeats daily", List.of("ledofantasy3 86400000 每日签到", "ledofantasy7 0 新"), scheduled());

		LocalNotificationManager.removeAlarmWithJson("{\"alarmid\":\"3\"}");
		assertEquals(List.of("ledofantasy7 0 新"), scheduled());
		LocalNotificationManager.removeAllAlarmWithJson("");
		assertEquals(List.of(), scheduled());

		// Once a suffix is set, it replaces the default action prefix, and removal by id finds the
		// alarm under the new name.
		LocalNotificationManager.setAlarmSuffixWithJson("{\"suffix\":\"night\"}");
		LocalNotificationManager.addAlarmWithJson(alarm(at, "8", "夜间活动"));
		assertEquals(List.of("night8 0 夜间活动"), scheduled());
		LocalNotificationManager.removeAlarmWithJson("{\"alarmid\":\"8\"}");
		assertEquals(List.of(), scheduled());
	}
}
