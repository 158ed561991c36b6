/*
 * Sends the receiver's alarm and boot broadcasts inside Robolectric and checks the result through
 * the stored list, read back with MainActivity.retrieveList, or through the shadow alarm schedule.
 * Setup installs a launchable Mail package and makes it the foreground task, so every counted
 * alarm is expected to land on Mail. Tests that must count from the very first alarm set
 * firstAlarm to false beforehand.
 */
package com.dalrono.frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CounterReceiverTest {

	Context app;
	SharedPreferences settings;

	@Before
	public void foregroundMail() {
		app = RuntimeEnvironment.getApplication();
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		Host.install("com.example.mail", "Mail", true);
		Host.foreground("com.example.mail");
	}

	/**
	 * Idling the main looper delivers the broadcast before the caller asserts; without it the
	 * receiver may not have run yet.
	 */
	void send(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the first stored app's count at period index 4, which covers today's entries; it
	 * assumes Mail is the only or first app and returns 0 when nothing was stored.
	 */
	int mailToday() {
		List<App> apps = MainActivity.retrieveList(app);
		return apps.isEmpty() ? 0 : apps.get(0).getTimeCount(4);
	}

	@Test
	public void alarmsAfterTheFirstCountTheForegroundApp() throws Exception {
		Host.start();
		// The first alarm records nothing, and the two after it add 30 seconds each when no
		// accuracy is set, so 2 x 30 = 60.
		send("com.dalrono.frequency.alarmaction");
		assertTrue(MainActivity.retrieveList(app).isEmpty());
		send("com.dalrono.frequency.alarmaction");
		send("com.dalrono.frequency.alarmaction");
		assertEquals("Mail", MainActivity.retrieveList(app).get(0).getName());
		assertEquals(60, mailToday());
	}

	@Test
	public void aCountGoesToTheAppWithTheSamePackageNotOneStartingWithIt() {
		Host.store("[" + Host.app("", "Mailbox", "com.example.mailbox", Host.entry(0, 0)) + ","
				+ Host.app("", "Mail", "com.example.mail", Host.entry(0, 0)) + "]", "[]");
		// Clearing firstAlarm makes this single broadcast count; its 30 seconds land on Mail at
		// index 1 while Mailbox, listed first, stays at 0.
		settings.edit().putBoolean("firstAlarm", false).commit();
		send("com.dalrono.frequency.alarmaction");
		List<App> apps = MainActivity.retrieveList(app);
		assertEquals(0, apps.get(0).getTimeCount(4));
		assertEquals(30, apps.get(1).getTimeCount(4));
	}

	@Test
	public void nothingIsCountedWithTheScreenOffLockedOrTrackingOff() {
		settings.edit().putBoolean("firstAlarm", false).commit();
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(power).setIsInteractive(false);
		send("com.dalrono.frequency.alarmaction");
		shadowOf(power).setIsInteractive(true);
		shadowOf(keyguard).setinRestrictedInputMode(true);
		send("com.dalrono.frequency.alarmaction");
		shadowOf(keyguard).setinRestrictedInputMode(false);
		settings.edit().putBoolean("tracking", false).commit();
		send("com.dalrono.frequency.alarmaction");
		assertEquals(0, mailToday());
		// With accuracy set to 15, one alarm adds 15 seconds, so the 15 also shows that the three
		// earlier broadcasts added nothing.
		settings.edit().putBoolean("tracking", true).putString("accuracy", "15").commit();
		send("com.dalrono.frequency.alarmaction");
		assertEquals(15, mailToday());
	}

	@Test
	public void bootArmsTheAlarmOnlyWithRunAtStartupAndTracking() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		settings.edit().putString("accuracy", "15").commit();
		// Boot schedules nothing while startup is unset or tracking is off; only with both on is
		// the alarm armed, at 15 seconds times 1000 = 15000 ms.
		send(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		settings.edit().putBoolean("startup", true).putBoolean("tracking", false).commit();
		send(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		settings.edit().putBoolean("tracking", true).commit();
		send(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(15000, alarms.peekNextScheduledAlarm().interval);
	}
}
