/*
 * Runs a two-page form for registering a weather station: name, MAC code, registration code,
 * altitude, visibility, picture, a draggable map marker for the position and a time-zone wheel.
 * Requests go out as broadcasts to a service action in this package. Replies come back to a
 * receiver registered in onCreate, which picks its branch by an ACTION_ID extra, parses the JSON
 * with Gson, and either shows alerts or fills the wheel. Marker drags and wheel listeners write
 * shared fields (selected coordinates, mTimeZone, mSelectedTimeZone) that getTimeZone and
 * regStation read later. A chosen picture is saved as the private file DefaultStation, and
 * mDefaultAvatar tells the service whether the built-in icon was restored instead.
 */
package com.elmebex.anywhereweather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.GetTimeZone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Location callbacks supply the starting map position, gesture callbacks switch between the two
 * form pages on horizontal flings, and marker-drag callbacks take the station position from the
 * map.
 */
public class RegStationActivity extends FragmentActivity implements LocationListener,	GestureDetector.OnGestureListener, GoogleMap.OnMarkerDragListener
{
	//widgets
	private EditText mNameEditText, mMacCodeEditText, mRegCodeEditText, mAltitudeEditText;
	/**
	 * The first three views act as a radio group for visibility; taps on the picture view open the
	 * picture dialog.
	 */
	private ImageView mStationAllImageView, mStationFriendImageView, mStationEveryoneImageView, mStationPictureImageView;
	/**
	 * Page indicator, swapped between the page-one and page-two drawables in onFling and hidden
	 * while the time-zone wheel is open.
	 */
	private ImageView mPageImageView;
	private TextView mLocationTextView, mSelectedTimeZoneTextView;
	private RelativeLayout mFirstPageRelativeLayout, mSecondPageRelativeLayout;
	private RelativeLayout mMapRelativeLayout, mWheelDoneRelativeLayout, mChangeStationPictureRelativeLayout;
	
	/**
	 * Set in initUiComponent and stays null when Play services are unavailable.
	 */
	protected GoogleMap mMapView;
	private BroadcastReceiver mBroadcastReceiver;
	protected Context mContext;

	private static String sTag = "Reg Station";
	/**
	 * Raw JSON of the last successful registration reply; mFailureMessage holds the raw failure
	 * body.
	 */
	private String mRegStation = null;
	private String mFailureMessage = null;
	private String mMessage = null;
	/**
	 * Starts empty rather than null so the status comparisons in the receiver can run when neither
	 * reply body set it.
	 */
	private String mStatus = "";
	/**
	 * Visibility code sent with the registration; "PRI" matches the first button, which
	 * initUiComponent selects through performClick.
	 */
	protected String mVisibility = "PRI";
	private String mGetTimeZoneList = null;
	
	//screen size
	private int mScreenWidth;

	//Location
	private LatLng mLatLng;
	/**
	 * Coordinates sent with the time-zone and registration requests; seeded from the starting map
	 * position and replaced on each marker drag end, never by later location fixes.
	 */
	protected double mSelectedLatitude, mSelectedLongitude;

	//Altitude
	protected String mAltitudeUnit;
	
	//time zone wheel
	private WheelView mTimeZoneWheelView;
	/**
	 * Raw time-zone ids from the last list reply, indexed by mSelectedTimeZone; null until the
	 * first list arrives.
	 */
	protected String[] mTimeZone;
	/**
	 * Display text for each entry of mTimeZone at the same index, as fed to the wheel.
	 */
	private String[] mTimeZoneConverted;
	private List<String> mTimeZoneList;
	/**
	 * Kept across list reloads so reopening the wheel returns to the previously chosen row.
	 */
	protected int mSelectedTimeZone = 0;
	
	//camera and photo library
	private File mTakePhotoPath; 
    /**
     * Request codes that onActivityResult uses to tell the camera result from the gallery result.
     */
    private static final int TAKE_PHOTO_CODE = 1;
    private static final int SELECT_IMAGE_CODE = 2;
    
