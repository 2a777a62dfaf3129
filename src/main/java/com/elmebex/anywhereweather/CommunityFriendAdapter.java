/*
 * Binds friend rows, held as string-keyed maps, to a list layout given by resource id. It shows
 * the full name, email, user id and an avatar. The avatar is requested from ImageThreadLoader at a
 * fixed base path plus the row's avatar_path. When no bitmap comes back right away, the default
 * icon is shown until the loader's callback sets the image and asks the list to redraw.
 */
package com.elmebex.anywhereweather;

import android.content.Context;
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

public class CommunityFriendAdapter extends ArrayAdapter<HashMap<String, Object>> {

	/**
	 * Row layout inflated in getView; it must contain the four views looked up there.
	 */
	private int mResourceId = 0;
	private LayoutInflater mInflater;
	private Context mContext;
	private static final String sTag = "Community Friend Adapter";

	/**
	 * One loader per adapter, shared by every row's avatar request.
	 */
	private ImageThreadLoader imageLoader = new ImageThreadLoader();
	private String url = "http://static.weather-vendor.example/blackboxuser/";

	public CommunityFriendAdapter(Context context, int resourceId, List<HashMap<String, Object>> Items) {
		// Zero is passed as the resource because getView inflates mResourceId itself instead of
		// relying on ArrayAdapter's default binding.
		super(context, 0, Items);
		mResourceId = resourceId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContext = context;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

		int nPixel = Math.round(2 * metrics.density);

		TextView nameTextView, emailTextView, userIdTextView;
		ImageView friendIconImageView;

		View view;
		// A new row view is inflated for every call, with parent given for layout params but not
		// attached.
		view = mInflater.inflate(mResourceId, parent, false);

		try {
			nameTextView = (TextView) view.findViewById(R.id.nameTextView);
			emailTextView = (TextView) view.findViewById(R.id.emailTextView);
			userIdTextView = (TextView) view.findViewById(R.id.userIdTextView);
			friendIconImageView = (ImageView) view.findViewById(R.id.friendIconImageView);
		} catch (ClassCastException e) {
			// The error is logged for context and then rethrown, so a layout with mismatched view
			// types still fails.
			Log.e(sTag, "Your layout must provide an image and a text view with ID's icon and text.", e);
			throw e;
		}

		// Keys match those filled in by CommunityActivity: avatar_path, email, user_id, first_name
		// and last_name.
		HashMap<String, Object> items = getItem(position);

		Bitmap bmpIcon = null;

		try {
			// load cached image if available
			bmpIcon = imageLoader.loadImage((url + (String) items.get("avatar_path")),
					new ImageThreadLoader.ImageLoadedListener() {
						// Runs when the loader delivers the bitmap. notifyDataSetChanged makes the
						// list call getView again for visible rows.
						public void imageLoaded(Bitmap imageBitmap) {
							friendIconImageView.setImageBitmap(imageBitmap);
							Log.d(sTag, "network image loaded");
							notifyDataSetChanged();
						}
					});
		} catch (MalformedURLException e) {
			Log.e(sTag, "Bad remote image URL: " + e.toString());
		}

		// With no immediate bitmap, the default icon is used as a placeholder.
		if (bmpIcon != null) {
			friendIconImageView.setImageBitmap(bmpIcon);
		} else
			friendIconImageView.setImageResource(R.drawable.community_default_icon);

		// The first and last name are joined with one space, so "Ann" and "Lee" show as "Ann Lee".
		nameTextView.setText((String) items.get("first_name") + " " + (String) items.get("last_name"));
		emailTextView.setText((String) items.get("email"));
		userIdTextView.setText((String) items.get("user_id"));
		

		return view;
	}
}
