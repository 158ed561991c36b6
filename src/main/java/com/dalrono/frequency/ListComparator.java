/*
 * Orders apps either by summed count for one period, largest first, or by name, ignoring case in
 * the default locale.
 */
package com.dalrono.frequency;

import java.util.Comparator;
import java.util.Locale;

public class ListComparator implements Comparator<App> {
	
	int query;
	boolean isAlphabetic;
	
	public ListComparator(int query) {
		this.query = query;
		isAlphabetic = false;
	}
	
	/**
	 * Any argument selects name order.
	 */
	public ListComparator(boolean bool) {
		isAlphabetic = true;
	}

	@Override
	public int compare(App first, App second) {
		if (!isAlphabetic)
			return second.getTimeCount(query) - first.getTimeCount(query);
		else
			return first.getName().toLowerCase(Locale.getDefault()).compareTo(second.getName().toLowerCase(Locale.getDefault()));
		
	}

}
