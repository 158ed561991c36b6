package com.dalrono.frequency;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Holds the choices of one action bar spinner, each shown in the given row layout.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	/**
	 * Each choice is shown in the given row layout, in the order given.
	 */
	public SpinnerArrayAdapter(Context context, int resource, String[] choices) {
		super(context, resource, choices);
	}

}
