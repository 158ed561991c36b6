package com.dalrono.frequency;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Does the host's part for the tests and the start: starts MainActivity as the system would, lets
 * its loaders finish, installs packages and stores the app's lists.
 */
class Host {

	/**
	 * Builds MainActivity through setup, so it is created, started and resumed, then waits for its
	 * first list.
	 */
	static MainActivity start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForList(null);
		return activity;
	}

	/** Runs the main looper until a list other than the stale one is shown with its adapter. */
	static CustomListAdapter waitForList(View stale) throws InterruptedException {
		// Up to 200 rounds of 20 ms, about four seconds, because the list is built off the main
		// thread.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			View view = MainActivity.MainFragment.thisView;
			// While the loading icon is still visible, the list is not final.
			if (view != null && view != stale && view.findViewById(R.id.loadingIcon).getVisibility() != View.VISIBLE) {
				ListView list = (ListView) view.findViewById(R.id.mainList);
				if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
					// The list has a header, so its adapter wraps the CustomListAdapter.
					return (CustomListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the list was not loaded");
	}

	/** Picks a spinner entry on the action bar and waits for the list that it loads. */
	static CustomListAdapter select(MainActivity activity, int spinnerId, int position) throws InterruptedException {
		// The view shown now is the stale one; the new selection has to replace it.
		View stale = MainActivity.MainFragment.thisView;
		((Spinner) activity.getActionBar().getCustomView().findViewById(spinnerId)).setSelection(position);
		return waitForList(stale);
	}

	/** Taps a row of the shown list (row 0 is the header) and, when given, an entry of its dialog. */
	static List<CharSequence> choose(int row, String action) {
		((ListView) MainActivity.MainFragment.thisView.findViewById(R.id.mainList)).performItemClick(null, row, 0);
		// The tap must have opened a dialog, and a given action must be one of its items.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		if (action != null) {
			shadowOf(dialog).clickOnItem(items.indexOf(action));
		}
		return items;
	}

	static List<String> names(CustomListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).getName());
		}
		return names;
	}

	/**
	 * The app's own preferences file, which holds both stored lists.
	 */
	static SharedPreferences lists() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.dalrono.frequency", Context.MODE_PRIVATE);
	}

	static void store(String json, String noShowJson) {
		lists().edit().putString("json", json).putString("noshowjson", noShowJson).commit();
	}

	/** One stored app as MainActivity.storeList writes it; the no-show list prefixes its keys. */
	static String app(String prefix, String name, String packageName, String... entries) {
		// Built by plain concatenation, so names and packages must not contain quotes or
		// backslashes.
		return "{\"" + prefix + "name\":\"" + name + "\",\"" + prefix + "package\":\"" + packageName + "\",\""
				+ prefix + "count\":[\"" + String.join("\",\"", entries) + "\"]}";
	}

	/** A count entry dated the given number of days ago. */
	static String entry(int daysAgo, int seconds) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, -daysAgo);
		// Written as day,month,year,seconds with Calendar's zero-based month.
		return date.get(Calendar.DATE) + "," + date.get(Calendar.MONTH) + "," + date.get(Calendar.YEAR) + "," + seconds;
	}

	static void install(String packageName, String label, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(info);
		// Only launchable packages get a MAIN/LAUNCHER activity, named after the package plus
		// ".Main".
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			packages.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			packages.addIntentFilterForActivity(main, filter);
		}
	}

	static void foreground(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// This is the same component name that install gives launchable packages.
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
