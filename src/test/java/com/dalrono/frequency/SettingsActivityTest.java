/*
 * Opens SettingsActivity after a main-screen start and clicks its preference rows by position,
 * checking the alarm schedule and the saved-settings toast after each change.
 */
package com.dalrono.frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

	@Test
	public void eachSettingRearmsOrCancelsTheAlarmAndIsSaved() throws Exception {
		Host.start();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		ListView preferences = settings.getListView();

		// Row 0 toggles tracking: off cancels every scheduled alarm, and on again schedules one at
		// 30000 ms, the interval used when no accuracy is chosen.
		preferences.performItemClick(null, 0, 0); // Tracking off
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		preferences.performItemClick(null, 0, 0); // Tracking on
		assertEquals(30000, alarms.peekNextScheduledAlarm().interval);

		preferences.performItemClick(null, 2, 0); // Accuracy
		// Idling lets the accuracy dialog appear; item 3 is its one-minute choice, and the second
		// idle lets that choice be handled.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 1 minute
		shadowOf(Looper.getMainLooper()).idle();
		// The new interval replaces the old alarm rather than adding a second one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(60000, alarms.peekNextScheduledAlarm().interval);

		// Resetting toasts makes sure the toast asserted below comes from the startup click.
		ShadowToast.reset();
		preferences.performItemClick(null, 1, 0); // Run at startup
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("startup", false));
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
	}
}
