/*
 * Builds each row of the friends list from one map supplied by CommunityUpdateActivity. A row
 * shows the name, email and user id, an avatar loaded from a fixed base URL plus the row's
 * avatar_path, and a remove button. Tapping remove broadcasts a delete request with the user id.
 * The activity's receiver handles the reply and reloads the list.
 */
package com.elmebex.anywhereweather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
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

public class CommunityUpdateFriendAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private static final String sTag = "Community Update Request Adapter";
	private int mResourceId = 0;
	private String url = "http://static.weatherstation.example/blackboxuser/";
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageThreadLoader imageLoader = new ImageThreadLoader();

	public CommunityUpdateFriendAdapter(Context context, int resource, List<HashMap<String, Object>> Items) {
		// Passes 0 as the resource because getView inflates mResourceId itself.
		super(context, 0, Items);
		mResourceId = resource;
 		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mContext = context;
	}

	public void refresh() {
		notifyDataSetChanged(); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		Resources r = mContext.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Converts 2dp to pixels. For example, a density of 2 gives 4.
		int gapForAdjustTextSize = Math.round(2 * metrics.density);
		
		TextView nameTextView;
		TextView emailTextView;
		TextView userIdTextView;
		final ImageView removeImageView;
		final ImageView friendIconImageView;
		
		View view = mInflater.inflate(mResourceId, parent, false); 
		try { 
			nameTextView = (TextView) view.findViewById(R.id.nameTextView);
			emailTextView = (TextView) view.findViewById(R.id.emailTextView);
			userIdTextView = (TextView) view.findViewById(R.id.userIdTextView);
			removeImageView = (ImageView) view.findViewById(R.id.removeImageView);
			friendIconImageView = (ImageView) view.findViewById(R.id.friendIconImageView);
			
		} catch (ClassCastException e) {  
			Log.e(sTag, "Your layout must provide an image and a text view with ID's icon and text.", e); 
			throw e;
		}
		
		final HashMap<String, Object> item = getItem(position);
		
		Bitmap image = null;
		try {
			// The image URL is the base url followed by avatar_path. If the listener is called, it
			// sets the bitmap on this row's icon and asks the list to redraw.
			image = imageLoader.loadImage(url + (String) item.get("avatar_path"), new ImageThreadLoader.ImageLoadedListener() {
				public void imageLoaded(Bitmap imageBitmap) {
					friendIconImageView.setImageBitmap(imageBitmap);
					Log.d(sTag, "network image loaded");
					notifyDataSetChanged();
				}
			});
		} catch (MalformedURLException e) {
			Log.e(sTag, "Bad remote image URL: " + e.toString());
		}
		
		// A null result means no bitmap was available yet or the URL was rejected. In both cases
		// the default icon is shown.
		if (image != null) {
			friendIconImageView.setImageBitmap(image);
		} else {
			friendIconImageView.setImageResource(R.drawable.community_default_icon);
		}
		
		removeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
		        Intent intent = new Intent();
		        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
		        intent.setPackage(mContext.getPackageName());
		        intent.putExtra("ACTION_ID", IntentMessager.ACTION_DELETE_FRIEND);
		        // user_id is sent as its toString form. The activity learns the outcome from the
		        // ACTION_DELETE_FRIEND reply.
		        intent.putExtra("VALUE_USER_ID", item.get("user_id").toString());
		        mContext.sendBroadcast(intent);
				Log.i("Click", "Item:" + item.get("first_name"));
			}
    	});
		
		// Joins first_name and last_name with one space.
		nameTextView.setText(((String) item.get("first_name")) + " " + ((String) item.get("last_name")));
		emailTextView.setText(((String) item.get("email")));
		// This cast requires that user_id was stored as a String.
		userIdTextView.setText(((String) item.get("user_id")));
		
		return view;
	}
}
