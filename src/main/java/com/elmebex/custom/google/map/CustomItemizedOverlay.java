/*
 * Shows weather-station markers with tap balloons and sends a tap either straight to the live view
 * or to a choice dialog. Items live in mOverlays, and every add or clear calls populate() so the
 * base class re-reads them through size() and createItem(). onBalloonTap stores the tapped item in
 * mItem first, because the dialog callback and viewStation read that field later. A station opens
 * directly when it has a friend id or when its MAC address is in the JSON station list saved in
 * shared preferences.
 */
package com.elmebex.custom.google.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.gson.Gson;
import com.elmebex.anywhereweather.IntentMessager;
import com.elmebex.anywhereweather.LiveActivity;
import com.elmebex.anywhereweather.R;
import com.elmebex.anywhereweather.json.StationListSharePerferences;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

public class CustomItemizedOverlay<Item extends OverlayItem> extends
		BalloonItemizedOverlay<CustomOverlayItem> {

	/**
	 * This is the backing list, and index i here is the index the base class passes to createItem.
	 */
	private ArrayList<CustomOverlayItem> mOverlays = new ArrayList<CustomOverlayItem>();
	private CustomOverlayItem mItem;
	private Context mContext;

	/**
	 * Overwritten on each balloon tap with the parsed stored list, which may be null.
	 */
	StationListSharePerferences mStationListSharePerferences = new StationListSharePerferences();
	Gson mGson = new Gson();

	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenterBottom anchors the marker image at its bottom centre on the point.
		super(boundCenterBottom(defaultMarker), mapView);
		mContext = mapView.getContext();
	}

	public void addOverlay(CustomOverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected CustomOverlayItem createItem(int i) {
		return (mOverlays.get(i));
	}

	public void clear() {
		mOverlays.clear();
		populate();
	}

	public int size() {
		return (mOverlays.size());
	}

	@Override
	protected boolean onBalloonTap(int index, CustomOverlayItem item) {

		mItem = item;
		
		boolean isMyStation = false;

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"Preferences", Context.MODE_PRIVATE);

		String StationListJsonValue = sharedPreferences.getString(
				"StationList", "");

		mStationListSharePerferences = mGson.fromJson(StationListJsonValue,
				StationListSharePerferences.class);

		// An empty stored list parses to null
		if (mStationListSharePerferences != null
				&& mStationListSharePerferences.getMacAddress() != null) {
			// The loop has no break, so it checks every stored address, and a single match is
			// enough to set the flag.
			for (int i = 0; i < mStationListSharePerferences.getMacAddress()
					.size(); i++) {
				if (mStationListSharePerferences.getMacAddress().get(i)
						.equals(item.getStationMacAddress().toString())) {
					isMyStation = true;
				}
			}
		}

		// For example, an item with no friend id whose MAC is not stored opens the dialog, while
		// either condition alone skips the dialog.
		if (item.getFriendId() != null || isMyStation) {
			viewStation();
		} else {
			showDialog();
		}
		return true;
	}

	@Override
	protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
		return (new CustomBalloonOverlayView<CustomOverlayItem>(getMapView()
				.getContext(), getBalloonBottomOffset()));
	}

	private void showDialog() {

		String menu[] = {
				(String) mContext.getResources().getText(R.string.view_station),
				(String) mContext.getResources().getText(R.string.add_friend) };

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		DialogInterface.OnClickListener listItemOnClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The indices follow the menu array: 0 is view station and 1 is add friend.
				switch (which) {
				case 0:
					viewStation();
					break;
				case 1:
					Intent addFriendIntent = new Intent();
					addFriendIntent
							.setAction("com.elmebex.anywhereweather.MyWeatherService");
					// Setting the package limits the broadcast to receivers in this app.
					addFriendIntent.setPackage(mContext.getPackageName());
					addFriendIntent.putExtra("ACTION_ID", IntentMessager.ACTION_ADD_FRIEND);
					addFriendIntent.putExtra("VALUE_ADD_FRIEND",
							mItem.getOwnerId());
					mContext.sendBroadcast(addFriendIntent);
					break;
				}

			}
		};

		DialogInterface.OnClickListener cancelBtnOnClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		};

		alertDialog.setItems(menu, listItemOnClick);
		// An empty listener is enough, because clicking a dialog button dismisses the dialog.
		alertDialog.setNeutralButton("Cancel", cancelBtnOnClick);
		alertDialog.show();

	}

	private void viewStation() {
		// The extras carry the tapped station's details for LiveActivity. The context is cast to
		// Activity before starting it, so the map view must be hosted in an Activity.
		Intent intent = new Intent(mContext, LiveActivity.class);
		intent.putExtra("selectedMacAddress", mItem.getStationMacAddress());
		intent.putExtra("selectedStationName", mItem.getStationName());
		intent.putExtra("selectedStationUserId", mItem.getOwnerId());
		intent.putExtra("selectedStationUserName", mItem.getSnippet());
		intent.putExtra("selectedStationLatitude", mItem.getLatitude());
		intent.putExtra("selectedStationLongitude", mItem.getLongitude());
		intent.putExtra("selectedStationTimeZone", mItem.getTimeZone());
		((Activity) mContext).startActivity(intent);
	}
}
