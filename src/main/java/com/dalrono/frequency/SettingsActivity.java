/*
 * Shows the preference screen from R.xml.settings and reacts to changes of the "tracking",
 * "startup" and "accuracy" keys. Turning tracking on or changing accuracy asks MainActivity to set
 * up the alarm, while turning tracking off cancels it here. Each listener shows a toast and
 * returns true so the new value is saved. showProDialog builds an alert whose title depends on its
 * argument and sets a font on its message text.
 */
package com.dalrono.frequency;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings);
		
		ListPreference accuracy = (ListPreference)findPreference("accuracy");
		CheckBoxPreference tracking = (CheckBoxPreference)findPreference("tracking");
		CheckBoxPreference startup = (CheckBoxPreference)findPreference("startup");
		
		tracking.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the checkbox's new Boolean, and its text form tells on from off.
				if (newValue.toString().equals("true"))
				{
					MainActivity.setupAlarm();
				}
				else
				{
					cancelAlarm();
				}
				Toast.makeText(getApplicationContext(), "Settings saved", Toast.LENGTH_LONG).show();
				return true;
			}
		});
		startup.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Toast.makeText(getApplicationContext(), "Settings saved", Toast.LENGTH_LONG).show();
				return true;
			}
		});
		accuracy.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new text is passed in directly because the stored value is not yet updated
				// when this listener runs.
				MainActivity.setupAlarm(newValue.toString());
				Toast.makeText(getApplicationContext(), "Settings saved", Toast.LENGTH_LONG).show();
				return true;
			}
		});
	}
	
	void cancelAlarm() {
		Log.i("wbbug", "Cancelling alarm from SettingsActivity");
		// The action and request code 0 must match those used when scheduling, since
		// AlarmManager.cancel only removes alarms whose PendingIntent matches this one.
		Intent i1 = new Intent("com.dalrono.frequency.alarmaction");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i1, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
	
	void showProDialog(int i) {
		String title = "";
		
		// Any other value leaves the title empty.
		switch (i) {
		case 1:
			title = "Running at startup is a Pro feature";
			break;
		case 2:
			title = "Changing accuracy is a Pro feature";
			break;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(title)
			   .setMessage("For only $0.99, Frequency Pro offers the following features:\n\n" +
			   		"\u2713 The option to have Frequency start in the background at device start-up. In the Free version, each time you boot your device, you must run the app once for it to begin running in the background.\n\n" +
			   		"\u2713 Set the app tracking accuracy. The more accurate it is, the more battery it consumes and vice-versa.")
			   .setPositiveButton("Get Pro!", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalrono.frequency"));
	               	   startActivity(browserIntent);
	               }
	           })
	           .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   
	               }
	           });
		
		AlertDialog dialog = builder.create();
		dialog.show();
		// Looked up after show(), once the dialog's views exist.
		TextView messagetext = (TextView)dialog.findViewById(android.R.id.message);
		Typeface customfont = Typeface.createFromAsset(getAssets(),  "fonts/Roboto-Light.ttf");
		messagetext.setTypeface(customfont);
		
	}
	
}
