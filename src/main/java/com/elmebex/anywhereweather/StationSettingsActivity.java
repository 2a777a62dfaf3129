/*
 * Lets the user view and change one of their stations, chosen by the MAC address in the starting
 * intent, on the inherited registration screen. onCreate hides the MAC and registration-code
 * fields, wires a confirmed delete button, registers a receiver and asks the service for the
 * station list. When that list arrives, showStation fills the form, map marker and avatar from the
 * matching entry. regStation sends the edited values back, and the receiver closes the screen when
 * an edit or delete comes back without failure. Requests and answers travel as broadcasts, told
 * apart by an ACTION_ID extra.
 */
package com.elmebex.anywhereweather;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.StationList;

import java.net.MalformedURLException;
import java.util.Locale;

/**
 * Settings of the selected station: the registration screen without MAC address and registration
 * code, filled from the station list, sending ACTION_EDIT_STATION / ACTION_DELETE_STATION.
 */
public class StationSettingsActivity extends RegStationActivity
{
	/**
	 * Registered in onCreate only once the map exists; it stays null otherwise, which onDestroy
	 * checks before unregistering.
	 */
	private BroadcastReceiver mStationBroadcastReceiver;
	/**
	 * MAC address from the "selectedMacAddress" extra; it picks the station out of the list and
	 * identifies it in edit and delete requests.
	 */
	private String mMacAddress;
	/**
	 * Base that the station's avatar path is appended to when its picture is loaded.
	 */
	private String mAvatarUrl = "http://static.weatherco.example/blackboxuser/";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a map view the screen is left as the parent built it: no receiver, no request
		// and no station filled in.
		if(mMapView == null)
			return;
		
		mMacAddress = getIntent().getStringExtra("selectedMacAddress");
		
		((TextView)findViewById(R.id.registrationTextView)).setText(getString(R.string.station_settings).toUpperCase(Locale.getDefault()));
		// Editing never changes the MAC address or needs a registration code, so both labels and
		// fields are taken out of the layout with GONE rather than left as empty space.
		for(int id : new int[]{R.id.macAddressTextView, R.id.macAddressEditText, R.id.regCodeTextView, R.id.regCodeEditText})
			findViewById(id).setVisibility(View.GONE);
		
