/*
 * Receives broadcasts and starts NotifyService. It passes the app's launch activity class as the
 * "ActivityClass" extra, so the service knows which activity to open.
 */
package com.valtano.localnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Restarts NotifyService after a boot and after the service sends its ".Awaken" broadcast on destroy,
 * so that saved alarms are restored. Notifications open the app's launch activity.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, NotifyService.class);
		// May be null when the app has no launch activity or its class cannot be loaded.
		service.putExtra("ActivityClass", getMainActivity(context));
		context.startService(service);
	}

	public static Class<?> getMainActivity(Context context) {
		// The component of the package's launcher intent names the launch activity, which
		// Class.forName then loads.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return null;
		}
		try {
			return Class.forName(launch.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			Log.e("BootCompletedReceiver", e.toString());
			return null;
		}
	}
}
