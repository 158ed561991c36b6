/*
 * Handles each broadcast it receives and, when tracking is on, records the app whose activity is
 * on top of the most recent task through MainActivity.addToAppList. Settings come from the default
 * SharedPreferences: "tracking" defaults to on and "startup" to off. "firstAlarm" defaults to
 * true, so the first counting broadcast is skipped and clears the flag. On boot completion with
 * startup and tracking on, it also re-registers itself and reschedules the repeating alarm, then
 * falls through to the counting step.
 */
package com.dalrono.frequency;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class CounterReceiver extends BroadcastReceiver {

	MainActivity instance;
	Context receiverContext;
	ActivityManager activityManager;
	
	public CounterReceiver(MainActivity m) {
		this.instance = m;
	}
	
	public CounterReceiver() {
		
	}

	@Override
	public void onReceive(Context receiveContext, Intent intent) {
		receiverContext = receiveContext;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(receiverContext.getApplicationContext());
		// If called from Boot Completed,
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (sharedPrefs.getBoolean("startup", false) && sharedPrefs.getBoolean("tracking", true)) {
				Log.i("wbbug", "Boot registered from Frequency");
				receiverContext.getApplicationContext().registerReceiver(this, new IntentFilter("com.dalrono.frequency"));
				// Re setup the alarm
				Intent i1 = new Intent("com.dalrono.frequency.alarmaction");
				PendingIntent pi = PendingIntent.getBroadcast(receiverContext, 0, i1, 0);
				AlarmManager am = (AlarmManager) receiverContext.getSystemService(Context.ALARM_SERVICE);
			     Calendar calendar = Calendar.getInstance();
			     calendar.setTimeInMillis(System.currentTimeMillis());
			    // accuracy is stored as text holding seconds; the default "30" gives 30 * 1000 =
			    // 30000 ms between alarms.
			    long alarmInterval = Integer.parseInt(sharedPrefs.getString("accuracy", "30"))*1000;
			     // RTC alarms start from now and do not wake a sleeping device. The action and
			     // request code 0 match SettingsActivity.cancelAlarm, so that method can cancel
			     // this alarm.
			     am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), alarmInterval, pi);
			}
		}
		
		// Do the normal time counter stuff
		if (sharedPrefs.getBoolean("tracking", true) && !sharedPrefs.getBoolean("firstAlarm", true)) {
			Log.i("wbbug", "ALARM WENT OFF");
			// Get the current running process so that we can add it to the list
			activityManager = (ActivityManager) receiverContext.getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningTasks(1) yields only the most recent task, and its top activity's
			// component is what gets counted.
			ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
			// add it to list
			MainActivity.addToAppList(componentInfo, receiverContext);
		} else if (sharedPrefs.getBoolean("firstAlarm", true)){
			// Skip counting on the first alarm and clear the flag
			Log.i("wbbug", "ALARM WENT OFF BUT WAS FIRST ALARM");
			// commit writes synchronously, so the next alarm already sees the cleared flag.
			sharedPrefs.edit().putBoolean("firstAlarm", false).commit();
		}
		else { // don't do anything, tracking is off
			Log.i("wbbug", "ALARM WENT OFF BUT TRACKING IS OFF");
		}
	}

}
