/*
 * Keeps a list of scheduled local notifications, fires them through AlarmManager and survives
 * process restarts. Commands arrive as broadcasts to the package name plus RECEIVER_ACTION;
 * NotificationReceiver dispatches on the "IntentType" extra to setAlarm, cancelAlarm, cancelAll or
 * the save and read methods. Each alarm Bundle lives in m_bundleArray keyed by "RequestCode" and
 * is mirrored to the private file notifyList.bin after every change. A repeating 30-second service
 * alarm restarts the service; onStartCommand reloads the file when the list is empty.
 * restoreAlarms then recomputes each remaining delay from the stored time stamp.
 */
package com.valtano.localnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyService extends Service  {
	/**
	 * The receiver is registered in onCreate and unregistered in onDestroy; it is only live while
	 * the service runs.
	 */
	private final String TAG = getClass().getName();
	private NotificationReceiver m_receiver = null;
	
	static public final int INTENT_SHOWNOTIFY = 0;
	static public final int INTENT_SETALARM = 1;
	static public final int INTENT_CANCELALARM = 2;
	static public final int INTENT_CANCELALL = 3;
	static public final int INTENT_SAVEINFO = 4;
	static public final int INTENT_READINFO = 5;
	static public final int INTENT_NONE = 6;
	
	static public String RECEIVER_ACTION = ".NotifyReceiver";

	public static String RECEIVER_TIME_TICK = ".TIME_TICK";
	
	static public String RECEIVER_AWAKEN = ".Awaken";
	
	/**
	 * One Bundle per alarm, unique by "RequestCode"; "Delay" and "Cycle" are in seconds and
	 * "TimeStamp" in milliseconds.
	 */
	private ArrayList<Bundle> m_bundleArray = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "NotifyService onCreate");
		if (null != m_receiver) {
			unregisterReceiver(m_receiver);
			m_receiver = null;
			m_bundleArray.clear();
			m_bundleArray = null;
		}
		if (null != m_receiver) {
			this.unregisterReceiver(m_receiver);
			m_receiver = null;
		}
		m_receiver = new NotificationReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getPackageName() + RECEIVER_ACTION);
		registerReceiver(m_receiver, intentFilter);
		m_bundleArray = new ArrayList<Bundle>();
		// Cancelling first means a restart replaces the tick alarm rather than adding a second
		// one.
		cancelTimeTickAlarm();
		setTimeTickAlarm();
	}
	
	@Override
	public int onStartCommand(Intent aIntent, int flags, int startId) {
		super.onStartCommand(aIntent, flags, startId);
		if (null == m_bundleArray) {
			m_bundleArray = new ArrayList<Bundle>();
		}
		// Reloading only when empty keeps the tick restarts from re-registering every alarm every
		// 30 seconds while the list is in memory.
		if (0==m_bundleArray.size()) {
			Class<?> cl = (Class<?>)aIntent.getSerializableExtra("ActivityClass");
			readBundleList(cl);
		}
		// With START_REDELIVER_INTENT the system restarts the service with the last intent, so
		// "ActivityClass" is still available to readBundleList.
		return NotifyService.START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "NotifyService onDestroy");
		cancelTimeTickAlarm();
		unregisterReceiver(m_receiver);
		m_receiver = null;
		m_bundleArray.clear();
		m_bundleArray = null;
    	// The package name plus RECEIVER_AWAKEN is broadcast as the service goes down.
    	sendBroadcast(new Intent(getPackageName() + RECEIVER_AWAKEN));
    	super.onDestroy();
	}
	
	public class NotificationReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Bundle bd = intent.getExtras();
	    	// Intents without a type fall through to the default case and do nothing.
	    	int intentType = bd.getInt("IntentType", INTENT_NONE);
	    	switch (intentType) {
	    		case INTENT_SHOWNOTIFY:
	    			showNotify(context, bd);
	    			break;
	    		case INTENT_SETALARM:
	    			setAlarm(bd);
	    			saveBundleList();
	    			break;
	    		case INTENT_CANCELALARM:
	    			cancelAlarm(bd);
	    			saveBundleList();
	    			break;
	    		case INTENT_CANCELALL:
	    			cancelAll();
	    			saveBundleList();
	    			break;
	    		case INTENT_SAVEINFO:
	    			saveBundleList();
	    			break;
	    		case INTENT_READINFO:
	    			Class<?> cl = (Class<?>)bd.getSerializable("ActivityClass");
	    			readBundleList(cl);
	    			break;
	    		default:
	    			break;
	    	}
	    }
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	static public void showNotify(Context context, Bundle bd) {
		Class<?> cl = (Class<?>)bd.getSerializable("ActivityClass");
		// The request code serves both as the PendingIntent code and as the notification id, so a
		// second notification with the same code replaces the first.
		int requestCode = bd.getInt("RequestCode");
		int icon = bd.getInt("Icon");
		String contentTitle = bd.getString("ContentTitle");
		String contentText = bd.getString("ContentText");
		int notificationNumber = bd.getInt("NotifyNumber");
		Notification notification = null;
		int sdkVersion = android.os.Build.VERSION.SDK_INT; 
		// Three builders cover the API ranges: build() from Jelly Bean on, getNotification() from
		// Honeycomb, and direct field setup with setLatestEventInfo below that.
		if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Intent intent = new Intent(context, cl);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, 131072);
			notification = new Notification.Builder(context)
					.setSmallIcon(icon)
					.setAutoCancel(true)
					.setNumber(notificationNumber)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(contentTitle)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentText(contentText)
					.setContentIntent(pendingIntent)
					.build();
		} else if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB && sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Intent intent = new Intent(context, cl);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, 131072);
			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(icon)
					.setAutoCancel(true)
					.setNumber(notificationNumber)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(contentTitle)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentText(contentText);
			builder.setContentIntent(pendingIntent);
			notification = builder.getNotification();
		} else if (sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification();
			notification.icon = icon;
			notification.defaults |= Notification.DEFAULT_SOUND;  
	        notification.flags = Notification.FLAG_AUTO_CANCEL;  
	        notification.number = notificationNumber;  
	        notification.when = System.currentTimeMillis();
	        Intent intent = new Intent(context, cl);
	        PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, 131072);
	        notification.setLatestEventInfo(context, contentTitle, contentText, pi);
		}
		NotificationManager notMan = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notMan.notify(requestCode, notification);
	}
	
	@SuppressWarnings("deprecation")
	private void setAlarm(Bundle bd) {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(getPackageName() + RECEIVER_ACTION);
		int sdkVersion = android.os.Build.VERSION.SDK_INT; 
		if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		// The alarm broadcast carries INTENT_SHOWNOTIFY and a copy of the notification fields, so
		// the receiver can call showNotify without looking up the list.
		intent.putExtra("IntentType", INTENT_SHOWNOTIFY);
		intent.putExtra("ActivityClass", bd.getSerializable("ActivityClass"));
		intent.putExtra("RequestCode", bd.getInt("RequestCode"));
		intent.putExtra("Icon", bd.getInt("Icon"));
		intent.putExtra("ContentTitle", bd.getString("ContentTitle"));
		intent.putExtra("ContentText", bd.getString("ContentText"));
		// NotifyNumber defaults to 1 here and in saveBundleList, so a bundle without it still
		// persists and reloads with a count.
		intent.putExtra("NotifyNumber", bd.getInt("NotifyNumber", 1));
		// Extras are not part of PendingIntent matching, so the same action and request code reuse
		// one PendingIntent; FLAG_UPDATE_CURRENT swaps in the new extras and setRepeating replaces
		// the old alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, bd.getInt("RequestCode"), 
															intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long first = System.currentTimeMillis();
		// The registration time is written into the caller's Bundle; restoreAlarms measures
		// elapsed time from it.
		bd.putLong("TimeStamp", first);
		am.setRepeating(
				AlarmManager.RTC_WAKEUP, 
				first + bd.getLong("Delay", 0)*1000, 
				bd.getLong("Cycle", 0)*1000, 
				pendingIntent);
		Log.e(TAG, "notification.delay : " + bd.getLong("Delay", 0));
		for (int i=0; i<m_bundleArray.size(); i++) {
			// A bundle with an existing request code overwrites the old entry, so the list never
			// holds two alarms with one code.
			if (m_bundleArray.get(i).getInt("RequestCode") == bd.getInt("RequestCode")) {
				m_bundleArray.set(i, bd);
				return;
			}
		}

		m_bundleArray.add(bd);
	}
	
	private void cancelAlarm(Bundle bd) {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(getPackageName() + RECEIVER_ACTION);
		// Only the action and request code have to match the PendingIntent from setAlarm for
		// am.cancel to find it; the missing extras do not matter.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, bd.getInt("RequestCode"), 
															intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
		// Removing during the for-each is followed at once by break, so the iterator is never
		// advanced after the change.
		for (Bundle mBundle : m_bundleArray) {
			if (mBundle.getInt("RequestCode") == bd.getInt("RequestCode")) {
				m_bundleArray.remove(mBundle);
				break;
			}
		}
		saveBundleList();
	}
	
	private void cancelAll() {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		for (Bundle mBundle : m_bundleArray) {
			Intent intent = new Intent(getPackageName() + RECEIVER_ACTION);
			// Each stored request code gets its own matching PendingIntent, since AlarmManager
			// cancels per PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, mBundle.getInt("RequestCode"), 
																intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pendingIntent);
		}
		m_bundleArray.clear();
		saveBundleList();
	}
	
	private void saveBundleList() {  
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = null;
		JSONObject jsonNotify = new JSONObject();
		try {
			// "ActivityClass" is not written; readBundleList puts back the class it is given.
			for (Bundle mBundle : m_bundleArray) {
				jsonObj = new JSONObject();
				jsonObj.put("Delay", mBundle.getLong("Delay", 0));
				jsonObj.put("Cycle", mBundle.getLong("Cycle", 0));
				jsonObj.put("RequestCode", mBundle.getInt("RequestCode"));
				jsonObj.put("Icon", mBundle.getInt("Icon"));
				jsonObj.put("ContentTitle", mBundle.getString("ContentTitle"));
				jsonObj.put("ContentText", mBundle.getString("ContentText"));
				jsonObj.put("NotifyNumber", mBundle.getInt("NotifyNumber", 1));
				jsonObj.put("TimeStamp", mBundle.getLong("TimeStamp"));
				jsonArr.put(jsonObj);
			}
			jsonNotify.put("Bundles", jsonArr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// MODE_PRIVATE overwrites the file each time, so it always holds the full current
			// list.
			FileOutputStream fos = openFileOutput("notifyList.bin", Context.MODE_PRIVATE);
			String jsonStr = jsonNotify.toString();
			Log.i(TAG, jsonStr);
			fos.write(jsonStr.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		Log.i(TAG, "SaveInfo completed.");
	}
	
	private void readBundleList(Class<?> cl) {
		String jsonStr = null;
		try {
			String strFile = this.getApplicationContext().getFilesDir() + File.separator + "notifyList.bin";
			File fp = new File(strFile);
			if (fp.exists()) {
				FileInputStream fis = openFileInput("notifyList.bin");
				// available() sizes the buffer for the whole file, and one read fills it.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				fis.close();
				jsonStr = new String(buffer, "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			m_bundleArray.clear();
		}
		// The list is emptied even when the file is missing; then no alarms are restored and
		// nothing is logged.
		m_bundleArray.clear();
		if (null != jsonStr) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(jsonStr);
				JSONArray jsonArr = jsonObj.getJSONArray("Bundles");
				for(int i=0; i<jsonArr.length(); i++) {
					JSONObject item = jsonArr.getJSONObject(i);
					Bundle bd = new Bundle();
					bd.putLong("Delay", item.getLong("Delay"));
					bd.putLong("Cycle", item.getLong("Cycle"));
					bd.putInt("RequestCode", item.getInt("RequestCode"));
					bd.putInt("Icon", item.getInt("Icon"));
					bd.putString("ContentTitle", item.getString("ContentTitle"));
					bd.putString("ContentText", item.getString("ContentText"));
					bd.putInt("NotifyNumber", item.getInt("NotifyNumber"));
					bd.putLong("TimeStamp", item.getLong("TimeStamp"));
					bd.putSerializable("ActivityClass", cl);
					m_bundleArray.add(bd);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			restoreAlarms();
			Log.i(TAG, "ReadInfo completed.");
		}
	}

	private void restoreAlarms() {
		Iterator<Bundle> iterator = m_bundleArray.iterator();  
		for(int i=0; i< m_bundleArray.size(); i++) {
			Bundle mBundle = m_bundleArray.get(i);
			iterator.next();
			long now = new Date().getTime();
			//已经提前注册但闹钟没有触发的重新注册，已经触发的按照新周期下次触发时间注册
			if (now - mBundle.getLong("TimeStamp") < mBundle.getLong("Delay")*1000) {
				long newdelay = (long)((mBundle.getLong("Delay")*1000 - now + mBundle.getLong("TimeStamp"))*0.001);
				mBundle.putLong("Delay", newdelay);
			} 
			else {
				// A one-shot alarm whose time has passed is dropped here, so it never fires again
				// after a restart.
				if (0==mBundle.getLong("Cycle")) {
					iterator.remove();
					// the next element has moved down to index i
					i--;
					continue;
				}
				// Example: Delay 60 s, Cycle 300 s, stored 150000 ms ago; 90 s have passed since
				// the first firing, 90 % 300 = 90, and the new Delay is 300 − 90 = 210 s, the next
				// slot in the cycle.
				long newdelay = mBundle.getLong("Cycle") - (long)(((now - mBundle.getLong("TimeStamp") - mBundle.getLong("Delay")*1000)*.001)%(mBundle.getLong("Cycle")));
				mBundle.putLong("Delay", newdelay);
			}
			// setAlarm stamps the current time into the bundle and writes it back to the same
			// index, so the list keeps its size while being iterated.
			setAlarm(mBundle);
		}
	}

	private void setTimeTickAlarm() {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The service is the target, so each tick starts NotifyService again; the main activity
		// class rides along for onStartCommand.
		Intent intent = new Intent(getApplicationContext(), NotifyService.class);
		int sdkVersion = android.os.Build.VERSION.SDK_INT; 
		if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		Class<?> cl = BootCompletedReceiver.getMainActivity(getApplicationContext());
		intent.putExtra("ActivityClass", cl);

		// Integer.MAX_VALUE as the request code keeps this PendingIntent apart from notification
		// alarms, which are broadcasts with their own codes.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), Integer.MAX_VALUE, 
																intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long first = System.currentTimeMillis();
		am.setRepeating(
				AlarmManager.RTC_WAKEUP, 
				first, 
				10000*3, 
				pendingIntent);
	}

	private void cancelTimeTickAlarm() {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), NotifyService.class);
		int sdkVersion = android.os.Build.VERSION.SDK_INT; 
		if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		Class<?> cl = BootCompletedReceiver.getMainActivity(getApplicationContext());
		intent.putExtra("ActivityClass", cl);

		// The intent and request code match setTimeTickAlarm, so am.cancel hits that
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), Integer.MAX_VALUE, 
																intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
	}
}
