/*
 * Records how much an app was counted, as a history of comma-joined "day,month,year,count" strings
 * with the newest entry at index 0, and sums those counts over a chosen period. The counter
 * constructors and addCount stamp the current date from Calendar and insert at the front, so the
 * list stays newest first as long as entries are only added that way. getTimeCount picks a period.
 * The today, week, month and three-month sums walk from the front and stop at the first entry
 * outside the period, so they depend on that order. compareTo ranks two apps by these sums,
 * largest first.
 */
package com.dalrono.frequency;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class App implements Serializable {
    
	/**
	 * Fixed so that serialized App objects stay readable across builds that keep the same fields.
	 */
	private static final long serialVersionUID = 1L;
	
	private String appName;
	private String packageName;
	/**
	 * The month part is Calendar's zero-based month. The count is parsed back with
	 * Integer.parseInt, so it must be a decimal integer string.
	 */
	private ArrayList<String> times; // Each element has (day, month, year, count)
	private boolean startable;
	
	// Counter
	public App(String appName, String packageName, String count) {
		this.appName = appName;
		this.packageName = packageName;
		
		this.times = new ArrayList<String>();
		// add (day, month, year, count)
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		// Inserting at index 0 keeps the newest entry first, which the period sums below rely on.
		times.add(0, "" + day + "," + month + "," + year + "," + count);
		
		this.startable = true;		
	}
	
	// Empty
	public App(String appName, String packageName, int count) {
		this.appName = appName;
		this.packageName = packageName;
		
		this.times = new ArrayList<String>();
		this.startable = true;	
	}
	
	// list
	public App(String appName, String packageName, ArrayList<String> timesList) {
		this.appName = appName;
		this.packageName = packageName;
		
		// The given list is kept as is, not copied, and its order is trusted: the period sums
		// assume it is newest first.
		this.times = timesList;
		this.startable = true;	
	}
	
	// Regular counter
	public App(ComponentName thisAppComponentName, Context context, String count) {
		PackageManager pm = context.getPackageManager();
		try {
			// If the package is not found, the exception is only printed and appName stays null.
			this.appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(thisAppComponentName.getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		this.packageName = thisAppComponentName.getPackageName();
		
		this.times = new ArrayList<String>();
		// add (day, month, year, count)
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		times.add(0, "" + day + "," + month + "," + year + "," + count);
		
		this.startable = true;
	}
	
	// Add count after a new 'instance' happens
	public void addCount(String count) {
		// add (day, month, year, count)
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		// Uses the same front insertion as the constructors. Repeated calls on one day stack
		// several entries for that day, and each one is summed separately.
		times.add(0, "" + day + "," + month + "," + year + "," + count);
		
	}
	
	public void setStartable(boolean s) {
		this.startable = s;
	}
	
	public boolean isStartable() {
		return startable;
	}
	
	public ArrayList<String> getTimesList() {
		// Returns the live list, so a caller that modifies it changes this App's history.
		return times;
	}
	
	// 0 = all times, 1 = 3 month, 2 = 1 month, 3 = 1 week, 4 = 1 day
	public int getTimeCount(int query) {
		int result = 0;
		
		switch (query) {
		case 0:
			result = getAllTimeCount();
			break;
		case 1:
			result = get3MonthCount();
			break;
		case 2:
			result = getMonthCount();
			break;
		case 3:
			result = getWeekCount();
			break;
		default:
			result = getTodayCount();
			break;
		}
		
		return result;
	}
	
	private int getTodayCount() {
		int result = 0;
		
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		
		// Stops at the first entry not dated today, since with newest-first order every later
		// entry is older. Dates are compared as unpadded strings, matching how they were written,
		// e.g. day 5 is "5".
		for (int i = 0; i < times.size(); i++) {
			String[] dateArray = times.get(i).split(",");
			if (dateArray[0].equals(String.valueOf(day)) && dateArray[1].equals(String.valueOf(month)) && dateArray[2].equals(String.valueOf(year))) {
				result += Integer.parseInt(times.get(i).split(",")[3]);
			} else
				break;
		}
		
		return result;
	}
	
	private int getWeekCount() {
		int result = 0;
		
		Calendar aWeekAgo = Calendar.getInstance();
		aWeekAgo.add(Calendar.DATE, -7);
		for (int i = 0; i < times.size(); i++) {
			boolean inPeriod = false;
			String[] dateArray = times.get(i).split(",");
			// date on the list
			Calendar entryDate = Calendar.getInstance();
			entryDate.set(Calendar.DATE, Integer.parseInt(dateArray[0]));
			entryDate.set(Calendar.MONTH, Integer.parseInt(dateArray[1]));
			entryDate.set(Calendar.YEAR, Integer.parseInt(dateArray[2]));
			inPeriod = entryDate.after(aWeekAgo);
			
			if (inPeriod) {
				result += Integer.parseInt(times.get(i).split(",")[3]);
			} else
				break;
		}
		
		return result;
	}
	
	private int getMonthCount() {
		int result = 0;
			
		Calendar aMonthAgo = Calendar.getInstance();
		aMonthAgo.add(Calendar.MONTH, -1);
		
		for (int i = 0; i < times.size(); i++) {
			boolean inPeriod = false;
			String[] dateArray = times.get(i).split(",");
			// date on the list
			Calendar entryDate = Calendar.getInstance();
			entryDate.set(Calendar.DATE, Integer.parseInt(dateArray[0]));
			entryDate.set(Calendar.MONTH, Integer.parseInt(dateArray[1]));
			entryDate.set(Calendar.YEAR, Integer.parseInt(dateArray[2]));
			inPeriod = entryDate.after(aMonthAgo);
			
			if (inPeriod)
				result += Integer.parseInt(times.get(i).split(",")[3]);
			else
				break;
		}
		
		return result;
	}
	
	private int get3MonthCount() {
		int result = 0;
			
		Calendar threeMonthsAgo = Calendar.getInstance();
		threeMonthsAgo.add(Calendar.MONTH, -3);
		
		for (int i = 0; i < times.size(); i++) {
			boolean inPeriod = false;
			String[] dateArray = times.get(i).split(",");
			// date on the list
			Calendar entryDate = Calendar.getInstance();
			entryDate.set(Calendar.DATE, Integer.parseInt(dateArray[0]));
			entryDate.set(Calendar.MONTH, Integer.parseInt(dateArray[1]));
			entryDate.set(Calendar.YEAR, Integer.parseInt(dateArray[2]));
			inPeriod = entryDate.after(threeMonthsAgo);
			
			if (inPeriod)
				result += Integer.parseInt(times.get(i).split(",")[3]);
			else
				break;
		}
		
		return result;
	}
	
	private int getAllTimeCount() {
		int result = 0;
			
		for (int i = 0; i < times.size(); i++) {
			// No early exit is needed, because order does not matter for the all-time total.
			result += Integer.parseInt(times.get(i).split(",")[3]);
		}
		
		return result;
	}
	
	public String getName() {
		return appName;
	}
	
	public String getPackage() {
		return packageName;
	}
	
	public int compareTo(App otherApp, int query) {
		// Positive when otherApp has the larger sum, so sorting with this puts the largest count
		// first; e.g. this 40 and other 100 gives 60.
		return (otherApp.getTimeCount(query) - this.getTimeCount(query));
	}

}
