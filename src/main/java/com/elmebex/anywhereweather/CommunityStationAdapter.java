/*
 * Renders each station map built by CommunityStationActivity as one list row. getView inflates the
 * row layout, fills the text views from the map keys, and asks ImageThreadLoader for the station
 * avatar. A bitmap the loader returns is shown at once; otherwise the row shows the default
 * station icon until the loader's callback sets the bitmap and calls notifyDataSetChanged to
 * redraw the list.
 */
package com.elmebex.anywhereweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

public class CommunityStationAdapter extends ArrayAdapter<HashMap<String,Object>> {		
	private static final String sTag = "Community Station Adapter";
	private int mResourceId = 0;
	private String url = "http://static.weatherco.example/blackboxuser/";
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageThreadLoader imageLoader = new ImageThreadLoader(); 	
	
	public CommunityStationAdapter(Context context, int resourceId,List<HashMap<String,Object>> Items) {
		// Passes 0 as the layout because getView inflates mResourceId itself instead of using
		// ArrayAdapter's default text row.
		super(context, 0, Items);
		this.mResourceId = resourceId;				
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
	}	
	
	public void refresh() {						
		notifyDataSetChanged();	
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView stationNameTextView, macAddressTextView, userIdTextView, userNameTextView, latitudeTextView, longitudeTextView, timeZoneTextView;
		ImageView stationIconImageView;		
		final float scale = mContext.getResources().getDisplayMetrics().density;
		final int padding_in_px3 = (int) (2 * scale + 0.5f);
		
		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		View v = mInflater.inflate(mResourceId, parent, false);
		
		try {	
			stationNameTextView = (TextView) v.findViewById(R.id.stationNameTextView);
			macAddressTextView = (TextView) v.findViewById(R.id.macAddressTextView);
			userIdTextView = (TextView) v.findViewById(R.id.userIdTextView);
			userNameTextView = (TextView) v.findViewById(R.id.userNameTextView);
			latitudeTextView = (TextView) v.findViewById(R.id.latitudeTextView);
			longitudeTextView = (TextView) v.findViewById(R.id.longitudeTextView);
			timeZoneTextView = (TextView) v.findViewById(R.id.timeZoneTextView);
			stationIconImageView = (ImageView) v.findViewById(R.id.stationIconImageView);
			
		} catch (ClassCastException e) {
			Log.e(sTag, "Your layout must provide an image and a text view with ID's icon and text.", e);
			throw e;
		}
			
		HashMap<String,Object> anItem = null;
		anItem = getItem(position);
		
		Bitmap img = null;
		try {					
			// The URL is the base plus avatar_path; a null path concatenates as "null".
			img = imageLoader.loadImage(url + (String) anItem.get("avatar_path"), new ImageThreadLoader.ImageLoadedListener() {	 
				public void imageLoaded(Bitmap imageBitmap) {			
					stationIconImageView.setImageBitmap(imageBitmap);
					Log.d(sTag, "network image loaded");
					notifyDataSetChanged();
				}			
			});	 			
		} catch (MalformedURLException e) {
			Log.e(sTag, "Bad remote image URL: " + e.toString());
		}
		
		if (img != null) {
			stationIconImageView.setImageBitmap(img);
		 
		} else {
			stationIconImageView.setImageResource(R.drawable.community_station_icon);
		}	
		
		stationNameTextView.setText( (String) anItem.get("name"));
		macAddressTextView.setText( (String) anItem.get("mac_address"));
		userIdTextView.setText( (String) anItem.get("user_id"));
		userNameTextView.setText( (String) anItem.get("user_name"));
		
		
		// The cast requires the map to hold Double values; a null or a different type throws here.
		latitudeTextView.setText(Double.toString((Double) anItem.get("latitude")));
		longitudeTextView.setText(Double.toString((Double) anItem.get("longitude")));
			
		timeZoneTextView.setText( (String) anItem.get("timezone"));
		
		return v;
	}
}
