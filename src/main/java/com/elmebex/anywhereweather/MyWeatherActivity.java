/*
 * Shows the user's weather stations in a spinner and opens live, history, settings, map, community
 * and notification screens for the chosen one. Each onStart broadcasts a station-list request, and
 * the receiver built in onCreate handles the reply: it parses the JSON with Gson, rebuilds seven
 * parallel lists, saves the MAC addresses to the "Preferences" file, and rebinds the spinner and
 * the live and history buttons. The spinner position indexes all seven lists at once, and the
 * listener copies that row into the selected* fields that the launch methods send as extras. When
 * the screen was opened from a push message, the first handled reply selects that station and
 * opens its history.
 */
package com.elmebex.anywhereweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.StationList;
import com.elmebex.anywhereweather.json.StationListSharePerferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyWeatherActivity extends Activity {
	/**
	 * Raw JSON extras from the latest station-list reply, plus the message text parsed from the
	 * failure JSON.
	 */
	private String getStationList = null, failureMessage = null, message = null;
	/**
	 * Parallel lists: index i of each list describes the same station. They are replaced with new
	 * lists on every reply, and setNoRecord adds one placeholder row with MAC "0".
	 */
	private List<String> stationNameList , stationMacAddressList, stationUserIdList, 
										stationUserNameList,stationTimeZoneList;
	private List<Float> stationLatitudeList ,stationLongitudeList;

	private ImageView stationSettingImageView;
	/**
	 * status is reset to "" on each reply before the failure JSON is parsed. The selected* fields
	 * hold the row last picked in the spinner.
	 */
	private String status = "" , selectedMacAddress , selectedStationName, 
											selectedStationUserId, selectedStationUserName, selectedTimeZone;
	private Spinner stationSpinner;
	private Context mContext;
	/**
	 * selectedPosition starts from the saved preference. A nonzero fromPushMessage means a push
	 * launched this screen; goToHistoryView sets it back to 0 once history opens.
	 */
	private int selectedPosition,fromPushMessage;
	private float selectedLatitude, selectedLongitude;
	
	private BroadcastReceiver broadcastReceiver;
	private static String sTag = "MyWeather";
	/**
	 * Holds only the MAC list, which is written to preferences as JSON under "StationList" after
	 * each reply.
	 */
	private StationListSharePerferences stationListSharePerferences = new StationListSharePerferences();
	Intent pushIntent;
	private Gson gson = new Gson();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);     
		setContentView(R.layout.my_weather);

		mContext = this;
		stationSpinner = (Spinner)findViewById(R.id.stationSpinner);      
        // The spinner listener saves the position as a long, so it is read back as a long and
        // narrowed to int.
        SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
    	selectedPosition = (int) settings.getLong("SELECTED_POSITION", 0);
    	
    	pushIntent = getIntent();
		// A nonzero value is later passed to goToHistoryView to choose the push branch.
		fromPushMessage = pushIntent.getIntExtra("FROM_PUSH_MESSAGE", 0);
		
		broadcastReceiver = new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent) {

				int action = intent.getIntExtra("ACTION_ID", 0);
				Utilities.getLog("Broadcast Receiver","My weather onReceive:  "+action);
				
				switch (action) {				
    		    case IntentMessager.ACTION_GET_STATION_LIST:
    		    	
    		        failureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
    		        getStationList = intent.getStringExtra("VALUE_STATION_LIST");
    		        
	    		   	// On a connection error the alert is shown and loading ends, but the rest of
	    		   	// the reply is still processed with whatever extras arrived.
	    		   	boolean connection_error = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
	    		   	if(connection_error)
	    		   	{
	    		   		Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
	    		   		Utilities.finishLoading(mContext);
	    		   		
	    		   	}

	    		    Utilities.getLog(sTag, "station List: " + getStationList);
	    		    Utilities.getLog(sTag, "failure message: " + failureMessage);
	  
					// Fresh lists on each reply keep rows from an earlier reply from being
					// duplicated.
					stationNameList = new ArrayList<String>();
					stationMacAddressList = new ArrayList<String>();
					stationUserIdList = new ArrayList<String>();
					stationUserNameList = new ArrayList<String>();
					stationLatitudeList = new ArrayList<Float>();
					stationLongitudeList = new ArrayList<Float>();
					stationTimeZoneList = new ArrayList<String>();
					
					status = "";
					message = null;
					
					if(failureMessage != null)
					{
		    		    FailureMessage failure = gson.fromJson(failureMessage, FailureMessage.class);
		    		    message = failure.getMessage();
		    		    status = failure.getStatus();
		    		    
		    		    // These session errors clear SESSION_KEY to an empty string and close the
		    		    // screen. The code below still runs in this same callback.
		    		    if(message != null && (message.equals("INVALID_SESSION_ID") || message.equals("INVALID_CREDENTIALS") || message.equals("INVALID_AUTHORIZATION_SCHEME")))
		    		    {			    
		   
		    		        SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
		    				SharedPreferences.Editor editor = settings.edit();
		    				editor.putString("SESSION_KEY", "");
		    				editor.commit();
		    				finish();
		    		    }
					}
					
					// Either a 404 or no list gives the placeholder row, but only when the message
					// is absent or STATION_NOT_FOUND. Any other message leaves every list empty,
					// so the spinner gets an empty adapter.
					if(status.equals("404") || getStationList == null)
					{
						if(message == null || message.equals("STATION_NOT_FOUND"))
							setNoRecord();
					}
					else
					{
						StationList stationList = gson.fromJson(getStationList, StationList.class);
						
						if(stationList != null && stationList.getStatus() != null && !stationList.getStatus().equals("404") )
						{
							for(StationList.Stations stations:stationList.getStations())
						    {
								// Long names are cut for display. A 30-character name becomes its
								// first 22 characters plus "...", 25 in all. Other lists keep the
								// full data.
								stationNameList.add(stations.getName().length() > 22 ? stations.getName().substring(0, 22)+"..." : stations.getName());
								stationMacAddressList.add(stations.getMacAddress());
								stationUserIdList.add(stations.getOwnerId());
								stationUserNameList.add(stations.getOwnerName());
								stationLatitudeList.add((float) stations.getLatitude());
								stationLongitudeList.add((float)stations.getLongitude());
								stationTimeZoneList.add(stations.getTimezone());
								Utilities.getLog("OwnerName","OwnerName:"+stations.getOwnerName());
								Utilities.getLog("Name", "Name:" +stations.getName());
						    }
						}
						else
						{
							setNoRecord();
						}
					}
					// Saves the MAC list just built, including the placeholder "0" when
					// setNoRecord ran.
					SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
					stationListSharePerferences.setMacAddress(stationMacAddressList);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("StationList", gson.toJson(stationListSharePerferences)); 
					editor.commit();
					
					try{
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
								R.layout.spinner_item, stationNameList);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						
						Utilities.getLog("mSelectedPosition", ""+selectedPosition);
						
						// Keeps a saved position that is out of range from indexing past the
						// lists. For example, a saved 3 with two stations becomes 0.
						if(stationNameList.size() <= selectedPosition)
							selectedPosition = 0;
						// The controls are enabled only when the first row is a real station. A
						// placeholder MAC of "0" skips this, so they stay as setNoRecord left
						// them.
						if(stationNameList.size() > 0 && !stationMacAddressList.get(0).equals("0"))
						{
							stationSpinner.setEnabled(true);
							
							((ImageView) findViewById(R.id.stationLiveImageView)).setEnabled(true);
							((ImageView) findViewById(R.id.stationHistoryImageView)).setEnabled(true);
							stationSettingImageView.setEnabled(true);
						}
						
						stationSpinner.setAdapter(dataAdapter);
						// The listener attached next copies the selected row into the selected*
						// fields. Each position it gets is valid for all seven lists, since they
						// are filled in step.
						stationSpinner.setSelection(selectedPosition);
						stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							
							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {
								selectedMacAddress = stationMacAddressList.get(position);
								selectedStationName = stationNameList.get(position);
								selectedStationUserId = stationUserIdList.get(position);
								selectedStationUserName = stationUserNameList.get(position);
								selectedLatitude = stationLatitudeList.get(position);
								selectedLongitude = stationLongitudeList.get(position);
								selectedTimeZone = stationTimeZoneList.get(position);
								
								selectedPosition = position;
								SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);					
								SharedPreferences.Editor editor = settings.edit();
								// Saving the position lets the next onCreate restore the same
								// station.
								editor.putLong("SELECTED_POSITION", position);
								editor.commit();
								Utilities.getLog(sTag, "Item selected:" + parent.getSelectedItem().toString() + " position: " + position);
								Utilities.getLog(sTag, "Mac Address:"+stationMacAddressList.get(position));
							}
							
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					// Live and history click handlers are set only when the reply was not a 404.
					// Each reply sets them again, replacing the previous ones.
					if(!status.equals("404"))
					{
						((ImageView) findViewById(R.id.stationLiveImageView)).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try
								{
									goToLiveView();
								}
								catch(NoClassDefFoundError e)
								{
									Utilities.getLog(sTag, e.toString());
								}
								
							}
						});
						
						((ImageView) findViewById(R.id.stationHistoryImageView)).setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								goToHistoryView(0, "", "", "");
							}
						});
					}
					// Push handling: the station whose MAC matches the push extra is selected in
					// the spinner, and its name is used for the history screen.
					if(fromPushMessage != 0)
					{
						
						String pushMacAddress = pushIntent.getStringExtra("selectedMacAddress");
						for(int i=0 ; i<stationMacAddressList.size() ; i++)
						{
							if(pushMacAddress.equals(stationMacAddressList.get(i)))
							{
								selectedStationName = stationNameList.get(i);
								stationSpinner.setSelection(i);
							}
						}
						selectedMacAddress = pushIntent.getStringExtra("selectedMacAddress");
						// Opens history with the push's MAC, alert channel and VIEW_FLIPPER
						// sensor. goToHistoryView clears fromPushMessage when it starts the
						// activity, so later replies do not reopen it.
						goToHistoryView(fromPushMessage  , pushIntent.getStringExtra("selectedMacAddress") , pushIntent.getStringExtra("alertChannel") , pushIntent.getStringExtra("VIEW_FLIPPER"));
					}
					Utilities.finishLoading(mContext);				
					
					break;
				// A push message text is shown in a non-cancelable dialog that only closes through
				// its OK button.
				case IntentMessager.ACTION_GET_PUSH_MESSAGE:
					// This local variable hides the message field inside this case.
					String message = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
					try{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.message)
						       .setMessage(message)
						       .setCancelable(false)
						       .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					}
					catch(Exception e)
					{
						Utilities.getLog(sTag, e.toString());
					}
					
					Utilities.finishLoading(mContext);				
					break;	
				}
			}
		};

		// The receiver only gets intents with this action. It is registered through Utilities and
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elmebex.anywhereweather");
		Utilities.registerReceiver(this, broadcastReceiver, intentFilter);
		
		// initUiComponent assigns stationSettingImageView. The receiver code uses it only after a
		// reply, which comes after the onStart request.
		initUiComponent();
		
	}
	
	/**
	 * Adds one placeholder row to every list so all seven stay the same length for the spinner. It
	 * also disables the station controls and points the selection at that row.
	 */
	private void setNoRecord()
	{		
		stationSettingImageView.setEnabled(false);
		stationNameList.add(mContext.getResources().getString(R.string.no_record).toUpperCase(Locale.getDefault()));
		stationMacAddressList.add("0");
		stationUserIdList.add("0");
		stationUserNameList.add("0");
		stationLatitudeList.add(0f);
		stationLongitudeList.add(0f);
		stationTimeZoneList.add("");
		((ImageView) findViewById(R.id.stationLiveImageView)).setEnabled(false);
		((ImageView) findViewById(R.id.stationHistoryImageView)).setEnabled(false);
		selectedPosition = 0;
		stationSpinner.setEnabled(false);	
	}

	@Override
	protected void onStart() {
		
		// Runs on every start, including returns from the screens opened here, so the list is
		// refreshed each time the user comes back.
		getStationList();			
		
		super.onStart();
	}

	@Override
	protected void onResume() {		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	public void initUiComponent()
	{
		// Labels are upper-cased with the device's default locale.
		float density = this.getResources().getDisplayMetrics().density;
		int padding = Math.round(2 * density);
		((TextView) findViewById(R.id.myWeatherTextView)).setText(mContext.getResources().getString(R.string.my_weather).toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.stationSettingTextView)).setText(mContext.getResources().getString(R.string.info).toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.stationTextView)).setText(mContext.getResources().getString(R.string.station2).toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.viewNotificationTextView)).setText(mContext.getResources().getString(R.string.view_notifications).toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.stationLiveTextView)).setText(mContext.getResources().getString(R.string.live).toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.stationHistoryTextView)).setText(mContext.getResources().getString(R.string.history).toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.stationCommunityTextView)).setText(mContext.getResources().getString(R.string.community).toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.stationMapTextView)).setText(mContext.getResources().getString(R.string.map).toUpperCase(Locale.getDefault()));
		
		// Kept in a field so setNoRecord and the reply handler can enable or disable it.
		stationSettingImageView = ((ImageView) findViewById(R.id.stationSettingImageView));
		
		((ImageView) findViewById(R.id.navSettings)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToGeneralSettingsView();
			}
		});
		
		((ImageView) findViewById(R.id.navPlusImageView)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					goToRegStationView();
				}
				catch(NoClassDefFoundError e)
				{
					Utilities.getLog(sTag, e.toString());
				}
			}
		});
		
		((ImageView) findViewById(R.id.stationSettingImageView)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					goToStationSettingView();
				}
				catch(NoClassDefFoundError e)
				{
					Utilities.getLog(sTag, e.toString());
				}
			}
		});
		
		((ImageView) findViewById(R.id.stationMapImageView)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					goToMapView();
				}
				catch(NoClassDefFoundError e)
				{
					Utilities.getLog(sTag, e.toString());
				}
			}
		});
		
		((ImageView) findViewById(R.id.stationCommunityImageView)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToCommunityView();
			}
		});
		
		((ImageView) findViewById(R.id.viewNotificationImageView)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToNotificationView();
			}
		});
	}
	
	/**
	 * Asks the service for the station list with a broadcast limited to this app's package. The
	 * answer arrives in the receiver as ACTION_GET_STATION_LIST.
	 */
	private void getStationList()
	{
		 Intent intent = new Intent();
	     intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
	     intent.setPackage(getPackageName());
	     intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_STATION_LIST);
	   
	     sendBroadcast(intent);
	}
	
	private void goToGeneralSettingsView()
	{
		Intent myIntent = new Intent(MyWeatherActivity.this, GeneralSettingsActivity.class);
		try
		{
			startActivity(myIntent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goToRegStationView()
	{
		Intent myIntent = new Intent(MyWeatherActivity.this, RegStationActivity.class);
		try
		{
			startActivity(myIntent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goToStationSettingView()
	{
		Intent myIntent = new Intent(MyWeatherActivity.this, StationSettingsActivity.class);
		myIntent.putExtra("selectedMacAddress", selectedMacAddress);
		try
		{
			startActivity(myIntent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goToLiveView()
	{
		Intent myIntent = new Intent(MyWeatherActivity.this, LiveActivity.class);
		myIntent.putExtra("selectedMacAddress", selectedMacAddress);
		myIntent.putExtra("selectedStationName", selectedStationName);
		myIntent.putExtra("selectedStationUserId", selectedStationUserId);
		myIntent.putExtra("selectedStationUserName", selectedStationUserName);
		myIntent.putExtra("selectedStationLatitude", selectedLatitude);
		myIntent.putExtra("selectedStationLongitude", selectedLongitude);
		myIntent.putExtra("selectedStationTimeZone", selectedTimeZone);
		try
		{
			startActivity(myIntent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the history screen in one of two modes. When fromPushMessage is 0 it uses the fields
	 * and the "temperature" sensor; otherwise it uses the push MAC, channel and sensor parameters.
	 * The parameter selectedMacAddress hides the field, hence the explicit this.
	 */
	private void goToHistoryView(int fromPushMessage , String selectedMacAddress , String selectedChannel , String selectedSensor)
	{
		Intent myIntent = new Intent(MyWeatherActivity.this, HistoryRootActivity.class);
		
		if(fromPushMessage == 0)
		{
			myIntent.putExtra("selectedMacAddress", this.selectedMacAddress);
			myIntent.putExtra("VIEW_FLIPPER", "temperature");
			myIntent.putExtra("selectedStationName", selectedStationName);
		}
		else 
		{
			myIntent.putExtra("selectedMacAddress", selectedMacAddress);
			myIntent.putExtra("VIEW_FLIPPER", selectedSensor);
			myIntent.putExtra("alertChannel", selectedChannel);
			myIntent.putExtra("selectedStationName", selectedStationName);
			Utilities.getLog("testing for push message", "MyWeather - get push channel"+selectedChannel+"mac address: "+this.selectedMacAddress);
		}
		
		try
		{
			// only open the history when some station is known
			if( ( this.selectedMacAddress!= null && this.selectedMacAddress.length()  > 0 ) || ( selectedMacAddress != null && selectedMacAddress .length() > 0 ) )
			{
				// Clearing the flag here stops the next station-list reply from opening history
				// again.
				this.fromPushMessage = 0;
				startActivity(myIntent);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goToMapView()
	{
		try
		{
			Intent myIntent = new Intent(MyWeatherActivity.this, StationMapActivity.class);
			myIntent.putExtra("selectedMacAddress", selectedMacAddress);
			startActivity(myIntent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}catch(NoClassDefFoundError ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goToCommunityView()
	{
		Intent myIntent = new Intent(MyWeatherActivity.this, CommunityActivity.class);
		try
		{
			startActivity(myIntent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goToNotificationView()
	{
		Intent myIntent = new Intent(MyWeatherActivity.this, NotificationActivity.class);
		myIntent.putExtra("selectedMacAddress", selectedMacAddress);
		// The casts hold because the receiver builds both lists as ArrayList.
		myIntent.putStringArrayListExtra("stationNameList", (ArrayList<String>) stationNameList);
		myIntent.putStringArrayListExtra("stationMacAddressList", (ArrayList<String>) stationMacAddressList);
		try
		{
			startActivity(myIntent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back calls Utilities.quitApp and then still passes the key to the default handler.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Utilities.quitApp(this);
	    }
		return super.onKeyDown(keyCode, event);
	}
}
