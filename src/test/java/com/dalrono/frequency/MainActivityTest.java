/*
 * Runs MainActivity in Robolectric against lists stored through Host and checks what the user sees
 * and what gets stored: which apps the main list shows and in what order, how rows render times
 * and bars, the list and period spinners, the row dialog actions, the options menu, a single
 * receiver across resume and destroy, and building the list off the main thread. Most tests store
 * JSON first, start the activity, wait with Host.waitForList and read names from the adapter.
 */
package com.dalrono.frequency;

import static com.dalrono.frequency.Host.app;
import static com.dalrono.frequency.Host.entry;
import static com.dalrono.frequency.Host.names;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void mainScreenListsCountedAppsBiggestFirstAfterGettingStartedOnce() throws Exception {
		// Unused has zero seconds and Hidden is also on the no-show list, so neither should
		// appear; Big at 4020 seconds sorts before Small at 438.
		Host.store("[" + app("", "Small", "com.example.small", entry(0, 438)) + ","
				+ app("", "Big", "com.example.big", entry(0, 4020)) + ","
				+ app("", "Unused", "com.example.unused", entry(0, 0)) + ","
				+ app("", "Hidden", "com.example.hidden", entry(0, 9000)) + "]",
				"[" + app("noshow", "Hidden", "com.example.hidden", entry(0, 9000)) + "]");
		MainActivity activity = Host.start();
		// A first start shows the Getting Started dialog; the second start below must not.
		assertEquals("Getting Started", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		View bar = activity.getActionBar().getCustomView();
		assertEquals("Used Apps", ((Spinner) bar.findViewById(R.id.firstSpinner)).getSelectedItem());
		assertEquals("All Time", ((Spinner) bar.findViewById(R.id.secondSpinner)).getSelectedItem());

		CustomListAdapter adapter = Host.waitForList(null);
		assertEquals(asList("Big", "Small"), names(adapter));
		View big = adapter.getView(0, null, null);
		View small = adapter.getView(1, null, null);
		assertEquals("Big", ((TextView) big.findViewById(R.id.appName)).getText().toString());
		assertEquals("com.example.big", ((TextView) big.findViewById(R.id.appPackage)).getText().toString());
		// 4020 seconds is 67 minutes, shown as 1h 7m; Small's 438 seconds is 7.3 minutes, shown
		// with one decimal.
		assertEquals("1h 7m", ((TextView) big.findViewById(R.id.time)).getText().toString());
		assertEquals("7.3 min", ((TextView) small.findViewById(R.id.time)).getText().toString());
		int bigColor = ((ColorDrawable) big.findViewById(R.id.timeBar).getBackground()).getColor();
		int smallColor = ((ColorDrawable) small.findViewById(R.id.timeBar).getBackground()).getColor();
		// The biggest row's bar is fully opaque, and the smaller row gets a different color.
		assertEquals(0xFF, bigColor >>> 24);
		assertNotEquals(bigColor, smallColor);
		ListView list = (ListView) MainActivity.MainFragment.thisView.findViewById(R.id.mainList);
		assertEquals(0, list.getChildAt(0).getTop()); // the header spacer stays above the rows

		ShadowAlertDialog.reset();
		Host.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theListIsBuiltWithoutHoldingUpTheMainThread() throws Exception {
		Host.store("[" + app("", "Mail", "com.example.mail", entry(0, 120)) + "]", "[]");
		Host.start();
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean started = new AtomicBoolean();
		// Every async task now runs on a new thread that waits on the latch for up to five seconds
		// before running, so the task cannot start until the test releases it.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			started.set(true);
			task.run();
		}).start());
		MainActivity.MainFragment.finalizeList(); // as the apps loader does on the main thread
		// finalizeList has returned while the task is still blocked, which shows it hands the
		// build to the executor instead of doing it on the calling thread.
		assertFalse(started.get());
		release.countDown();
		assertEquals(asList("Mail"), names(Host.waitForList(null)));
	}

	@Test
	public void resumingKeepsOneReceiverAndDestroyReleasesIt() throws Exception {
		MainActivity.counterReceiver = null; // as in a new process; earlier tests leave their activities
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.waitForList(null);
		main.pause().resume();
		Intent probe = new Intent("com.dalrono.frequency");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Receivers matching the app's own action are counted; pause and resume must leave one
		// registration, not add another.
		assertEquals(1, app.getReceiversForIntent(probe).size());
		main.pause().stop().destroy();
		assertTrue(app.getReceiversForIntent(probe).isEmpty());
	}

	@Test
	public void periodRecountsAndResortsTheList() throws Exception {
		// Old has 60 seconds today and 9000 ten days ago, so All Time ranks it first with 9060
		// against 600; at position 4, today only, Recent's 600 beats Old's 60.
		Host.store("[" + app("", "Old", "com.example.old", entry(0, 60), entry(10, 9000)) + ","
				+ app("", "Recent", "com.example.recent", entry(0, 600)) + "]", "[]");
		MainActivity activity = Host.start();
		assertEquals(asList("Old", "Recent"), names(Host.waitForList(null)));
		CustomListAdapter today = Host.select(activity, R.id.secondSpinner, 4);
		assertEquals(asList("Recent", "Old"), names(today));
		assertEquals("1.0 min", ((TextView) today.getView(1, null, null).findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void allInstalledAddsUncountedPackagesButNoHiddenOnes() throws Exception {
		Host.install("com.example.zeta", "Zeta", false);
		Host.install("com.example.used", "Used", false);
		Host.install("com.example.hidden", "Hidden", false);
		Host.store("[" + app("", "Used", "com.example.used", entry(0, 60)) + "]",
				"[" + app("noshow", "Hidden", "com.example.hidden", entry(0, 60)) + "]");
		MainActivity activity = Host.start();
		// Position 1 of the first spinner adds installed packages that have no count; Hidden stays
		// out because it is on the no-show list, and Used, both installed and counted, appears
		// once.
		List<String> names = names(Host.select(activity, R.id.firstSpinner, 1));
		assertTrue(names.contains("Zeta"));
		assertFalse(names.contains("Hidden"));
		assertEquals(names.indexOf("Used"), names.lastIndexOf("Used"));
	}

	@Test
	public void noShowListHidesAnAppUntilItIsRemoved() throws Exception {
		Host.store("[" + app("", "Mail", "com.example.mail", entry(0, 120)) + ","
				+ app("", "Maps", "com.example.maps", entry(0, 60)) + "]", "[]");
		MainActivity activity = Host.start();
		// Row 1 is Mail, since row 0 is the header; adding it shows a toast, reloads the list
		// without it and writes its package into noshowjson.
		Host.choose(1, "Add to No-Show List");
		assertEquals("Added Mail to No-Show List.", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("Maps"), names(Host.waitForList(null)));
		assertTrue(Host.lists().getString("noshowjson", "").contains("com.example.mail"));

		// Position 2 of the first spinner shows the no-show list, whose row dialog offers only
		// removal.
		assertEquals(asList("Mail"), names(Host.select(activity, R.id.firstSpinner, 2)));
		assertEquals(asList("Remove from No-Show List"), Host.choose(1, "Remove from No-Show List"));
		assertEquals("Mail removed from No-Show List.", ShadowToast.getTextOfLatestToast());
		assertFalse(Host.lists().getString("noshowjson", "").contains("com.example.mail"));
		// Back at position 0, Mail returns ahead of Maps.
		assertEquals(asList("Mail", "Maps"), names(Host.select(activity, R.id.firstSpinner, 0)));
	}

	@Test
	public void appActionsOpenShowInfoAndUninstall() throws Exception {
		Host.install("com.example.mail", "Mail", true);
		Host.store("[" + app("", "Mail", "com.example.mail", entry(0, 120)) + ","
				+ app("", "Gone", "com.example.gone", entry(0, 60)) + "]", "[]");
		ShadowActivity activity = shadowOf(Host.start());
		// Mail is installed with a launcher activity, so its dialog offers Open, which starts that
		// activity's component.
		assertEquals(asList("Open", "Add to No-Show List", "App info", "Uninstall"), Host.choose(1, "Open"));
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"),
				activity.getNextStartedActivity().getComponent());
		Host.choose(1, "App info");
		Intent info = activity.getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		assertEquals("package:com.example.mail", info.getDataString());

		// Gone is never installed, so its dialog leaves Open out, while Uninstall still starts a
		// delete intent for its package.
		assertFalse(Host.choose(2, "Uninstall").contains("Open"));
		Intent uninstall = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.gone", uninstall.getDataString());
	}

	@Test
	public void menuOpensSettingsHelpAndPro() throws Exception {
		MainActivity activity = Host.start();
		// A PopupMenu supplies an empty Menu for the activity to inflate its options into, so
		// items can be looked up by id.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.settings));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.help));
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.pro));
		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Why get Frequency Pro?", shadowOf(pro).getTitle());
		pro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dialog buttons deliver their click through a message on the main looper, so it is idled
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.dalrono.frequency", store.getDataString());
	}

	@Test
	public void listsAreStoredAsJsonAndReadBackOnTheNextStart() throws Exception {
		Host.store("[" + app("", "Mail", "com.example.mail", entry(0, 30), entry(3, 90)) + "]",
				"[" + app("noshow", "Hidden", "com.example.hidden", entry(1, 45)) + "]");
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Host.waitForList(null);
		// Clearing the stored strings before destroy means the reads below can only succeed if
		// destroying the activity writes both lists back.
		Host.store("", "");
		first.destroy();

		List<App> apps = MainActivity.retrieveList(first.get());
		// Each entry must come back as the same date and seconds string that was stored, in the
		// same order.
		assertEquals(asList(entry(0, 30), entry(3, 90)), apps.get(0).getTimesList());
		List<App> hidden = MainActivity.noShowRetrieveList(first.get());
		assertEquals("com.example.hidden", hidden.get(0).getPackage());
		assertEquals(asList(entry(1, 45)), hidden.get(0).getTimesList());
		Host.start();
		// The next start reads the written lists and shows Mail again.
		assertEquals(asList("Mail"), names(Host.waitForList(null)));
	}
}
