/*
 * Fills each list row for an App with its name, package, icon, a formatted time and a coloured
 * bar. The bar's length and colour show where the app's count falls between the list's min and
 * max. The period (query), min and max are set only at construction. getView reuses rows through
 * an AppHolder stored as the view tag. setTimeBar then scales the count to 0-100 with
 * getNewRangeTimeCount and uses that value both for the bar width and as an index into the
 * 101-colour table from getColorShade.
 */
package com.dalrono.frequency;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CustomListAdapter extends ArrayAdapter<App> {

	int layoutResourceId;
	Context context;
	List<App> appList = null;
	int min;
	int max;
	private int query;
	
	public CustomListAdapter(Context context, int layoutResourceId, List<App> appList, int min,
			int max, int query) {
		super(context, layoutResourceId, appList);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.appList = appList;
		this.min = min;
		this.max = max;
		this.query = query;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		AppHolder appHolder = null;
		
		if (row == null) {
			// The cast requires the adapter's context to be an Activity. Fonts are loaded only
			// when a row is first inflated, not when it is reused.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			appHolder = new AppHolder();
			appHolder.icon = (ImageView)row.findViewById(R.id.appIcon);
			appHolder.appName =(TextView)row.findViewById(R.id.appName);
			appHolder.packageName = (TextView)row.findViewById(R.id.appPackage);
			appHolder.timeBar = row.findViewById(R.id.timeBar);
			appHolder.time = (TextView)row.findViewById(R.id.time);
			
			Typeface nameFont = Typeface.createFromAsset(context.getAssets(),  "fonts/Roboto-Light.ttf");
			Typeface packageFont = Typeface.createFromAsset(context.getAssets(),  "fonts/Roboto-LightItalic.ttf");
			Typeface timeFont = Typeface.createFromAsset(context.getAssets(),  "fonts/mplus-2c-bold.ttf");
			
			appHolder.appName.setTypeface(nameFont);
			appHolder.packageName.setTypeface(packageFont);
			appHolder.time.setTypeface(timeFont);
			
			row.setTag(appHolder);
		}
		else
		{
			appHolder = (AppHolder)row.getTag();
		}
		
		App thisApp = appList.get(position);
		appHolder.appName.setText(thisApp.getName());
		appHolder.packageName.setText(thisApp.getPackage());
		// Calculate time
		double timeInMinutes = thisApp.getTimeCount(query)/60.0;
		int hours = 0;
		
		// If greater than, or equal to 60 min, add to hour
		while (!(timeInMinutes < 60.0))
		{
			++hours;
			timeInMinutes -= 60.0;
		}
		
		// Now set the times
		String timeString = "";
		
		// With an hour or more, or over 10 minutes, the minutes are rounded to a whole number, so
		// 5.5 becomes 6 and shows "1h 6m". Otherwise one decimal is kept, e.g. 300 gives "5.0
		// min".
		if (timeInMinutes > 10.0 || hours > 0) {
			int timeInMinutesInt = (int)Math.round(timeInMinutes);
			// 59.5 minutes or more round up to the next whole hour
			if (timeInMinutesInt == 60) {
				++hours;
				timeInMinutesInt = 0;
			}
			// Round to nearest whole minute
			timeString = String.valueOf(timeInMinutesInt);
		}
		else
		{
			timeString = String.valueOf(Math.round(timeInMinutes * 10.0)/10.0);
		}
		// Put together string
		if (hours > 0)
		{
			timeString = hours + "h " + timeString + "m";
		}
		else
		{
			timeString = timeString + " min";
		}
		
		appHolder.time.setText(timeString);
		
		try {
			appHolder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(thisApp.getPackage()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		setTimeBar(row, appHolder, thisApp.getTimeCount(query), min, max);
		
		return row;
	}
	// Parameters: Time of this element, time of minimum element in list, time of max element in list.
	void setTimeBar(View row, AppHolder appHolder, int timeCount, int min, int max) {
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density  = context.getResources().getDisplayMetrics().density;
		// Usable width in dp, with 75 dp held back for the rest of the row.
		float screenWidthDP = outMetrics.widthPixels / density - 75;
		
		
		// Standardize the time to be between 0 and 100
		int timeCountNewRange = getNewRangeTimeCount(timeCount, min, max);

		// e.g. a scaled value of 25 on a 285 dp width gives 71 dp.
		int widthDP = (int) ((timeCountNewRange / 100.0) * screenWidthDP);
		
		// A nonzero count always shows at least 1 dp so it stays visible; only a zero count gets
		// no bar.
		if (timeCount == 0)
			widthDP = 0;
		else if (widthDP == 0)
			widthDP = 1;
		
		float widthInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDP, outMetrics);
		// The height 15 and the left margin 4 are raw pixels, unlike the width, which was
		// converted from dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(widthInPixels), 15);
		params.setMargins(4, 0, 0, 0);
		appHolder.timeBar.setLayoutParams(params);
		
		int c = getColorShade()[timeCountNewRange];
		// Bitmap colours carry full alpha, so toHexString gives eight digits, which parseColor
		// reads as #AARRGGBB.
		appHolder.timeBar.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(c)));
	}
	
	// Scale a time into the 0-100 range between min and max
	int getNewRangeTimeCount(int thisTime, int min, int max) {
		// Uses integer division; e.g. thisTime 150, min 100 and max 300 give 100 * 50 / 200 = 25.
		// Values from min to max land in 0-100, the valid index range of getColorShade's table.
		return (100 * (thisTime - min)) / (max - min);
	}
	
	/**
	 * Draws a 101 x 1 bitmap through a horizontal gradient with four stops at 0, 1/3, 2/3 and 1,
	 * then reads its pixels back. Index i holds the colour at i percent along the scale. A new
	 * bitmap is drawn and recycled on every call.
	 */
	public static int[] getColorShade()
	{
	    Shader shader;
	    int size = 101;
	    shader = new LinearGradient(0, 0, size, 1, new int[] { 0xFFFF4444, 0xFFFFBB33, 0xFF99CC00, 0xFF33B5E5 }, new float[] { 0f,0.3333f, 0.6666f, 1f }, Shader.TileMode.CLAMP);
	    
	    Paint p = new Paint();
	    p.setStyle(Paint.Style.FILL);
	    p.setShader(shader); 
	    Bitmap bitmap = Bitmap.createBitmap(size, 1, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    canvas.drawRect(0f, 0f, size, 1f, p);

	    final int[] colorShade = new int[size];
	    bitmap.getPixels(colorShade, 0, size, 0, 0, size, 1);
	    bitmap.recycle();
	    return colorShade;
	}
	
	/**
	 * Caches a row's child views so that reused rows skip findViewById.
	 */
	static class AppHolder {
		ImageView icon;
		TextView appName;
		TextView packageName;
		View timeBar;
		TextView time;
	}
	
}
