/*
 * Shows the notifications that the app's background service returns for one station. onCreate
 * registers a broadcast receiver and then broadcasts a request carrying the station MAC address
 * and the last stored notification id. It wires up the views only after that. When the reply
 * arrives, the receiver parses the JSON into one map per notification and saves the last id to the
 * "Preferences" file. It then gives the maps to NotificationAdapter. Tapping a row opens the
 * station history for weather alerts or the community screen for friend requests, and push
 * messages that arrive meanwhile are shown in a dialog.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.NotificationList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NotificationActivity extends Activity 
{
	private final String sTag = "Notification";
	
	private ListView mNotificationListItemListView;
	
	/**
	 * Rebuilt on each list reply, with one map per notification keyed by message, unread, id,
	 * eventTime, type, station, sensor, channel, loc_key and loc_args. The same list is handed to
	 * the adapter, so a clicked row's position indexes straight into it.
	 */
	private ArrayList<HashMap<String, Object>> mNotificationList;
	private ArrayList<String> mStationNameList, mStationMacAddressList;
	
	private Context mContext;
	private Gson mGson = new Gson();
	
	private BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Raw JSON strings and parsed failure fields from the most recent reply; each list reply
	 * overwrites them.
	 */
	private String mGetNotificationList = null, mFailureMessage = null, mMessage = null, mStatus = null;
	
	private NotificationAdapter mNotificationAdapter = null;
	
	/**
	 * Read from the "selectedMacAddress" extra and sent with every list request.
	 */
	private String mMacAddress;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.notification);
                
        mContext = this;
        
        getSharedPreferences("Preferences", MODE_PRIVATE);
        Intent intent = getIntent();
        mMacAddress = intent.getStringExtra("selectedMacAddress");
        mStationNameList = intent.getStringArrayListExtra("stationNameList");
        mStationMacAddressList = intent.getStringArrayListExtra("stationMacAddressList");
        
        // Dispatches on the ACTION_ID extra, which defaults to 0 when absent. Ids that match none
        // of the cases are ignored.
        mBroadcastReceiver = new BroadcastReceiver()
        {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				int actionId = intent.getIntExtra("ACTION_ID", 0);
				Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionId);
				switch(actionId)
				{
					case IntentMessager.ACTION_GET_NOTIFICATION_LIST:
						mGetNotificationList = intent.getStringExtra("VALUE_NOTIFICATION_LIST");
						mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
						boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
						
						// The failure part and the list part are handled independently, so one
						// reply can raise an alert and still fill the list. Underscores become
						// spaces, so a message "A_B" is shown as "A B".
						if (mFailureMessage != null)
						{
							FailureMessage failureMessage = mGson.fromJson(mFailureMessage, FailureMessage.class);
							mMessage = failureMessage.getMessage();
							mStatus = failureMessage.getStatus();
							if (mMessage != null)
								Utilities.showAlert(mMessage.replace("_", " "), mContext);
						}
								
						if (mGetNotificationList != null)
						{
							Utilities.getLog(sTag, "Notification List: " + mGetNotificationList);
							
							SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							
							// A fresh list replaces the previous one, so a new reply replaces the
							// shown rows rather than appending to them.
							mNotificationList = new ArrayList<HashMap<String, Object>>();
							try
							{
								NotificationList notificationList = mGson.fromJson(mGetNotificationList, NotificationList.class);
								
								for (NotificationList.Notifications notifications: notificationList.getNotifications())
								{
									Utilities.getLog("message", notifications.getMessage());
									
									HashMap<String, Object> notificationMap = new HashMap<String, Object>();
									notificationMap.put("message", notifications.getMessage());
									notificationMap.put("unread", notifications.getUnread());
									notificationMap.put("id", notifications.getId());
									notificationMap.put("eventTime", notifications.getEventTime());
									notificationMap.put("type", notifications.getUserinfo().getType());
									notificationMap.put("station", notifications.getUserinfo().getStation());
									notificationMap.put("sensor", notifications.getUserinfo().getSensor());
									notificationMap.put("channel", notifications.getUserinfo().getChannel());
									notificationMap.put("loc_key", notifications.getLocKey());
									
									// Only the first localisation argument is kept. When there is
									// none it is an empty string, which the adapter then formats
									// into the message.
									String loc_args = "";
									
									if(notifications.getLogArgs().size() > 0)
									{
										loc_args = notifications.getLogArgs().get(0);
									}
									
									notificationMap.put("loc_args", loc_args);
									notificationMap.put("channel", notifications.getUserinfo().getChannel());
									mNotificationList.add(notificationMap);
									
									// Overwritten on every pass, so after the loop it holds the id
									// of the last notification in list order. getNotificationList
									// sends it as VALUE_LAST_NOTIFICATION_ID next time.
									editor.putString("LAST_NOTIFICATION_ID", notifications.getId());
								}
								
								// Reached only when the whole parse succeeds, so a failed parse
								// stores no id and sets no adapter.
								editor.commit();
								
								mNotificationAdapter = new NotificationAdapter(NotificationActivity.this, R.layout.notification_listitem, mNotificationList);
	
								mNotificationListItemListView.setAdapter(mNotificationAdapter);
							}
							catch(Exception e)
							{
								Utilities.getLog(sTag, e.toString());
							}
							
							// Set whether or not parsing succeeded. The handler reads
							// mNotificationList by position, not the adapter.
							mNotificationListItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
							{
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id)
								{	
									HashMap<String, Object> item = mNotificationList.get(position);
									// Rows without a type ignore clicks. Types other than the two
									// checked below are only logged.
									if(item.get("type") != null)
									{
										if(item.get("type").equals("WEATHER_ALERT"))
										{
											try
											{
												// The station value is passed as the MAC address of
												// the history screen, along with the channel and
												// sensor of the alert.
												goToHistoryView(item.get("station").toString(), item.get("channel").toString(), item.get("sensor").toString());
											}
											catch(NoClassDefFoundError ex)
											{
												Utilities.getLog(sTag, ex.toString());
											}
										}
										
										if(item.get("type").equals("FRIEND_REQUEST"))
										{
											goToCommunityView();
										}
	
										Log.i("Click", "Item:" + item.get("type"));
									}
								}
							});
							
						}
						
						if(connectionError)
						{
							Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
						}
						// Runs for every list reply, whether it failed, succeeded or hit a
						// connection error.
						Utilities.finishLoading(mContext);
						
						
						break;
						
						
					case IntentMessager.ACTION_GET_PUSH_MESSAGE: // push message received
						String pushMessage = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
						
						// setCancelable(false) means only the OK button closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.message)
								.setMessage(pushMessage)
								.setCancelable(false)
								.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
						Utilities.finishLoading(mContext);
						break;
				}
			}			
        };
        
        // Replies from the service use this action, so the receiver sees only them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elmebex.anywhereweather");
        
        Utilities.registerReceiver(this, mBroadcastReceiver, filter);
        
        getNotificationList();//ask the service for the notification list
        
        initUiComponent();
    }
	
	@Override
    protected void onDestroy()
    {
		// Pairs with the registration in onCreate, so the receiver cannot outlive the activity.
		this.unregisterReceiver(mBroadcastReceiver);
		
        super.onDestroy();
    }
	
	/**
	 * Puts the screen title in upper case for the default locale, makes the close icon finish the
	 * activity and looks up the list view used by the receiver.
	 */
	public void initUiComponent()
    {
		float density = getResources().getDisplayMetrics().density;
    	int pad2dp = Math.round(2 * density);//2dp
    
    	TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
		infoTextView.setText(mContext.getResources().getString(R.string.notification).toUpperCase(Locale.getDefault()));
		
		ImageView closeImageView = (ImageView)findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
        });
		
        mNotificationListItemListView = (ListView)findViewById(R.id.notificationListView);
    }
	
	public void getNotificationList()
    {
		SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
        
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_NOTIFICATION_LIST);
        intent.putExtra("VALUE_MAC_ADDRESS", mMacAddress);
        intent.putExtra("VALUE_LAST_NOTIFICATION_ID", settings.getString("LAST_NOTIFICATION_ID", "@all") + "");
        intent.setPackage(getPackageName());
        
        sendBroadcast(intent);
    }
	
	/**
	 * Opens HistoryRootActivity for the alert's station, channel and sensor. A failure to start it
	 * is printed and the screen stays open.
	 */
	private void goToHistoryView(final String macAddress, String channel, String sensor)
	{
		Intent myIntent = new Intent(this, HistoryRootActivity.class);
		myIntent.putExtra("selectedMacAddress", macAddress);
		myIntent.putExtra("alertChannel", channel);
		myIntent.putExtra("VIEW_FLIPPER", sensor);

		try
		{
			startActivity(myIntent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goToCommunityView()
	{
		Intent myIntent = new Intent(this, CommunityUpdateActivity.class);
		try
		{
			startActivity(myIntent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
