package com.drabevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valtano.localnotification.NotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The example game: a plain activity stands for the game, which then makes the calls a game makes.
 * Android's part is played by Robolectric. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/** The game's own activity. */
	public static class GameActivity extends Activity {
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void play() {
		Activity game = Robolectric.setupActivity(GameActivity.class);
		System.out.println("game started: " + game.getClass().getSimpleName());

		// Local notifications: start the service, then ask it for an alarm in 30 seconds.
		Intent service = new Intent(game, NotifyService.class).putExtra("ActivityClass", GameActivity.class);
		Robolectric.buildService(NotifyService.class, service).create().startCommand(0, 1);
		game.sendBroadcast(new Intent(game.getPackageName() + NotifyService.RECEIVER_ACTION)
				.putExtra("IntentType", NotifyService.INTENT_SETALARM).putExtra("ActivityClass", GameActivity.class)
				.putExtra("RequestCode", 1).putExtra("Icon", android.R.drawable.ic_dialog_info)
				.putExtra("ContentTitle", "Energy full").putExtra("ContentText", "Come back and play")
				.putExtra("Delay", 30L).putExtra("Cycle", 0L));
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.operation.isBroadcast()) {
				System.out.println("alarm scheduled in " + (alarm.triggerAtTime - System.currentTimeMillis() + 500) / 1000 + " s");
				alarms.fireAlarm(alarm);
				idle();
			}
		}
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification posted: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getString(Notification.EXTRA_TEXT));
		}
	}
}