		Button deleteButton = (Button)findViewById(R.id.deleteStationButton);
		deleteButton.setText(R.string.delete_station);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
				alertDialog.setTitle(R.string.message);
				alertDialog.setMessage(R.string.delete_station_confirm);
				// Only Yes sends the delete request; No has no listener and just closes the
				// dialog.
				alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = serviceIntent(IntentMessager.ACTION_DELETE_STATION);
						intent.putExtra("VALUE_REG_STATION_MAC_CODE", mMacAddress);
						// The answer comes back to mStationBroadcastReceiver as
						// ACTION_DELETE_STATION and is handled exactly like an edit result.
						sendBroadcast(intent);
					}
				});
				alertDialog.setNegativeButton(R.string.no, null);
				alertDialog.show();
			}
		});
		
		mStationBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A broadcast without ACTION_ID reads as 0, matches no case and is ignored.
				int action = intent.getIntExtra("ACTION_ID", 0);
				Gson gson = new Gson();
				
				switch(action)
				{
					//station list: fill in the selected station
					case IntentMessager.ACTION_GET_STATION_LIST:
						StationList stationList = gson.fromJson(intent.getStringExtra("VALUE_STATION_LIST"), StationList.class);
						// A null body parses to null, and a status other than "200" fills nothing;
						// in both cases the loading screen is still closed below.
						if(stationList != null && "200".equals(stationList.getStatus()))
						{
							for(StationList.Stations station : stationList.getStations())
							{
								// Every station with the selected MAC address is shown in turn, so
								// if the list repeated one, the last entry's values would remain.
								if(station.getMacAddress().equals(mMacAddress))
									showStation(station);
							}
						}
						Utilities.finishLoading(mContext);
						break;
						
					//edit or delete station result
					case IntentMessager.ACTION_EDIT_STATION:
					case IntentMessager.ACTION_DELETE_STATION:
						String failure = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
						// The loading screen is closed before the outcome is decided, so it goes
						// away in each branch below.
						Utilities.finishLoading(mContext);
						
						// A connection error takes priority over any failure message.
						if(intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false))
						{
							Utilities.showAlert(getString(R.string.network_error), mContext);
						}
						else if(failure == null)
						{
							// No failure message means success: the screen closes, after a delete
							// as well as after an edit.
							finish();
						}
						else if("BLACKBOX_NOT_FOUND".equals(gson.fromJson(failure, FailureMessage.class).getMessage()))
						{
							// The failure body is parsed as FailureMessage; only the message
							// BLACKBOX_NOT_FOUND gets its own alert, and every other message gets
							// the generic one.
							Utilities.showAlert(getString(R.string.blackbox_not_found), mContext);
						}
						else
						{
							Utilities.showAlert(getString(R.string.request_incomplete), mContext);
						}
						break;
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elmebex.anywhereweather");
		// Registered through Utilities, so on newer Android versions other apps cannot deliver to
		// this receiver.
		Utilities.registerReceiver(this, mStationBroadcastReceiver, filter);
		
		// Sent only after the receiver is registered, so the answer cannot arrive before there is
		// anything to receive it.
		sendBroadcast(serviceIntent(IntentMessager.ACTION_GET_STATION_LIST));
	}
	
	@Override
	protected void onDestroy()
	{
		// Null when onCreate returned early for lack of a map view.
		if(mStationBroadcastReceiver != null)
		{
			unregisterReceiver(mStationBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	private Intent serviceIntent(int actionId)
	{
		Intent intent = new Intent();
		intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
		// Setting the package keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra("ACTION_ID", actionId);
		return intent;
	}
	
	private void showStation(StationList.Stations station)
	{
		((EditText)findViewById(R.id.nameEditText)).setText(station.getName());
		// Altitude is converted for display into metres when mAltitudeUnit is "metric" and into
		// feet otherwise; a null altitude leaves the field as it was.
		if(station.getAltitude() != null)
			((EditText)findViewById(R.id.altitudeEditText)).setText(UnitConversion.getConvertedAltitude(Double.parseDouble(station.getAltitude()), mAltitudeUnit.equals("metric") ? "m" : "ft"));
		
		// Performs a click on the matching visibility icon, so the choice goes through the same
		// handler as a tap: "FRI" picks the friends icon, "PUB" the everyone icon, and any other
		// value, null included, the third icon.
		findViewById("FRI".equals(station.getVisibility()) ? R.id.stationFriendImageView
				: "PUB".equals(station.getVisibility()) ? R.id.stationEveryoneImageView : R.id.stationAllImageView).performClick();
		
		// The time-zone list is replaced by the station's one zone at index 0, which regStation
		// sends back unchanged.
		mTimeZone = new String[]{station.getTimezone()};
		// The label keeps what follows the first slash, with underscores as spaces, upper-cased:
		// "America/New_York" becomes "NEW YORK", "America/Argentina/Buenos_Aires" becomes
		// "ARGENTINA/BUENOS AIRES", and "UTC" stays "UTC".
		mSelectedTimeZone = 0;
		((TextView)findViewById(R.id.selectedTimeZoneTextView)).setText(
				(mTimeZone[0].contains("/") ? mTimeZone[0].substring(mTimeZone[0].indexOf("/")+ 1).replace("_", " ") : mTimeZone[0].replace("_", " ")).toUpperCase(Locale.getDefault())
				);
		
		// Kept in the inherited fields that regStation sends as the station's position.
		mSelectedLatitude = station.getLatitude();
		mSelectedLongitude = station.getLongitude();
		LatLng latLng = new LatLng(mSelectedLatitude, mSelectedLongitude);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.draggable(true);
		// Clearing first leaves exactly one marker on the map, the station's.
		mMapView.clear();
		mMapView.addMarker(markerOptions);
		mMapView.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		
		try
		{
			// The picture is set when the loader reports it; a malformed URL is only logged, and
			// the picture is left as it was.
			new ImageThreadLoader().loadImage(mAvatarUrl + station.getAvatarPath(), new ImageThreadLoader.ImageLoadedListener()
			{
				public void imageLoaded(Bitmap imageBitmap)
				{
					((ImageView)findViewById(R.id.stationPictureImageView)).setImageBitmap(imageBitmap);
				}
			});
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		}
	}
	
	//called by the done button once altitude and time zone are valid
	@Override
	public void regStation()
	{
		String name = ((EditText)findViewById(R.id.nameEditText)).getText().toString();
		String altitude = ((EditText)findViewById(R.id.altitudeEditText)).getText().toString();
		
		// An empty name stops here with an alert, and nothing is sent.
		if(name.length() == 0)
		{
			Utilities.showAlert(getText(R.string.enter_station_name).toString(), this);
		}
		else
		{
			// In feet mode the typed altitude is converted before sending; in metric mode it goes
			// out exactly as typed.
			if(!mAltitudeUnit.equals("metric"))
				altitude = UnitConversion.convertedAltitude(Double.parseDouble(altitude), "ft");
			
			Intent intent = serviceIntent(IntentMessager.ACTION_EDIT_STATION);
			intent.putExtra("VALUE_REG_STATION_NAME", name);
			intent.putExtra("VALUE_REG_STATION_MAC_CODE", mMacAddress);
			intent.putExtra("VALUE_REG_STATION_VISIBILITY", mVisibility);
			// Coordinates are sent as strings, like every other extra of this request.
			intent.putExtra("VALUE_REG_STATION_LATITUDE", String.valueOf(mSelectedLatitude));
			intent.putExtra("VALUE_REG_STATION_LONGITUDE", String.valueOf(mSelectedLongitude));
			// mSelectedTimeZone indexes mTimeZone, which showStation set to the station's single
			// zone.
			intent.putExtra("VALUE_REG_TIME_ZONE", mTimeZone[mSelectedTimeZone]);
			intent.putExtra("VALUE_REG_ALTITUDE", altitude);
			intent.putExtra("VALUE_AVATAR", mDefaultAvatar);
			sendBroadcast(intent);
		}
	}
}
