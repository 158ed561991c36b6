/*
 * Builds App objects, ListComparator instances and a CustomListAdapter directly, without starting
 * MainActivity, and checks each result against worked numbers.
 */
package com.dalrono.frequency;

import static com.dalrono.frequency.Host.entry;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the lists rest on: period cut-offs, the two orders and the time text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	@Test
	public void eachPeriodCountsOnlyEntriesAfterItsCutoff() {
		App app = new App("Mail", "com.example.mail", new ArrayList<String>(asList(
				entry(0, 1), entry(6, 2), entry(8, 4), entry(40, 8), entry(100, 16))));
		// Seconds 1, 2, 4, 8 and 16 sit 0, 6, 8, 40 and 100 days back: index 0 keeps all for 31,
		// and each later index drops one more of the oldest entries, down to today's 1 alone at
		// index 4.
		assertEquals(31, app.getTimeCount(0));
		assertEquals(15, app.getTimeCount(1));
		assertEquals(7, app.getTimeCount(2));
		assertEquals(3, app.getTimeCount(3));
		assertEquals(1, app.getTimeCount(4));
	}

	@Test
	public void comparatorSortsByDescendingCountOrByNameIgnoringCase() {
		App alpha = new App("alpha", "com.example.alpha", "10");
		App beta = new App("Beta", "com.example.beta", "20");
		List<App> apps = new ArrayList<App>(asList(alpha, beta));
		// ListComparator(0) puts the larger count first; the boolean form puts alpha before Beta,
		// which a case-sensitive name comparison would reverse.
		Collections.sort(apps, new ListComparator(0));
		assertEquals(asList(beta, alpha), apps);
		Collections.sort(apps, new ListComparator(true));
		assertEquals(asList(alpha, beta), apps);
	}

	@Test
	public void timeRoundsToWholeMinutesOnlyAboveTen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<App> apps = asList(new App("Long", "com.example.long", "930"), new App("Short", "com.example.short", "600"));
		CustomListAdapter adapter = new CustomListAdapter(activity, R.layout.list_row_card, apps, 597, 930, 0);
		// 930 seconds is 15.5 minutes, above ten, so it rounds to 16; 600 seconds is exactly ten
		// and keeps its decimal.
		assertEquals("16 min", ((TextView) adapter.getView(0, null, null).findViewById(R.id.time)).getText().toString());
		assertEquals("10.0 min", ((TextView) adapter.getView(1, null, null).findViewById(R.id.time)).getText().toString());
	}
}
