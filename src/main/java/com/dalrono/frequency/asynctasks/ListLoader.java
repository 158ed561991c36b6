/*
 * Wraps a list of apps in a CustomListAdapter on a background thread and attaches it to a ListView
 * on the UI thread. When the work finishes, the loading icon is looked up inside thisView and
 * hidden, so thisView must contain a view with the id loadingIcon.
 */
package com.dalrono.frequency.asynctasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalrono.frequency.App;
import com.dalrono.frequency.CustomListAdapter;
import com.dalrono.frequency.MainActivity;
import com.dalrono.frequency.R;

import java.util.List;

/**
 * Builds the list adapter in the background; the list stays invisible from onPreExecute until
 * onPostExecute sets the adapter on it and shows it again.
 */
public class ListLoader extends AsyncTask <Void, Void, CustomListAdapter> {
	View thisView;
	ListView list;
	FragmentActivity activity;
	int listRowCard;
	List<App>apps;
	/**
	 * Passed unchanged to the adapter together with the app list.
	 */
	int min;
	int max;
	int rightSpinnerPosition;
	public ListLoader(View thisView,ListView list,FragmentActivity activity,int listRowCard, List<App>apps,int min,int max,int rightSpinnerPosition){
		this.thisView=thisView;
		this.list=list;
		this.activity=activity;
		this.listRowCard=listRowCard;
		this.apps=apps;
		this.min=min;
		this.max=max;
		this.rightSpinnerPosition=rightSpinnerPosition;
	}
	@Override
	protected void onPreExecute() {
		list.setVisibility(View.INVISIBLE);
		
		
		super.onPreExecute();
	}
	@Override
	protected CustomListAdapter doInBackground(Void... params) {
		return new CustomListAdapter(activity,R.layout.list_row_card,apps,min,max,MainActivity.getRightSpinnerPosition());
	}
	@Override
	protected void onPostExecute(CustomListAdapter result) {
		((ProgressBar)thisView.findViewById(R.id.loadingIcon)).setVisibility(View.INVISIBLE);
		// Setting the adapter before making the list visible means the list reappears already
		// filled, never empty.
		list.setAdapter(result);
		list.setVisibility(View.VISIBLE);
		
		super.onPostExecute(result);
	}

}
