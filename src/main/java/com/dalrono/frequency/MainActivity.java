/*
 * Tracks how long apps are used and shows the totals in a list whose content is chosen by two
 * action-bar spinners. Usage lives in the static lists appList and noShowList, which storeList
 * saves as JSON strings in the app's private SharedPreferences and which retrieveList and
 * noShowRetrieveList read back. setupAlarm schedules a repeating broadcast at the accuracy
 * interval and registers a CounterReceiver, while addToAppList passes the accuracy setting to the
 * matching App's addCount when the screen is on and unlocked. Each spinner change puts a new
 * MainFragment in the container; its onResume calls getList to start an AppsLoader, and
 * finalizeList filters, sorts and hands the apps to a ListLoader. Most helpers are static and read
 * the context, spinners and views kept in static fields, so onCreate and the fragment's
 * onCreateView must run before them.
 */
package com.dalrono.frequency;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrono.frequency.asynctasks.AppsLoader;
import com.dalrono.frequency.asynctasks.ListLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both spinners report to onItemSelected here, while the action-bar navigation callback does
 * nothing and returns false.
 */
public class MainActivity extends FragmentActivity implements
		ActionBar.OnNavigationListener, OnItemSelectedListener {

	/**
	 * Set in onCreate and read by the static helpers such as setupAlarm, cancelAlarm and
	 * showProDialog; isAppLaunchable treats a null value as launchable.
	 */
	static Context context;
	static MainFragment currentFrag;
	static MainActivity mainActivity;
	/**
	 * Matched in onActivityResult, so returning from SettingsActivity triggers checkProSettings.
	 */
	private static final int SETTINGS_REQUEST_CODE = 1;
	static int SETTINGS_ERROR_CODE = 0;
	ActivityManager am;
	/**
	 * In-memory copies of the stored lists, reloaded from SharedPreferences in several places and
	 * written back by storeList.
	 */
	public static List<App> appList;
	public static List<App> noShowList;
	/**
	 * Kept static so the static position getters can be called from the fragment and its helpers.
	 */
	private static Spinner firstSpinner;
	private static Spinner secondSpinner;
	/**
	 * Holds the one registered receiver; null means none is registered and the next
	 * registerCounterReceiver call creates one.
	 */
	static CounterReceiver counterReceiver;
	
	static final boolean PRO = true;

	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * current dropdown position.
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		mainActivity = this;
		
		// show the help dialog if it wasn't shown previously
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The flag is committed before the dialog opens, so the getting-started dialog appears
		// only on the first launch.
		if (!sharedPrefs.getBoolean("startupdialogshown", false)) {
			sharedPrefs.edit().putBoolean("startupdialogshown", true).commit();
			showHelpDialog(false);
		}

		// Set up the action bar with the two dropdown spinners.
		final String[] firstSpinnerChoices = new String[] {
				getString(R.string.title_section1),
				getString(R.string.title_section2),
				getString(R.string.title_section3) };

		final String[] secondSpinnerChoices = new String[] {
				getString(R.string.spinner2_1),
				getString(R.string.spinner2_2),
				getString(R.string.spinner2_3),
				getString(R.string.spinner2_4),
				getString(R.string.spinner2_5), };

		final ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_custom);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		firstSpinner = (Spinner) findViewById(R.id.firstSpinner);
		secondSpinner = (Spinner) findViewById(R.id.secondSpinner);

		// Specify the layout to use when the list of choices appears
		SpinnerArrayAdapter firstAdapter = new SpinnerArrayAdapter(this,
				R.layout.spinner_style, firstSpinnerChoices);
		firstAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Specify the layout to use when the list of choices appears
		SpinnerArrayAdapter secondAdapter = new SpinnerArrayAdapter(this,
				R.layout.spinner_style, secondSpinnerChoices);
		secondAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		firstSpinner.setAdapter(firstAdapter);
		secondSpinner.setAdapter(secondAdapter);

		// Selecting an item in either spinner runs onItemSelected, which rebuilds the list
		// fragment.
		firstSpinner.setOnItemSelectedListener(this);
		secondSpinner.setOnItemSelectedListener(this);

		// retrieveList returns an empty list rather than null when the stored JSON is missing or
		// unreadable, so the lists are loaded from storage here.
		if (retrieveList(this) != null) {
			appList = retrieveList(this);
		}
		if (noShowRetrieveList(this) != null) {
			noShowList = noShowRetrieveList(this);
		}
		
	}

	@Override
	protected void onResume() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Tracking defaults to on, so the alarm is set up on every resume until the setting is
		// turned off.
		if (prefs.getBoolean("tracking", true)) {
			setupAlarm();
		} else {
			cancelAlarm();
		}
		super.onResume();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Menu items are matched by their title text; any item other than Settings and Help opens
		// the pro dialog with title case 0.
		if (item.toString().equals("Settings")) {
			Intent i = new Intent(this, SettingsActivity.class);
			startActivityForResult(i, SETTINGS_REQUEST_CODE);
		} else if (item.toString().equals("Help")) {
			showHelpDialog(true);
		} else {
			showProDialog(0);
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SETTINGS_REQUEST_CODE:

			checkProSettings();
			break;
		}
	}

	/**
	 * Only logs the current accuracy and startup settings, using the same defaults of "30" and
	 * true that the rest of the code uses.
	 */
	static void checkProSettings() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Log.i("wbbug",
				"New preferences: Accuracy: "
						+ sharedPrefs.getString("accuracy", "30") + " Startup: "
						+ sharedPrefs.getBoolean("startup", true));
	}

	

	/**
	 * optionsSelected only picks the title: "Help" when opened from the menu, "Getting Started" on
	 * first launch.
	 */
	void showHelpDialog(boolean optionsSelected) {
		String title = "";
		if (optionsSelected) {
			title = "Help";
		} else {
			title = "Getting Started";
		}

		String message = "Frequency tracks what apps you use and how long you use them. The app doesn't need to be running to record this info, as it runs in the background.\n\nBecause you have the Pro Version, the app can run in the background right when your device starts up. If you have the \"Run at startup\" setting turned off, you must run the app at least once each time the device boots for the app to run in the background.\n\nThe No-Show List is simply a way to separate apps from the Used Apps or All Installed lists that you don't want to appear there, such as apps that are system apps and you don't care about how much you \"use\" them.";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(title)
				.setMessage(message)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		// The message view is looked up after show(), once the dialog's views exist, so the Roboto
		// Light asset font can be applied to it.
		TextView messagetext = (TextView) dialog
				.findViewById(android.R.id.message);
		Typeface customfont = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		messagetext.setTypeface(customfont);
	}

	/**
	 * notPro values 0 to 3 each select a title; any other value leaves the title empty.
	 */
	static void showProDialog(int notPro) {
		String title = "";

		switch (notPro) {
		case 0:
			title = "Why get Frequency Pro?";
			break;
		case 1:
			title = "Running at startup is a Pro feature";
			break;
		case 2:
			title = "Changing accuracy is a Pro feature";
			break;
		case 3:
			title = "Running at startup and changing accuracy are Pro features";
			break;
		}

		// Built on the static context, so onCreate must have run first.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(title)
				.setMessage(
						"For only $0.99, Frequency Pro offers the following features:\n\n"
								+ "\u2713 The option to have Frequency start in the background at device start-up. In the Free version, each time you boot your device, you must run the app once for it to begin running in the background.\n\n"
								+ "\u2713 Set the app tracking accuracy. The more accurate it is, the more battery it consumes and vice-versa.")
				.setPositiveButton("Get Pro!",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=com.dalrono.frequency"));
								context.startActivity(browserIntent);

							}
						})
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		TextView messagetext = (TextView) dialog
				.findViewById(android.R.id.message);
		Typeface customfont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		messagetext.setTypeface(customfont);

	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {

		return false;
	}

	/**
	 * Returns the section index: 0 and 1 are loaded lists, and 2 is treated as the No-Show List by
	 * appClicked.
	 */
	static int getLeftSpinnerPosition() {
		return firstSpinner.getSelectedItemPosition();
	}

	/**
	 * Returns the time-period index that is passed to App.getTimeCount and to ListComparator.
	 */
	public static int getRightSpinnerPosition() {
		return secondSpinner.getSelectedItemPosition();
	}

	/**
	 * Marks firstAlarm, makes sure a receiver is registered, then schedules an RTC broadcast with
	 * action "com.dalrono.frequency.alarmaction" that starts now and repeats. The interval is the
	 * accuracy preference in seconds times 1000, so "30" gives 30000 ms. AlarmManager replaces an
	 * earlier alarm that uses an equal PendingIntent, so calling this on every resume keeps one
	 * schedule.
	 */
	static void setupAlarm() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("firstAlarm", true).commit();
		
		registerCounterReceiver();

		Intent i = new Intent("com.dalrono.frequency.alarmaction");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// interval between each trigger is the accuracy setting in seconds
		long interval = Integer.parseInt(prefs.getString("accuracy", "30")) * 1000;

		// repeat trigger at that interval
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				interval, pi);
	}
	
	/**
	 * Same as setupAlarm(), except that the interval comes from the argument, so "60" repeats
	 * every 60000 ms.
	 */
	static void setupAlarm(String repeatingSeconds) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("firstAlarm", true).commit();

		registerCounterReceiver();

		Intent i = new Intent("com.dalrono.frequency.alarmaction");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// interval between each trigger is the given number of seconds
		long interval = Integer.parseInt(repeatingSeconds) * 1000;

		// repeat trigger at that interval
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				interval, pi);
	}

	// One CounterReceiver is registered at a time, however often the alarm is set up; onDestroy of
	// the activity that registered it unregisters it.
	private static void registerCounterReceiver() {
		// The receiver listens for the action "com.dalrono.frequency", which differs from the
		// alarm's action string.
		if (counterReceiver == null) {
			counterReceiver = new CounterReceiver(mainActivity);
			context.registerReceiver(counterReceiver, new IntentFilter("com.dalrono.frequency"));
		}
	}

	/**
	 * The PendingIntent is rebuilt with the same action and request code 0 as in setupAlarm, so it
	 * matches the scheduled one and cancel removes it.
	 */
	static void cancelAlarm() {
		Log.i("wbbug", "Cancelling alarm from MainActivity");

		Intent i1 = new Intent("com.dalrono.frequency.alarmaction");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i1, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	@Override
	public void onItemSelected(AdapterView<?> whichSpinner, View view,
			int item, long id) {

		// Any change in either spinner replaces the fragment; the constructor also sets the
		// fragment's static main, and the new fragment's onResume reloads the list.
		currentFrag = new MainFragment(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, currentFrag).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> whichSpinner) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the action bar's navigation index under STATE_SELECTED_NAVIGATION_ITEM.
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar()
				.getSelectedNavigationIndex());
	}

	/**
	 * Keeps its state in static fields so the static loading and click helpers can reach the
	 * activity, list and root view; the lint suppression allows the constructor that takes the
	 * activity.
	 */
	@SuppressLint("ValidFragment")
	public static class MainFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String SECTION_NUMBER = "section_number";

		static MainActivity main;

		/**
		 * Handed to the AppsLoader when loading starts, and later filtered and sorted by
		 * finalizeList.
		 */
		public static List<App> apps;
		static ListView list;
		static View thisView;
		CustomListAdapter adapter;


		public MainFragment() {
		}
		
		public MainFragment(MainActivity m) {
			main = m;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.main_list_card, container,
					false);

			// Saved statically so getList and finalizeList can find the ListView and progress bar
			// without an instance.
			thisView = rootView;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(main);
			Log.i("wbbug", "accuracy: "
					+ prefs.getString("accuracy", "30"));

			return rootView;
		}

		@Override
		public void onResume() {
			// Loading starts on every resume, and each spinner change creates a fresh fragment, so
			// every change reloads.
			getList();
			super.onResume();
		}

		static void getList() {
			// The section is the left position plus one: position 0 uses loader mode 0, position 1
			// uses mode 1, and any other position uses mode 2.
			int section = getLeftSpinnerPosition() + 1;
			apps = new ArrayList<App>();

			// The static lists are refreshed from storage before each load, so changes written by
			// addToAppList are picked up.
			if (retrieveList(main) != null) {
				appList = retrieveList(main);
			}
			if (noShowRetrieveList(main) != null) {
				noShowList = noShowRetrieveList(main);
			}

			list = (ListView) thisView.findViewById(R.id.mainList);
			ProgressBar bar = (ProgressBar) thisView
					.findViewById(R.id.loadingIcon);

			AppsLoader loader;

			switch (section) {
			case 1:

				loader = new AppsLoader(0, apps, bar, list);
				loader.execute();

				break;
			case 2:
				loader = new AppsLoader(1, apps, bar, list);
				loader.execute();

				break;
			default:

				loader = new AppsLoader(2, apps, bar, list);
				loader.execute();
				break;
			}

		}

		/**
		 * Sorts by the selected period and, for the first section, removes apps that are on the
		 * No-Show List or have a zero count for that period. It then finds the smallest and
		 * largest counts and passes min - 3 and max to ListLoader; counts 5, 12 and 40 give 2 and
		 * 40.
		 */
		public static void finalizeList() {
			
			int section = getLeftSpinnerPosition() + 1;
			
			if (apps != null) {
				// Sorts the shared appList in place as well, so it keeps the same order as the
				// displayed list.
				sortList(appList);
				apps = sortList(apps);
				
				list = (ListView) thisView.findViewById(R.id.mainList);

				if (section == 1) {
					List<App> newList = new ArrayList<App>();
					for (int i = 0; i < apps.size(); i++) {
						if (noShowList != null) {
							boolean onNoShowList = false;
							// Entries are matched against the No-Show List by display name, not by
							// package.
							for (int j = 0; j < noShowList.size(); j++) {
								if (noShowList.get(j).getName()
										.equals(apps.get(i).getName())) {
									onNoShowList = true;
									break;
								}
							}
							if (!onNoShowList) {
								if (apps.get(i).getTimeCount(
										getRightSpinnerPosition()) != 0) {
									newList.add(apps.get(i));
								}
							}
						} else {
							if (apps.get(i).getTimeCount(
									getRightSpinnerPosition()) != 0) {
								newList.add(apps.get(i));
							}
						}
					}

					apps = newList;
				}

				// With an empty list, min stays at Integer.MAX_VALUE and max at 0.
				int min = Integer.MAX_VALUE;
				int max = 0;
				for (int i = 0; i < apps.size(); i++) {
					if (apps.get(i).getTimeCount(getRightSpinnerPosition()) < min) {
						min = apps.get(i).getTimeCount(
								getRightSpinnerPosition());
					}
					if (apps.get(i).getTimeCount(getRightSpinnerPosition()) > max) {
						max = apps.get(i).getTimeCount(
								getRightSpinnerPosition());
					}
				}

				ListLoader task = new ListLoader(thisView, list, main,
						R.layout.list_row_card, apps, min - 3, max,
						getRightSpinnerPosition());

				task.execute();

				// The header and footer spacers are added only once per ListView, because
				// finalizeList runs on every reload. Each is its own View, as a view has one parent.
				if (list.getHeaderViewsCount() == 0) {
					View header = new View(main);
					header.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, 8));
					View footer = new View(main);
					footer.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, 8));
					list.addFooterView(footer, null, false);
					list.addHeaderView(header, null, false);
				}

				// A copy is taken so that later changes to the static apps do not shift the
				// mapping of clicks; position - 1 skips the header, so the first row at position 1
				// maps to index 0.
				final List<App> selectList = new ArrayList<App>(apps);
				list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						appClicked(selectList.get(position - 1));
					}
				});
			}
		}

		/**
		 * Picks one of three menus: the full menu for launchable apps, the menu without "Open" for
		 * others, and only "Remove from No-Show List" on section position 2.
		 */
		protected static void appClicked(final App app) {
			String[] selection = { "Open", "Add to No-Show List", "App info",
					"Uninstall" };
			String[] noLaunchSelection = { "Add to No-Show List", "App info",
					"Uninstall" };
			String[] noShowSelection = { "Remove from No-Show List" };
			String[] selectionToUse = null;

			if (getLeftSpinnerPosition() != 2) {
				if (app.isStartable()) {
					selectionToUse = selection;
				} else {
					selectionToUse = noLaunchSelection;
				}
			} else {
				selectionToUse = noShowSelection;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(main, R.style.AppTheme));
			builder.setTitle(app.getName()).setItems(selectionToUse,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// non-launchable apps have no "Open" entry, so shift the index
							if (!app.isStartable()) {
								if (!appExistsInNoShowList(app.getPackage())) {
									which += 1;
								}
							}

							switch (which) {
							case 0:
								// On the No-Show section, index 0 means remove; elsewhere it means
								// open.
								if (getLeftSpinnerPosition() == 2) {
									// remove from no-show list
									removeFromNoShowList(app);
									// The change is saved first and then the list is rebuilt, so
									// the reload reads the updated lists.
									storeList(main);
									getList();
									Toast.makeText(
											main,
											app.getName()
													+ " removed from No-Show List.",
											Toast.LENGTH_LONG).show();
								} else {
									// open app
									openApp(app);
								}

								break;
							case 1:
								// add to no-show list
								if (noShowList == null) {
									noShowList = new ArrayList<App>();
								}
								noShowList.add(app);
								storeList(main);
								getList();
								Toast.makeText(
										main,
										"Added " + app.getName()
												+ " to No-Show List.",
										Toast.LENGTH_LONG).show();

								break;
							case 2:
								getAppInfo(app);
								break;
							// Index 3, "Uninstall", reaches this branch.
							default:
								// uninstall
								uninstallApp(app);

								break;

							}
						}
					});
			AlertDialog dialog = builder.create();

			dialog.show();

			Typeface flatui = Typeface.createFromAsset(main.getAssets(),
					"fonts/Roboto-Light.ttf");

			// The title view is found through the platform's "alertTitle" id, so that the same
			// font can be applied to it.
			TextView titleTxt = (TextView) dialog.findViewById(main
					.getResources().getIdentifier("alertTitle", "id",
							"android"));
			titleTxt.setTypeface(flatui);

		}

		protected static void openApp(App app) {
			// Uses the package's launch intent; "Open" is offered only for apps marked startable.
			Intent intent = main.getPackageManager()
					.getLaunchIntentForPackage(app.getPackage());
			main.startActivity(intent);
		}

		protected static void getAppInfo(App app) {
			Intent intent = new Intent();
			// Opens the system app-details screen, with the package given as a "package:" URI.
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", app.getPackage(), null);
			intent.setData(uri);
			main.startActivity(intent);
		}

		protected static void uninstallApp(App app) {

			Uri packageURI = Uri.parse("package:" + app.getPackage());
			// ACTION_DELETE with a package URI asks the system to uninstall that package.
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			main.startActivity(uninstallIntent);

		}

		/**
		 * Starts from a copy of appList and adds each installed package that is in neither list as
		 * a new App with a count of 0, marked not startable when it has no launch intent. The
		 * result is sorted alphabetically, and the shared appList is left unchanged.
		 */
		public static List<App> getInstalledApps() {
			List<App> apps = new ArrayList<App>(appList);
			List<PackageInfo> packs = main.getPackageManager()
					.getInstalledPackages(0);

			for (int i = 0; i < packs.size(); i++) {
				PackageInfo p = packs.get(i);

				if (!appExistsInList(p.packageName)
						&& !appExistsInNoShowList(p.packageName)) {
					String appName = p.applicationInfo.loadLabel(
							main.getPackageManager()).toString();
					String packageName = p.packageName;

					App toAdd = new App(appName, packageName, 0);
					if (!isAppLaunchable(toAdd)) {
						toAdd.setStartable(false);
					}

					apps.add(toAdd);
				}
			}

			return sortList(apps, true);
		}
	}

	/**
	 * Reloads both lists from storage and then counts only while the screen is on and the keyguard
	 * is not restricting input. A known package gets addCount with the accuracy setting; an
	 * unknown one becomes a new App in appList. The lists are then saved.
	 */
	static void addToAppList(ComponentName app, Context c) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		Log.i("wbbug", "Adding with accuracy of "
				+ prefs.getString("accuracy", "30"));

		appList = retrieveList(c);
		noShowList = noShowRetrieveList(c);

		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		if (pm.isScreenOn() && !km.inKeyguardRestrictedInputMode()) {
			if (appExistsInList(app.getPackageName())
					|| appExistsInNoShowList(app.getPackageName())) {
				App thisApp = null;
				// appList is checked first, so a package found in both lists is counted in its
				// appList entry.
				if (appExistsInList(app.getPackageName())) {
					for (int i = 0; i < appList.size(); i++) {
						// The lookup matches the whole package name, as appExistsInList does.
						if (appList.get(i).getPackage()
								.equals(app.getPackageName())) {
							thisApp = appList.get(i);
							break;
						}
					}
					// thisApp is non-null here because appExistsInList found the same exact match.
					thisApp.addCount(prefs.getString("accuracy", "30"));
				} else {
					// This branch runs only when the package is on the No-Show List, so apps
					// hidden from view keep counting too.
					for (int i = 0; i < noShowList.size(); i++) {
						if (noShowList.get(i).getPackage()
								.equals(app.getPackageName())) {
							thisApp = noShowList.get(i);
							break;
						}
					}
					thisApp.addCount(prefs.getString("accuracy", "30"));
				}
			} else {
				if (appList == null) {
					appList = new ArrayList<App>();
				}
				// A new entry is built from the component and the accuracy string and then marked
				// not startable if it has no launch intent.
				App toAdd = new App(app, c, prefs.getString("accuracy", "30"));
				if (!isAppLaunchable(toAdd)) {
					toAdd.setStartable(false);
				}

				appList.add(toAdd);
			}

			// Saving happens only inside the screen check, so nothing is written while the screen
			// is off or locked.
			storeList(c);
		}
	}

	/**
	 * Compares whole package names and returns false for a null or empty list.
	 */
	static boolean appExistsInList(String packageName) {
		if (appList == null || appList.size() == 0) {
			return false;
		} else {
			for (int i = 0; i < appList.size(); i++) {
				if (packageName.equals(appList.get(i).getPackage())) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean appExistsInNoShowList(String packageName) {
		if (noShowList == null || noShowList.size() == 0) {
			return false;
		} else {
			for (int i = 0; i < noShowList.size(); i++) {
				if (packageName.equals(noShowList.get(i).getPackage())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes each App as an object with name, package and count (the times list); no-show entries
	 * use the keys noshowname, noshowpackage and noshowcount. An entry that throws JSONException
	 * is left out. Both arrays go to the SharedPreferences file named after the package, under
	 * "json" and "noshowjson".
	 */
	public static void storeList(Context context) {

		JSONArray array = new JSONArray();
		JSONArray noShowArray = new JSONArray();

		for (int i = 0; i < appList.size(); i++) {
			JSONObject thisApp;
			try {
				thisApp = new JSONObject();
				thisApp.put("name", appList.get(i).getName());
				thisApp.put("package", appList.get(i).getPackage());
				JSONArray timesArray = new JSONArray(Arrays.asList(appList
						.get(i).getTimesList().toArray()));
				thisApp.put("count", timesArray);
				array.put(thisApp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < noShowList.size(); i++) {
			JSONObject thisApp;
			try {
				thisApp = new JSONObject();
				thisApp.put("noshowname", noShowList.get(i).getName());
				thisApp.put("noshowpackage", noShowList.get(i).getPackage());
				JSONArray timesArray = new JSONArray(Arrays.asList(noShowList
						.get(i).getTimesList().toArray()));
				thisApp.put("noshowcount", timesArray);
				noShowArray.put(thisApp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		prefs.edit().putString("json", array.toString()).commit();
		prefs.edit().putString("noshowjson", noShowArray.toString()).commit();

	}

	/**
	 * Parses the "json" string back into App objects, with each count value turned into a string.
	 * A missing key gives "", which JSONArray rejects, so the result is empty; a failure partway
	 * through returns the entries parsed so far.
	 */
	public static ArrayList<App> retrieveList(Context c) {
		ArrayList<App> returnList = new ArrayList<App>();

		SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		JSONArray array = null;
		try {
			array = new JSONArray(prefs.getString("json", ""));

			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ArrayList<String> timesList = new ArrayList<String>();

				JSONArray timesJSONArray = obj.getJSONArray("count");
				if (timesJSONArray != null) {
					for (int j = 0; j < timesJSONArray.length(); j++) {
						timesList.add(timesJSONArray.get(j).toString());
					}
				}
				App thisApp = new App(obj.getString("name"),
						obj.getString("package"), timesList);
				// Launchability is worked out again on every load rather than stored.
				if (!isAppLaunchable(thisApp)) {
					thisApp.setStartable(false);
				}
				returnList.add(thisApp);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;

	}

	/**
	 * Same as retrieveList, but reads "noshowjson" and the noshow-prefixed keys.
	 */
	public static ArrayList<App> noShowRetrieveList(Context c) {
		ArrayList<App> returnList = new ArrayList<App>();

		SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		JSONArray array = null;
		try {
			array = new JSONArray(prefs.getString("noshowjson", ""));

			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);

				ArrayList<String> timesList = new ArrayList<String>();

				JSONArray timesJSONArray = obj.getJSONArray("noshowcount");
				if (timesJSONArray != null) {
					for (int j = 0; j < timesJSONArray.length(); j++) {
						timesList.add(timesJSONArray.get(j).toString());
					}
				}
				App thisApp = new App(obj.getString("noshowname"),
						obj.getString("noshowpackage"), timesList);
				if (!isAppLaunchable(thisApp)) {
					thisApp.setStartable(false);
				}
				returnList.add(thisApp);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}

	/**
	 * Removes only the first entry whose display name matches.
	 */
	private static void removeFromNoShowList(App app) {

		for (int i = 0; i < noShowList.size(); i++) {
			if (noShowList.get(i).getName().equals(app.getName())) {
				noShowList.remove(i);
				break;
			}
		}

	}

	/**
	 * An app counts as launchable when PackageManager gives a launch intent for its package;
	 * before onCreate has set context, every app counts as launchable.
	 */
	static boolean isAppLaunchable(App app) {
		if (context == null) {
			return true;
		}
		PackageManager pm = context.getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage(app.getPackage());
		if (launch == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDestroy() {

		// The lists are saved before teardown, and the receiver is removed only when it was
		// registered for this activity; clearing the field lets a later setupAlarm register a new
		// one.
		storeList(MainActivity.this);
		if (counterReceiver != null && counterReceiver.instance == this) {
			unregisterReceiver(counterReceiver);
			counterReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Sorts in place with ListComparator for the selected period and returns the same list object.
	 */
	static List<App> sortList(List<App> toSort) {

		Collections.sort(toSort,
				new ListComparator(getRightSpinnerPosition()));

		return toSort;
	}

	/**
	 * Sorts in place with the alphabetic ListComparator and returns the same list object.
	 */
	static List<App> sortList(List<App> toSort, boolean isAlphabetic) {

		Collections.sort(toSort, new ListComparator(isAlphabetic));

		return toSort;
	}

}
