/*
 * Picks one of three app lists off the UI thread and hands it to the main fragment. The progress
 * bar is shown and the list hidden before the work starts. The chosen list is then stored in the
 * fragment's static apps field, and finalizeList is called.
 */
package com.dalrono.frequency.asynctasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalrono.frequency.App;
import com.dalrono.frequency.MainActivity;

import java.util.List;

public class AppsLoader extends AsyncTask<Void, Void, List<App>> {
	private int whichList;
	private ProgressBar bar;
	private ListView list;
	public AppsLoader(int whichList,List<App> apps, ProgressBar bar, ListView list){
		this.whichList=whichList;
		this.bar=bar;
		this.list=list;
	}
	@Override
	protected void onPreExecute() {
		bar.setVisibility(View.VISIBLE);
		list.setVisibility(View.INVISIBLE);
		super.onPreExecute();
	}

	@Override
	protected List<App> doInBackground(Void... params) {
		// 0: current app list, 1: freshly queried installed apps, otherwise the hidden apps
		switch(whichList){
		case 0: return MainActivity.appList; 
		case 1: return MainActivity.MainFragment.getInstalledApps(); 
		default: return MainActivity.noShowList; 
		}
		
		
	}
	@Override
	protected void onPostExecute(List<App> result) {
		super.onPostExecute(result);
		    // The result is assigned first, so finalizeList, which takes no arguments, runs after
		    // the fragment's shared apps field already holds this list.
		    MainActivity.MainFragment.apps=result;
		    MainActivity.MainFragment.finalizeList();

		
	}

}
