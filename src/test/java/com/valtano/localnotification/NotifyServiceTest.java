/*
 * Tests NotifyService under Robolectric. The service is started with the activity class to open,
 * then driven by broadcasts whose action is the package name plus RECEIVER_ACTION; each
 * broadcast's IntentType picks set, cancel, cancel all or save. Alarms are read back from
 * ShadowAlarmManager, with the service's own repeating 30-second service alarm filtered out. Other
 * tests check the notification posted when an alarm fires, the restart after the service is
 * destroyed, and the restoring of alarms from notifyList.bin.
 */
package com.valtano.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

	/**
	 * Passed as the "ActivityClass" extra. The restart test also registers it as the launcher
	 * activity.
	 */
	public static class GameActivity extends Activity {
	}

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void startService() {
		Intent start = new Intent(app, NotifyService.class).putExtra("ActivityClass", GameActivity.class);
		// startCommand(0, 1) passes flags 0 and start id 1, after create has run.
		Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);
	}

	private void send(int type, int requestCode, long delay, long cycle, String title) {
		// Delay and Cycle are in seconds. For example, a delay of 60 gives a trigger about 60000
		// ms ahead, and a cycle of 100 gives an interval of 100000 ms.
		Intent intent = new Intent(app.getPackageName() + NotifyService.RECEIVER_ACTION)
				.putExtra("IntentType", type).putExtra("ActivityClass", GameActivity.class)
				.putExtra("RequestCode", requestCode).putExtra("Icon", android.R.drawable.ic_dialog_info)
				.putExtra("ContentTitle", title).putExtra("ContentText", "text " + title)
				.putExtra("NotifyNumber", 3).putExtra("Delay", delay).putExtra("Cycle", cycle);
		app.sendBroadcast(intent);
		// The broadcast reaches the receiver through the main looper, so idling is needed before
		// any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Alarms the service set for notifications; the service's own 30 s tick is left out. */
	private List<ScheduledAlarm> notifyAlarms() {
		List<ScheduledAlarm> list = alarms.getScheduledAlarms();
		// Drops every alarm that repeats every 30000 ms and targets a service. A notification
		// alarm of exactly that shape would be dropped too.
		list.removeIf(a -> a.interval == 30000 && a.operation.isService());
		return list;
	}

	@Test
	public void setAlarmSchedulesItAndFiringPostsTheNotification() {
		startService();
		long now = System.currentTimeMillis();
		send(NotifyService.INTENT_SETALARM, 7, 60, 0, "Energy full");

		List<ScheduledAlarm> list = notifyAlarms();
		assertEquals(1, list.size());
		// now is read before the broadcast, so a one-second tolerance covers the time until the
		// alarm is set.
		assertEquals(60000, list.get(0).triggerAtTime - now, 1000);

		// Firing the alarm sends its PendingIntent, and idling lets the service post the
		// notification. It is posted under the RequestCode, 7, with NotifyNumber as its number.
		alarms.fireAlarm(list.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("text Energy full", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(3, n.number);
	}

	@Test
	public void cancelRemovesOneAndCancelAllClearsThem() {
		startService();
		send(NotifyService.INTENT_SETALARM, 1, 60, 0, "a");
		send(NotifyService.INTENT_SETALARM, 2, 90, 0, "b");
		send(NotifyService.INTENT_SETALARM, 3, 120, 0, "c");
		assertEquals(3, notifyAlarms().size());

		// The cancel names the alarm by RequestCode 2; the other two alarms stay.
		send(NotifyService.INTENT_CANCELALARM, 2, 0, 0, "b");
		assertEquals(2, notifyAlarms().size());

		// Cancel-all clears every notification alarm, whatever request code it carries.
		send(NotifyService.INTENT_CANCELALL, 0, 0, 0, "");
		assertTrue(notifyAlarms().isEmpty());
	}

	@Test
	public void destroyedServiceIsStartedAgainForTheLaunchActivity() {
		ComponentName game = new ComponentName(app, GameActivity.class);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A MAIN/LAUNCHER filter for GameActivity lets the package manager resolve the launch
		// activity that the restarted service is pointed at.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		Intent start = new Intent(app, NotifyService.class).putExtra("ActivityClass", GameActivity.class);
		// Destroyed right after its start command; the idle below runs whatever onDestroy posted.
		Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1).destroy();
		shadowOf(Looper.getMainLooper()).idle();

		Intent restarted = shadowOf(app).getNextStartedService();
		assertEquals(NotifyService.class.getName(), restarted.getComponent().getClassName());
		assertEquals(GameActivity.class, restarted.getSerializableExtra("ActivityClass"));
	}

	/**
	 * Builds one entry in the layout the service reads from notifyList.bin under "Bundles".
	 * TimeStamp is the wall-clock time, in ms, at which the alarm was set.
	 */
	private static JSONObject saved(int requestCode, long delay, long cycle, long timeStamp) throws Exception {
		return new JSONObject().put("Delay", delay).put("Cycle", cycle).put("RequestCode", requestCode)
				.put("Icon", 0).put("ContentTitle", "t" + requestCode).put("ContentText", "x")
				.put("NotifyNumber", 1).put("TimeStamp", timeStamp);
	}

	@Test
	public void restartedServiceRestoresSavedAlarms() throws Exception {
		long wall = new java.util.Date().getTime();
		JSONArray bundles = new JSONArray()
				.put(saved(1, 60, 0, wall - 10000))    // pending: 50 s left
				.put(saved(2, 60, 0, wall - 120000))   // one-shot, already fired: dropped
				.put(saved(3, 60, 100, wall - 130000)); // cyclic: fired 70 s ago, next in 30 s
		// Written before the start, because the service reads the file when it starts.
		FileOutputStream out = app.openFileOutput("notifyList.bin", Context.MODE_PRIVATE);
		out.write(new JSONObject().put("Bundles", bundles).toString().getBytes("UTF-8"));
		out.close();

		long now = System.currentTimeMillis();
		startService();

		List<ScheduledAlarm> list = notifyAlarms();
		// Two alarms rather than three, because the one-shot entry whose time has passed is not
		// restored.
		assertEquals(2, list.size());
		// Sorting by interval puts the one-shot alarm (interval 0) first and the cyclic one
		// (interval 100000) second.
		list.sort((a, b) -> Long.compare(a.interval, b.interval));
		assertEquals(50000, list.get(0).triggerAtTime - now, 1500);
		assertEquals(30000, list.get(1).triggerAtTime - now, 1500);
		assertEquals(100000, list.get(1).interval);

		// saved again after the restore, then restored by a new start: the same times, less the
		// whole seconds that each restore rounds off
		send(NotifyService.INTENT_SAVEINFO, 0, 0, 0, "");
		startService();
		list = notifyAlarms();
		list.sort((a, b) -> Long.compare(a.interval, b.interval));
		// The tolerance grows to 2500 ms because two restores have now each rounded off part of a
		// second.
		assertEquals(50000, list.get(0).triggerAtTime - now, 2500);
		assertEquals(30000, list.get(1).triggerAtTime - now, 2500);
	}
}
