/*
 * Shows weather stations as map markers and lets the user open a station or send a friend request
 * to its owner. Requests go out as broadcasts to the app's weather service. Replies arrive through
 * one receiver registered in onCreate, which parses the JSON with Gson and either draws markers or
 * records friend ids. The scope field, set by the two toggle buttons, decides whether camera moves
 * fetch stations again for the visible region. An info-window click checks the marker-to-station
 * map and the friend-id list to choose between opening the station directly and offering a dialog.
 * Everything after the Google Play Services check runs only when that check succeeds.
 */
package com.elmebex.anywhereweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.FriendList;
import com.elmebex.anywhereweather.json.StationList;
import com.elmebex.anywhereweather.json.StationListSharePerferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StationMapActivity extends FragmentActivity implements LocationListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnCameraChangeListener {
	/**
	 * Stays null when Play Services are unavailable, because it is only assigned in onCreate's
	 * success branch.
	 */
	private GoogleMap mMapView;
	static final LatLng NKUT = new LatLng(23.979548, 120.696745);
	private BroadcastReceiver mBroadcastReceiver;
	private Context mContext;
	private ImageView mStationAllImageView, mStationFriendImageView;
	private String sTag = "Station Map", mFailureMessage;
	/**
	 * Links each marker added by drawMarker to the station it came from, so onInfoWindowClick can
	 * recover the station from the clicked marker.
	 */
	private Map<Marker, StationList.Stations> mMarkerObject = new HashMap<Marker, StationList.Stations>();
	private String mGetFriendList = null;
	private Gson mGson = new Gson();
	/**
	 * Owner ids from the friend-list reply; onInfoWindowClick treats a station whose owner id is
	 * here as belonging to a friend.
	 */
	private List<String> mFriendListId = new ArrayList<String>();
	private String mMapScope = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_map);

		// The rest of the screen is built only when the result is SUCCESS; otherwise only the
		// error dialog appears and no map lookup, receiver or location listener is set up.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		// Showing status
		if (status != ConnectionResult.SUCCESS) { // Google Play Services are
													// not available

			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();

		} else { // Google Play Services are available

			mContext = this;

			// default
			mMapScope = "@friends";

			// Getting reference to the SupportMapFragment of station_map.xml
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.stationMapView);

			// Getting GoogleMap object from the fragment
			mMapView = fm.getMap();

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// Passing true asks only for an enabled provider, and null comes back when there is
			// none, which is why both later uses check provider for null.
			String provider = locationManager.getBestProvider(criteria, true);
			// 取得上次已知的位置
			Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);

			if (location != null) {
				// Centres the map on the last known fix right away instead of waiting for the
				// first update.
				onLocationChanged(location);
			}
			
			// 監聽事件間隔20秒
			if (provider != null) {
				// Asks for updates at most every 20000 ms with no minimum distance;
				// onLocationChanged unregisters after the first one arrives.
				locationManager.requestLocationUpdates(provider, 20000, 0, this);
			}

			// Bloadcast receiver
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String pushMessage;
					// Every reply carries its request type in ACTION_ID; a missing extra gives 0,
					// which matches no case, so the intent is only logged.
					int actionId = intent.getIntExtra("ACTION_ID", 0);
					String response = "";
					boolean connectionError = false;
					Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionId);

					switch (actionId) {
					case IntentMessager.ACTION_GET_MAP_STATION_LIST:
						// On failure nothing is drawn, but the loading indicator is still closed
						// below.
						if (intent.getBooleanExtra("VALUE_SUCCESS", false)) {
							response = intent.getStringExtra("VALUE_MAP_STATION_LIST");
							StationList stationList = mGson.fromJson(response, StationList.class);
							// Markers are added on top of whatever the map already shows; the map
							// is cleared only in the scope button handlers.
							drawPinOnMap(stationList.getStations());
						}
						Utilities.finishLoading(mContext);
						break;
					case IntentMessager.ACTION_GET_FRIEND_LIST:
						mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
						mGetFriendList = intent.getStringExtra("VALUE_FRIEND_LIST");
						connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
						Utilities.getLog(sTag, "friend List: " + mGetFriendList);
						Utilities.getLog(sTag, "failure message: " + mFailureMessage);

						// A failure message takes priority over a friend list when both extras are
						// present, and in that case the list is not parsed.
						if (mFailureMessage != null) {
							FailureMessage failureMessage = mGson.fromJson(mFailureMessage, FailureMessage.class);
							Utilities.getLog(sTag, "failure message: " + failureMessage.getMessage() + " "
									+ failureMessage.getMessage());
						} else if (mGetFriendList != null) {
							FriendList friendList = mGson.fromJson(mGetFriendList, FriendList.class);
							for (FriendList.Friends friends : friendList.getFriends()) {
								Utilities.getLog(sTag, "user_id:" + friends.getUserId());
								// Ids are appended, so each successful reply adds to the list
								// rather than replacing it.
								mFriendListId.add(friends.getUserId());
							}
						}

						Utilities.finishLoading(mContext);
						// The network alert comes after the loading indicator is dismissed and is
						// shown whichever branch above ran.
						if (connectionError == true) {
							Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
						}
						break;
					case IntentMessager.ACTION_ADD_FRIEND:
						connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
						if (connectionError == true) {
							Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
						}
						Utilities.finishLoading(mContext);
						break;
					case IntentMessager.ACTION_GET_PUSH_MESSAGE:

						pushMessage = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");

						// Built on the receiver's context as a non-cancelable dialog, so only the
						// OK button closes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.message).setMessage(pushMessage).setCancelable(false)
								.setPositiveButton(context.getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();

						Utilities.finishLoading(mContext);
						break;
					}
				}

			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.elmebex.anywhereweather");
			// Listens for the action that every reply uses; onDestroy unregisters it, which is why
			// it checks the field for null there.
			Utilities.registerReceiver(this, mBroadcastReceiver, intentFilter);

			// get this user's friend list
			getFriendList();

			// Must come after the map lookup, because it attaches listeners to mMapView and ends
			// by clicking the friends button, which makes the first station-list request.
			initUiComponent();
		}
	}

	/**
	 * Null and empty lists are handled alike: nothing is drawn and only a log line is written.
	 */
	private void drawPinOnMap(List<StationList.Stations> stations) {
		if (stations != null && stations.size() > 0) {
			// 顯示station的Marker
			for (int i = 0; i < stations.size(); i++) {
				drawMarker(stations.get(i));
			}
		} else {
			Utilities.getLog(sTag, "station not found.");
		}

	}

	// Method to initialize UI components of this Activity
	public void initUiComponent() {
		mStationAllImageView = (ImageView) findViewById(R.id.stationAllImageView);
		mStationFriendImageView = (ImageView) findViewById(R.id.stationFriendImageView);

		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		infoTextView.setText(mContext.getResources().getString(R.string.nearby_station).toUpperCase(Locale.getDefault()));

		TextView stationAllTextView = (TextView) findViewById(R.id.stationAllTextView);
		stationAllTextView.setText(mContext.getResources().getString(R.string.all_stations));
		TextView stationFriendTextView = (TextView) findViewById(R.id.stationFriendTextView);
		stationFriendTextView.setText(mContext.getResources().getString(R.string.friends_stations));

		ImageView generalBack = (ImageView) findViewById(R.id.generalBack);
		generalBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mStationAllImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping All while already in that scope does nothing, so the map is not cleared
				// and fetched again for no reason.
				if (!mMapScope.equals("@all")) {
					mStationAllImageView.setImageResource(R.drawable.history_btn_long_24hours_o);
					mStationFriendImageView.setImageResource(R.drawable.history_btn_long_7days);
					mMapScope = "@all";
					// Clears markers before fetching again so the new scope's stations replace the
					// old ones.
					mMapView.clear();
					reloadMapWithRange();
				}
			}
		});

		// Unlike the All button, this always reloads; it is also clicked once at the end of this
		// method to set the starting scope and fetch the first list.
		mStationFriendImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStationAllImageView.setImageResource(R.drawable.history_btn_long_24hours);
				mStationFriendImageView.setImageResource(R.drawable.history_btn_long_7days_o);
				mMapScope = "@friends";
				mMapView.clear();
				reloadMapWithRange();
			}
		});

		mMapView.setOnInfoWindowClickListener(this);
		mMapView.setOnCameraChangeListener(this);

		// Setting custom info window contents
		mMapView.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame and places the view from
				// getInfoContents inside it.
				return null;
			}
			@Override
			public View getInfoContents(Marker marker) {
				// Fills the window from the marker's title and snippet, which drawMarker set to
				// the station name and owner line.
				View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
				TextView stationNameTextView = (TextView) v.findViewById(R.id.stationNameTextView);
				stationNameTextView.setText(marker.getTitle());
				TextView stationOwnerNameTextView = (TextView) v.findViewById(R.id.stationOwnerNameTextView);
				stationOwnerNameTextView.setText(marker.getSnippet());
				return v;
			}
		});
		
		// 設定一開始為friend's stations
		mStationFriendImageView.performClick();
	}

	/**
	 * Turns the visible area into a bounding box: a view from 23.9,120.6 in the south-west to
	 * 24.0,120.8 in the north-east requests left 120.6, top 24.0, right 120.8, bottom 23.9.
	 */
	private void reloadMapWithRange() {
		VisibleRegion vr = mMapView.getProjection().getVisibleRegion();
		double left = vr.latLngBounds.southwest.longitude;
		double top = vr.latLngBounds.northeast.latitude;
		double right = vr.latLngBounds.northeast.longitude;
		double bottom = vr.latLngBounds.southwest.latitude;
		getStationList(left, top, right, bottom);
	}

	private void getFriendList() {
		Intent mainIntent = new Intent();
		// Requests are broadcasts limited to this app's package; the reply comes back to the
		// receiver registered in onCreate.
		mainIntent.setAction("com.elmebex.anywhereweather.MyWeatherService");
		mainIntent.setPackage(getPackageName());
		mainIntent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_FRIEND_LIST);
		sendBroadcast(mainIntent);
	}

	private void getStationList(double left, double top, double right, double bottom) {
		Intent mainIntent = new Intent();
		mainIntent.setAction("com.elmebex.anywhereweather.MyWeatherService");
		mainIntent.setPackage(getPackageName());
		mainIntent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_MAP_STATION_LIST);
		// The scope is read when the request is sent, so callers change mMapScope before calling
		// this.
		mainIntent.putExtra("VALUE_GET_STATION_SCOPE", mMapScope);
		mainIntent.putExtra("VALUE_MAP_LEFT", left);
		mainIntent.putExtra("VALUE_MAP_TOP", top);
		mainIntent.putExtra("VALUE_MAP_RIGHT", right);
		mainIntent.putExtra("VALUE_MAP_BOTTOM", bottom);
		sendBroadcast(mainIntent);
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only when Play Services were available, so it can be null here.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		// 當地點改變時
		// 取得地點的經緯度
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);

		// 移動地圖到該經緯度
		mMapView.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		// 放大地圖到 15 倍大
		mMapView.animateCamera(CameraUpdateFactory.zoomTo(15));
		// only the first location: later ones would undo the user's panning
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// keep the zoom level at 5 or more
		if (mMapView.getCameraPosition().zoom < 5) {
			// Animating to zoom 5 fires another camera change, which then finds the zoom in range
			// and does not clamp again.
			mMapView.animateCamera(CameraUpdateFactory.zoomTo(5));
		}
	
		// 只有在查詢全部地圖狀態下，才能取得新的station list
		if (mMapScope.equals("@all")) {
			// In the friends scope, panning keeps the markers already drawn; only the all scope
			// fetches again for the new visible area.
			reloadMapWithRange();
		}
	}
	
	
	/**
	 * Each call adds one marker and one map entry, keyed by the Marker returned from addMarker so
	 * the click handler can look the station up.
	 */
	private void drawMarker(StationList.Stations stations) {
		MarkerOptions markerOptions = new MarkerOptions();

		// Setting latitude and longitude of the marker position
		markerOptions.position(new LatLng(stations.getLatitude(), stations.getLongitude()));

		// Setting title of the InfoWindow of the marker
		markerOptions.title(stations.getName());

		// Setting Snippet
		markerOptions.snippet(stations.getOwnerName() + "'s " + mContext.getResources().getString(R.string.station2));

		// Map 結合 Marker 物件
		mMarkerObject.put(mMapView.addMarker(markerOptions), stations);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The station that drawMarker stored for this marker.
		StationList.Stations	mapItem = mMarkerObject.get( marker);
		
		// station info sharePerferences 
		StationListSharePerferences stationListSharePerferences = new StationListSharePerferences();
		// station info sharePerferences 
		SharedPreferences sharedPreferences = 
				mContext.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		// The saved list is JSON under "StationList"; when nothing is saved the empty default
		// makes Gson return null, which the null check below handles.
		String station_list = sharedPreferences.getString("StationList", "");
		// station info json
		stationListSharePerferences = mGson.fromJson(station_list, StationListSharePerferences.class);
		
		// 檢查是否為已加入的Station 是的話直接進入View Station，否則彈出Dialog Dialog
		boolean isAddedMacAddress = false, isAddedFriend = false; 
		
		// 確認 東西是否為空
		if (stationListSharePerferences != null && stationListSharePerferences.getMacAddress() != null){
			// 有數據就做迴圈
			for (int i = 0; i < stationListSharePerferences.getMacAddress().size(); i++) {
				// A match means this station's MAC address is already in the locally saved list.
				if (stationListSharePerferences.getMacAddress().get(i).equals(mapItem.getMacAddress().toString())) {
					isAddedMacAddress = true;
				}
			}
		}
		
		for (int i = 0; i < mFriendListId.size(); i++) {
			if (mFriendListId.get(i).toString().equals(mapItem.getOwnerId().toString())) {
				isAddedFriend = true;
			}
		}
		
		// The dialog appears only when the station is neither saved locally nor owned by a friend.
		if (!isAddedFriend && !isAddedMacAddress) {
			showDialog( mapItem);
		} else {
			// own station or already in friends list
			viewStation( mapItem);
		}
	}
	
	private void showDialog( final StationList.Stations mapItem) {
		// Item order matters: position 0 opens the station and position 1 sends the friend request
		// in the handler below.
		final String [] list = new String [] {(String)mContext.getResources().getText(R.string.view_station), (String)mContext.getResources().getText(R.string.add_friend)};
		// Creating an AlertDialog instance
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		
		DialogInterface.OnClickListener listItemOnClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				switch (position) {
				case 0:
					viewStation( mapItem);
					break;
				case 1:
					Intent mainIntent = new Intent();
					mainIntent.setAction("com.elmebex.anywhereweather.MyWeatherService");
					mainIntent.setPackage(mContext.getPackageName());
					mainIntent.putExtra("ACTION_ID", IntentMessager.ACTION_ADD_FRIEND);
					// Only the owner id is sent; the result comes back as ACTION_ADD_FRIEND, where
					// the receiver shows a network alert on connection error.
					mainIntent.putExtra("VALUE_ADD_FRIEND", mapItem.getOwnerId());
					mContext.sendBroadcast(mainIntent);
					break;
				default:
					break;
				}
			}
		};
		
		
		DialogInterface.OnClickListener cancelBtnOnClick = new DialogInterface.OnClickListener()        
			   {
			       // Does nothing itself; the dialog still closes, because clicking an AlertDialog
			       // button dismisses it.
			       @Override
			       public void onClick(DialogInterface dialog, int which)
			       {
			       }
			   };
		
		alertDialog.setItems(list, listItemOnClick);
		
		alertDialog.setNeutralButton("Cancel", cancelBtnOnClick);

		// Showing Alert Message
		alertDialog.show();
		
	}
	
	private void viewStation( StationList.Stations mapItem) {
		Intent mainIntent = new Intent(mContext, LiveActivity.class);
		mainIntent.putExtra("selectedMacAddress", mapItem.getMacAddress());
		mainIntent.putExtra("selectedStationName", mapItem.getName());
		mainIntent.putExtra("selectedStationUserId", mapItem.getOwnerId());
		mainIntent.putExtra("selectedStationUserName", mapItem.getOwnerName());
		// Latitude and longitude are narrowed to float extras, so the receiving activity must read
		// them as floats.
		mainIntent.putExtra("selectedStationLatitude", (float) mapItem.getLatitude());
		mainIntent.putExtra("selectedStationLongitude", (float) mapItem.getLongitude());
		mainIntent.putExtra("selectedStationTimeZone", mapItem.getTimezone());
		((Activity) mContext).startActivity(mainIntent);
	}

}