    //gesture detector
	private GestureDetector mGesturedetector = null;
	/**
	 * Minimum horizontal fling speed in pixels per second and minimum travel in pixels before
	 * onFling switches pages.
	 */
	int SWIPE_MIN_VELOCITY = 100;
	int SWIPE_MIN_DISTANCE = 100;
	/**
	 * Sent as VALUE_AVATAR: "1" after the user restores the built-in icon, "0" after a new picture
	 * has been saved.
	 */
	protected String mDefaultAvatar = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_station);
		
		// Without Play services only the error dialog appears: no receiver, gesture detector or
		// widgets are created, which is why onTouchEvent and onDestroy check for null.
		int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if(isGooglePlayServicesAvailable != ConnectionResult.SUCCESS)
		{
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isGooglePlayServicesAvailable, this, 10);
			dialog.show();
		}
		else
		{
			mContext = this;
			mGesturedetector = new GestureDetector(this, this);
			
			mBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// The reply kind arrives as ACTION_ID; kinds not handled below are ignored.
					int action = intent.getIntExtra("ACTION_ID", 0);
					
					Utilities.getLog("Broadcast Receiver", "onReceive:  " + action);
					
					Gson gson = new Gson();

					switch(action)
					{
						//register station result
						case IntentMessager.ACTION_REG_STATION:
							// Either a success body or a failure body may be present; the failure
							// body is parsed second, so when both exist its status and message
							// win.
							mRegStation = intent.getStringExtra("VALUE_REG_STATION");
							mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
							boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
							
							Utilities.getLog(sTag, "failure message: " + mFailureMessage);

							if(mRegStation != null)
							{
								FailureMessage failureMessage = gson.fromJson(mRegStation, FailureMessage.class);
								mMessage = failureMessage.getMessage();
								mStatus = failureMessage.getStatus();
							}
							
							if(mFailureMessage != null)
							{
								FailureMessage failureMessage = gson.fromJson(mFailureMessage, FailureMessage.class);
								mMessage = failureMessage.getMessage();
								mStatus = failureMessage.getStatus();
							}

							// A connection error takes precedence, so no status-based alert is
							// shown alongside the network alert.
							if(connectionError)
							{
								Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
							}
							else if((mStatus.equals("201")) && (mMessage.equals("BLACKBOX_REGISTERED_SUCCESSFULLY")))
							{
								// Success needs both the "201" status and its message; any pair
								// not listed in these branches shows no alert but still ends
								// loading below.
								Utilities.finishLoading(mContext);	
									
								// set alert
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle(R.string.message)
								.setMessage(R.string.station_added)
								.setCancelable(false)
								.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();
										Intent intent = new Intent(mContext, MainActivity.class);
									    // CLEAR_TOP removes this activity and any others above an
									    // existing MainActivity in the task, so going back does
									    // not return to the form.
									    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);	
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}
							else if((mStatus.equals("400")) && (mMessage.equals("REQUEST_INCOMPLETE_OR_INVALID")))
							{
								Utilities.showAlert(mContext.getText(R.string.request_incomplete).toString(), mContext);
							}
							//Error - REG Code incorrect
							else if((mStatus.equals("403")) && (mMessage.equals("INVALID_REGISTRATION_CODE")))
							{
								Utilities.showAlert(mContext.getText(R.string.invalid_registration_code).toString(), mContext);
							}
							//Error - BlackBox Already Registered
							else if((mStatus.equals("403")) && (mMessage.equals("BLACKBOX_ALREADY_REGISTERED")))
							{
								Utilities.showAlert(mContext.getText(R.string.blackbox_already_registration).toString(), mContext);
							}
							//Error - BlackBox does not exist
							else if((mStatus.equals("404")) && (mMessage.equals("BLACKBOX_NOT_FOUND")))
							{
								Utilities.showAlert(mContext.getText(R.string.blackbox_not_found).toString(), mContext);
							}
							// Runs for every outcome, including success where loading was already
							// finished above.
							Utilities.finishLoading(mContext);
							break;
							
						//station time zone list result
						case IntentMessager.ACTION_GET_TIME_ZONE_LIST: 
							// The list is only present on success; a connection error can arrive
							// with or without it.
							mGetTimeZoneList = intent.getStringExtra("VALUE_TIME_ZONE_LIST");
							boolean timeZoneConnectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
							
							if(mGetTimeZoneList != null)
							{
								
									Utilities.getLog(sTag, "Time Zone list: " + mGetTimeZoneList);
									
								//Set up wheel for time zone
								GetTimeZone getTimeZone = gson.fromJson(mGetTimeZoneList, GetTimeZone.class);
								mTimeZoneList = getTimeZone.getTimeZone();
								
								// Builds the display text from the part after the first slash,
								// with underscores as spaces and upper-cased, e.g.
								// "America/Argentina/Buenos_Aires" becomes "ARGENTINA/BUENOS
								// AIRES" and "UTC" stays "UTC".
								mTimeZone = mTimeZoneList.toArray(new String[mTimeZoneList.size()]);
								mTimeZoneConverted = new String[mTimeZoneList.size()];
								
								for(int i = 0; i < mTimeZone.length; i++)
								{
									if(mTimeZone[i].contains("/"))
									{
										mTimeZoneConverted[i] = mTimeZone[i].substring(mTimeZone[i].indexOf("/")+ 1).replace("_", " ");
									}
									else
									{
										mTimeZoneConverted[i] = mTimeZone[i].replace("_", " "); 
									}
									mTimeZoneConverted[i] = mTimeZoneConverted[i].toUpperCase(Locale.getDefault());
								}
								
								//set time zone wheels
								mTimeZoneWheelView.setVisibility(View.VISIBLE);
								// The wheel and its Done bar are shown together; the Done handler
								// hides both.
								mWheelDoneRelativeLayout.setVisibility(View.VISIBLE);
								
								 DataAdapter adapter = new DataAdapter(mContext, mTimeZoneConverted, 0);
								 mTimeZoneWheelView.setViewAdapter(adapter);
								 // Restores the previous index so a reload keeps the user's
								 // earlier choice highlighted.
								 mTimeZoneWheelView.setCurrentItem(mSelectedTimeZone);
							}
							
							if(timeZoneConnectionError)
							{
								Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
							}
							
							Utilities.finishLoading(mContext);
							break;
							
						//push message
						case IntentMessager.ACTION_GET_PUSH_MESSAGE:
							// Push messages are shown in a dialog that can only be closed through
							// its OK button.
							String pushMessage = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
							
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(R.string.message).setMessage(pushMessage).setCancelable(false)
							       .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
							{
							       public void onClick(DialogInterface dialog, int id)
							   {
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

			IntentFilter filter = new IntentFilter();
			// Replies from the service must carry this action string to reach the receiver.
			filter.addAction("com.elmebex.anywhereweather");
			Utilities.registerReceiver(this, mBroadcastReceiver, filter);
			
			//only a picture chosen here is uploaded
			deleteFile("DefaultStation");
			// Preferences are read first because initUiComponent uses mAltitudeUnit to choose the
			// unit label.
			getPerferences();
			initUiComponent();
		}
	}
	
	@Override
    protected void onDestroy()
	{
        // The receiver exists only when the Play services check passed; location updates requested
        // in initUiComponent are removed so this activity stops getting fixes.
        if(mBroadcastReceiver != null)
        {
            unregisterReceiver(mBroadcastReceiver);
        }
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }
	
	private void getPerferences()
	{
		SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
		// "metric" is the default; any other stored value is treated as imperial by the unit label
		// and by regStation.
		mAltitudeUnit = settings.getString("ALTITUDE", "metric");
	}
	
	public void initUiComponent()
	{
		// Repeats the Play services check so the map fragment is only queried when services are
		// present.
		int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if(isGooglePlayServicesAvailable != ConnectionResult.SUCCESS)
		{
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isGooglePlayServicesAvailable, this, 10);
			dialog.show();
		}
		else
		{
			mMapView = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.stationMapView)).getMap();
	
			//zoom to user's current location
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// Passing true restricts the choice to enabled providers; a null result skips both the
			// last-known fix and the update request.
			String provider = locationManager.getBestProvider(criteria, true);
			Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
			
			if(location != null)
			{
				// Reuses the listener callback so the last known fix becomes mLatLng before the
				// camera and marker are placed.
				onLocationChanged(location);
			}
			// Updates come at least 20 seconds apart with no distance threshold; they only replace
			// mLatLng, while the camera, marker and selected coordinates are set once below.
			if(provider != null)
				locationManager.requestLocationUpdates(provider, 20000, 0, this);
			
			// With no fix the map starts at latitude 0, longitude 0.
			if(mLatLng == null)
				mLatLng = new LatLng(0, 0);
			
			mMapView.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
			// Zoom level 15 is applied after the camera moves to the start position.
			mMapView.animateCamera(CameraUpdateFactory.zoomTo(15));
			
			MarkerOptions markerOptions = new MarkerOptions(); // Creating marker
			markerOptions.position(mLatLng);
			// The marker is draggable so onMarkerDragEnd can replace the selected coordinates.
			markerOptions.draggable(true);
	
			mMapView.addMarker(markerOptions);
			
			// Seeded with the start position so requests carry a location even if the marker is
			// never dragged.
			mSelectedLatitude = mLatLng.latitude;
			mSelectedLongitude = mLatLng.longitude;
			
			mMapView.setOnMarkerDragListener(this);

			mNameEditText = (EditText)findViewById(R.id.nameEditText);
			mMacCodeEditText = (EditText)findViewById(R.id.macAddressEditText);
			mRegCodeEditText = (EditText)findViewById(R.id.regCodeEditText);
			mPageImageView = (ImageView)findViewById(R.id.pageImageView);
	
			//altitude
			mAltitudeEditText = (EditText)findViewById(R.id.altitudeEditText);
	
			((TextView)findViewById(R.id.registrationTextView)).setText(mContext.getResources().getString(R.string.reg_station).toUpperCase(Locale.getDefault()));
			((TextView)findViewById(R.id.nameTextView)).setText(mContext.getResources().getString(R.string.name).toUpperCase(Locale.getDefault()));
			((TextView)findViewById(R.id.macAddressTextView)).setText(mContext.getResources().getString(R.string.mac_addr).toUpperCase(Locale.getDefault()));
			((TextView)findViewById(R.id.regCodeTextView)).setText(mContext.getResources().getString(R.string.reg_code).toUpperCase(Locale.getDefault()));
			((TextView)findViewById(R.id.altitudeTextView)).setText(mContext.getResources().getString(R.string.altitude2).toUpperCase(Locale.getDefault()));
			((TextView)findViewById(R.id.visibilityTextView)).setText(mContext.getResources().getString(R.string.visibility).toUpperCase(Locale.getDefault()));
			((TextView)findViewById(R.id.stationPictureTextView)).setText(mContext.getResources().getString(R.string.station_picture).toUpperCase(Locale.getDefault()));
			((TextView)findViewById(R.id.stationTextView)).setText(mContext.getResources().getString(R.string.station2).toUpperCase(Locale.getDefault()) + " "+mContext.getResources().getString(R.string.time_zone).toUpperCase(Locale.getDefault()));
			((TextView)findViewById(R.id.locationTextView)).setText(mContext.getResources().getString(R.string.location).toUpperCase(Locale.getDefault()));
			
			//for russian language
			if("ru".equals(Locale.getDefault().getLanguage()))
				((TextView)findViewById(R.id.regCodeTextView)).setTextSize(11);
			
			// Only the label depends on the unit here; regStation converts the typed value when
			// the unit is not metric.
			if(mAltitudeUnit.equals("metric"))
			{
				((TextView)findViewById(R.id.altitudeUnitTextView)).setText(mContext.getResources().getString(R.string.metric_short));
			}
			else 
			{
				((TextView)findViewById(R.id.altitudeUnitTextView)).setText(mContext.getResources().getString(R.string.imperial_short));
			}
			
			((ImageView)findViewById(R.id.generalBackImageView)).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});
			
			((ImageView)findViewById(R.id.doneButtonImageView)).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// When the altitude is invalid and no time zone is chosen, both alerts appear
					// on one tap; regStation runs only when both checks pass.
					boolean isNumber = Utilities.numberIsValid(mAltitudeEditText.getText().toString());
					if(!isNumber)
					{
						Utilities.showAlert(mContext.getResources().getString(R.string.invalid_altitude), mContext);
					}
					
					// The text stays empty until a wheel row is confirmed, since only the wheel
					// handlers set it.
					if(mSelectedTimeZoneTextView.getText().toString().equals(""))
					{
						Utilities.showAlert(mContext.getResources().getString(R.string.time_zone_input), mContext);
					}
					else if(isNumber)
					{
						regStation();
					}
				}
			});
	
			//visibility
			mStationAllImageView = (ImageView)findViewById(R.id.stationAllImageView);
			mStationFriendImageView = (ImageView)findViewById(R.id.stationFriendImageView);
			mStationEveryoneImageView = (ImageView)findViewById(R.id.stationEveryoneImageView);
	
			mStationAllImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mVisibility = "PRI";
					
					mStationAllImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours_o));
					mStationFriendImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
					mStationEveryoneImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
				}
			});
			// Simulates a tap so the private button starts highlighted, matching the initial
			// mVisibility.
			mStationAllImageView.performClick();
	
			mStationFriendImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mVisibility = "FRI";
					
					mStationAllImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
					mStationFriendImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days_o));
					mStationEveryoneImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
				}
			});
	
			mStationEveryoneImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mVisibility = "PUB";
					
					mStationAllImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
					mStationFriendImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
					mStationEveryoneImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
				}
			});
	
			//screen size
			mScreenWidth = getResources().getDisplayMetrics().widthPixels;
			mFirstPageRelativeLayout = (RelativeLayout)findViewById(R.id.firstPageRelativeLayout);
			mSecondPageRelativeLayout = (RelativeLayout)findViewById(R.id.secondPageRelativeLayout);
			
			mLocationTextView = (TextView)findViewById(R.id.locationTextView);
			// The numeric id lets the BELOW rule below refer to this view; after this, lookups by
			// its layout id no longer find it.
			mLocationTextView.setId(1);
			mMapRelativeLayout = (RelativeLayout)findViewById(R.id.mapRelativeLayout);
			// The map container spans the full screen width, sits below the location label, and
			// has 20 px side margins and an 80 px bottom margin.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.BELOW, 1);
			layoutParams.setMargins(20, 0, 20, 80);
			mMapRelativeLayout.setLayoutParams(layoutParams);
	
			((ImageView)findViewById(R.id.generalBackImageView)).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});
	
			//time zone
			mSelectedTimeZoneTextView = (TextView)findViewById(R.id.selectedTimeZoneTextView);
			mSelectedTimeZoneTextView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Arguments go longitude first, matching getTimeZone's parameter order; the
					// wheel appears only when the list reply reaches the receiver.
					getTimeZone(mSelectedLongitude, mSelectedLatitude);
					
					//hide page indicator
					mPageImageView.setVisibility(View.INVISIBLE);
				}
			});
			mTimeZoneWheelView = (WheelView)findViewById(R.id.timeZoneWheelView);
			
			mTimeZoneWheelView.addScrollingListener(new OnWheelScrollListener()
			{
				public void onScrollingStarted(WheelView wheel)
				{
				}
				
				public void onScrollingFinished(WheelView wheel)
				{
					// Each wheel handler converts the raw id the same way as the list reply, so
					// the label matches the wheel row.
					mSelectedTimeZone = wheel.getCurrentItem();
					
					
					mSelectedTimeZoneTextView.setText(
							(mTimeZone[mSelectedTimeZone].contains("/") ? mTimeZone[mSelectedTimeZone].substring(mTimeZone[mSelectedTimeZone].indexOf("/")+ 1).replace("_", " ") : mTimeZone[mSelectedTimeZone].replace("_", " ")).toUpperCase(Locale.getDefault())
							);
					
										
				}
			});
					
			mTimeZoneWheelView.addClickingListener(new OnWheelClickedListener()
			{
				public void onItemClicked(WheelView wheel, int itemIndex)
				{
					// Takes the wheel's current row rather than itemIndex, so the label follows
					// the row the wheel has settled on.
					mSelectedTimeZone = wheel.getCurrentItem();
					
					//convert text
					mSelectedTimeZoneTextView.setText(
							(mTimeZone[mSelectedTimeZone].contains("/") ? mTimeZone[mSelectedTimeZone].substring(mTimeZone[mSelectedTimeZone].indexOf("/")+ 1).replace("_", " ") : mTimeZone[mSelectedTimeZone].replace("_", " ")).toUpperCase(Locale.getDefault())
							);
				}
			});
			
			mWheelDoneRelativeLayout = (RelativeLayout)findViewById(R.id.wheelDoneRelativeLayout);
			((ImageView)findViewById(R.id.wheelDoneImageView)).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The Done bar is made visible only when a list arrives, so mTimeZone is set
					// when this runs.
					mSelectedTimeZoneTextView.setText(
							(mTimeZone[mSelectedTimeZone].contains("/") ? mTimeZone[mSelectedTimeZone].substring(mTimeZone[mSelectedTimeZone].indexOf("/")+ 1).replace("_", " ") : mTimeZone[mSelectedTimeZone].replace("_", " ")).toUpperCase(Locale.getDefault())
							);
					
					mWheelDoneRelativeLayout.setVisibility(View.INVISIBLE);
					mTimeZoneWheelView.setVisibility(View.INVISIBLE);
					
					//show page indicator
					mPageImageView.setVisibility(View.VISIBLE);
				}
			});
			
			mChangeStationPictureRelativeLayout = (RelativeLayout)findViewById(R.id.changeStationPictureRelativeLayout);
			mChangeStationPictureRelativeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDialog();
				}
			});
			
			//station picture
			mStationPictureImageView = (ImageView)findViewById(R.id.stationPictureImageView);
			// Returning false leaves the touch event to other handlers; the dialog opens when the
			// finger lifts.
			mStationPictureImageView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						showDialog();
					}
					
					return false;
				}
			});
		}
	}
	
	private void showDialog()
	{
		// Item order must match the which values in listItemOnClick: 0 camera, 1 gallery, 2
		// restore the built-in icon.
		final String[] items = new String[]{
				(String)mContext.getResources().getText(R.string.take_picture),
				(String)mContext.getResources().getText(R.string.choose_from_library),
				(String)mContext.getResources().getText(R.string.restore_station_picture)
		};
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		/*OnClickListener for list item*/
		DialogInterface.OnClickListener listItemOnClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) 
			{
				switch(which)
				{
					case 0:
						Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to this file, and onActivityResult
						// decodes it from the same field.
						mTakePhotoPath = Utilities.getTakePhotoPath();
						intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoPath));
						startActivityForResult(intentCamera, TAKE_PHOTO_CODE);
						
						break;
					case 1:
						Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, SELECT_IMAGE_CODE);	
						   
						break;
				    case 2:
				    	//reload default
				    	SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("DEFAULT_STATION", "");
						deleteFile("DefaultStation");
						
				    	mStationPictureImageView.setImageDrawable(getResources().getDrawable(R.drawable.community_station_icon)); 
						mDefaultAvatar = "1";
						
						editor.commit();
				    	
				    	break;
				}
			}
		};

		/*OnClickListener for cancel button*/
		DialogInterface.OnClickListener cancelBtnOnClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) 
			{

			}
		};

		/*create the alert dialog*/
		alertDialog.setItems(items, listItemOnClick);
		alertDialog.setNeutralButton(mContext.getResources().getString(R.string.cancel), cancelBtnOnClick);                 

		/*show it*/
		alertDialog.show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Utilities.getLog("resultCode", resultCode+"");
		// Cancelled results change nothing; any OK result sets the preference to "1" before
		// decoding, even if decoding later fails.
		if (resultCode == RESULT_OK)
		{
			SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("DEFAULT_STATION", "1");
			editor.commit();
			
			switch (requestCode)
			{
			case TAKE_PHOTO_CODE:
				try 
				{
					Bitmap captureBmp = Utilities.decodeFile(mTakePhotoPath, mContext);
				
					// Scales to exactly 300 by 300 without keeping the aspect ratio: a 600 by 400
					// photo is scaled by 0.5 and 0.75.
					captureBmp = getResizedBitmap(captureBmp, 300, 300);
					
					// Mode 0 is private mode, so each save overwrites the previous DefaultStation
					// file.
					FileOutputStream out = this.openFileOutput("DefaultStation", 0);
					captureBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					captureBmp.recycle();
					out.close();
					mDefaultAvatar = "0";
				}
				
				catch (FileNotFoundException e)	
				{
					e.printStackTrace();
				} 
				
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
				
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Runs even when saving failed, showing whatever DefaultStation file is present.
				loadDefaultBackground();
				break;
			
			case SELECT_IMAGE_CODE:
				// Asks the content resolver for the file path column of the picked image.
				Uri selectedImageUri = data.getData();

				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				Cursor cursor = getContentResolver().query(
						selectedImageUri,
						filePathColumn,         
						null,           
						null,           
						null
				);      
				// A null cursor or a missing path ends here without changing the picture, although
				// the preference was already set above.
				if(cursor == null)
					break;
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// An empty cursor yields a null path instead of reading a row that does not exist.
				String filePath = cursor.getCount() > 0 ? cursor.getString(columnIndex) : null;
				cursor.close();     
				if(filePath == null)
					break;

				// Decoded from the file path, then scaled to 300 by 300 and saved like a camera
				// photo.
				Bitmap selectedImage = Utilities.decodeFile(new File(filePath), mContext); 
				try 
				{
					FileOutputStream out = this.openFileOutput("DefaultStation", 0);
					Bitmap captureBmp = getResizedBitmap(selectedImage, 300, 300);
					captureBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					mDefaultAvatar = "0";
				} 
				
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} 
				
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
				
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				loadDefaultBackground();
				
				break;
			}
		}
	}

	/**
	 * Shows the saved DefaultStation picture; when the file is missing the error is only logged
	 * and the current image stays.
	 */
	public void loadDefaultBackground()
	{
		
		try 
		{
			FileInputStream in = this.openFileInput("DefaultStation");
			Bitmap bitmapDefaultStation = BitmapFactory.decodeStream(in);
			mStationPictureImageView.setImageBitmap(bitmapDefaultStation);
			in.close();
		} 
		
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Scales each axis independently, e.g. a 1200 wide by 900 high bitmap with targets 300 and 300
	 * uses factors 0.25 and about 0.333, giving 300 by 300.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) 
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	/**
	 * Checks name, MAC format and registration code in that order, alerting only for the first
	 * failure; the done handler has already checked altitude and time zone.
	 */
	public void regStation()
	{
		if(mNameEditText.getText().toString().length() == 0)
		{
			Utilities.showAlert(getText(R.string.enter_station_name).toString(), this);
		}
		
		else if(!Utilities.macAddressFormatIsValid(mMacCodeEditText.getText().toString()))
		{
			Utilities.showAlert(getText(R.string.enter_mac_address).toString(), this);
		}
		
		else if(mRegCodeEditText.getText().toString().length() == 0)
		{
			Utilities.showAlert(getText(R.string.enter_reg_code).toString(), this);
		}
		
		else
		{
			String convertedAltitude = "";
			
			// Metric values are sent as typed; otherwise the value is parsed and converted from
			// feet, which relies on the done handler's number check.
			if(mAltitudeUnit.equals("metric"))
			{
				convertedAltitude = mAltitudeEditText.getText().toString();
			}
			else 
			{
				convertedAltitude = UnitConversion.convertedAltitude(Double.parseDouble(mAltitudeEditText.getText().toString()), "ft");
			}
			
			Intent intent = new Intent();
			intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
			intent.setPackage(getPackageName());
			intent.putExtra("ACTION_ID", IntentMessager.ACTION_REG_STATION);
			intent.putExtra("VALUE_REG_STATION_NAME", mNameEditText.getText().toString());
			intent.putExtra("VALUE_REG_STATION_MAC_CODE", mMacCodeEditText.getText().toString());
			intent.putExtra("VALUE_REG_STATION_REG_CODE", mRegCodeEditText.getText().toString());
			intent.putExtra("VALUE_REG_STATION_VISIBILITY", mVisibility);
			intent.putExtra("VALUE_REG_STATION_LATITUDE", String.valueOf(mSelectedLatitude));
			intent.putExtra("VALUE_REG_STATION_LONGITUDE", String.valueOf(mSelectedLongitude));
			// Sends the raw id rather than the display text; the done handler requires a confirmed
			// time zone, so mTimeZone is set here.
			intent.putExtra("VALUE_REG_TIME_ZONE", mTimeZone[mSelectedTimeZone]);
			intent.putExtra("VALUE_REG_ALTITUDE", convertedAltitude);
			intent.putExtra("VALUE_AVATAR", mDefaultAvatar);
			
			// The outcome returns to the receiver under ACTION_REG_STATION.
			sendBroadcast(intent);
		}
	}

	/**
	 * Coordinates travel as strings; the reply fills the wheel through the receiver.
	 */
	private void getTimeZone(final double selectedLongitude, final double selectedLatitude)
	{
				//get station time zone
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
				intent.setPackage(getPackageName());
				intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_TIME_ZONE_LIST);
				intent.putExtra("VALUE_LONGITUDE", String.valueOf(selectedLongitude));
				intent.putExtra("VALUE_LATITUDE", String.valueOf(selectedLatitude));
				sendBroadcast(intent);
	}	
	
	//gesture
	 @Override 
	 public boolean onTouchEvent(MotionEvent event)
	 { 
		 // Reports the touch as unhandled when the detector was never created.
		 return mGesturedetector != null && mGesturedetector.onTouchEvent(event);
	 }

	 public boolean onDown(MotionEvent e)
	 {
		 return false;
	 }
	
	 /**
	  * A right-to-left fling of 150 px at 500 px/s shows page two; a left-to-right one of the same
	  * size shows page one; slower or shorter flings change nothing.
	  */
	 public boolean onFling(MotionEvent e1, MotionEvent e2, 
	   float velocityX, float velocityY)
	 {
		 final float xDistance = Math.abs(e1.getX() - e2.getX());

		 final float xVelocity = Math.abs(velocityX);

		 boolean result = false;
		 
		 if (xVelocity > SWIPE_MIN_VELOCITY && xDistance > SWIPE_MIN_DISTANCE)
		 {
			 if (e1.getX() > e2.getX())
			 {
				 mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_two));
				 mFirstPageRelativeLayout.setVisibility(View.INVISIBLE);
				 mSecondPageRelativeLayout.setVisibility(View.VISIBLE);
			 }
			 else 
			 {
				 mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_one));
				 mFirstPageRelativeLayout.setVisibility(View.VISIBLE);
				 mSecondPageRelativeLayout.setVisibility(View.INVISIBLE);
			 }
		 }
		 
		 // The fling is reported as not consumed even when the page changed.
		 return result;
	 }
	
	 public void onLongPress(MotionEvent e){} 		
	 
	 public boolean onScroll(MotionEvent e1, MotionEvent e2,
	  float distanceX, float distanceY) 
	 {
		 return false;
	 }

	 public void onShowPress(MotionEvent e){}
	 public boolean onSingleTapUp(MotionEvent e){ return false; }
	 
	 
	 public void onResume()
	 {
		 super.onResume();
	 }
		
	 public void onPause()
	 {
		 super.onPause();
	 }
	 
		@Override
		public void onLocationChanged(Location location) 
		{
			// Only mLatLng changes; the marker and selected coordinates are not moved by later
			// fixes.
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			mLatLng = new LatLng(latitude, longitude);
		}

		@Override
		public void onProviderDisabled(String provider) 
		{

		}

		@Override
		public void onProviderEnabled(String provider) 
		{

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{

		}

		@Override
		public void onMarkerDrag(Marker marker) {
			
		}

		@Override
		public void onMarkerDragEnd(Marker marker) 
		{
			// The final marker position feeds the next time-zone and registration requests; the
			// time-zone list is not reloaded on its own.
			mSelectedLatitude = marker.getPosition().latitude;
			mSelectedLongitude = marker.getPosition().longitude;
		}

		@Override
		public void onMarkerDragStart(Marker marker) {
			
		}
		
		/**
		 * Time zone wheel adapter
		 */
		private class DataAdapter extends ArrayWheelAdapter<String>
		{
			/**
			 * Index of the most recently built item view.
			 */
			int currentItem;
			/**
			 * Starting index passed to the constructor.
			 */
			int currentValue;

			public DataAdapter(Context context, String [] items, int current)
			{

				super(context, items);

				currentValue=current;
				// Text size for every wheel row, applied before any rows are built.
				setTextSize(30);
			}
			
			protected void configureTextView(TextView view)
			{

				super.configureTextView(view);
				// Each row keeps the base styling but uses the sans-serif typeface.
				view.setTypeface(Typeface.SANS_SERIF);
			}
			
			public View getItem(int index, View cachedView, ViewGroup parent)
			{

				currentItem=index;
				return super.getItem(index, cachedView, parent);
			}
		}


}
