/*
 * Shows a chosen friend's name and avatar and lists that friend's weather stations. onCreate reads
 * the selection from the launching intent, starts a thread that downloads the avatar, registers a
 * receiver, builds the views, and only then broadcasts a station-list request. The reply arrives
 * in the receiver, which turns the JSON into maps that CommunityStationAdapter displays; tapping a
 * row opens LiveActivity. The avatar result comes back through mHandlerReadImg, which draws the
 * bitmap or a default icon on the main thread. initUiComponent has to run before any reply is
 * handled, because the receiver uses mStationListView.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.StationList;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityStationActivity extends Activity {
	private String sTag = "Community Station";
	private Context mContext;
	private BroadcastReceiver mBroadcastReceiver;
	
	private String mSelectedName;
	private String mSelectedUserId;
	/**
	 * Appended to mAvatarUrl to build the download URL, and checked again in loadAndDrawImage: a
	 * null or empty path always gets the default icon.
	 */
	private String mSelectedAvatarPath;
	
	private ImageView mFriendIconImageView;
	
	private ListView mStationListView;
	private String mFailureMessage;
	private String mGetStationList;	
	private String mMessage;
	private String mStatus;
	/**
	 * Rebuilt on every list reply, and shared by the adapter and the click listener, so a row's
	 * position indexes the same map in both.
	 */
	private ArrayList<HashMap<String, Object>> mStationList;
	
	/**
	 * The adapter uses the same base for station avatars.
	 */
	private String mAvatarUrl = "http://static.weatherco.example/blackboxuser/";
	
	private CommunityStationAdapter mCommunityStationAdapter = null;
	
	Thread t;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_friend_station);		
		Intent intent = getIntent();		
		mContext = this;
		
		//UI content
		mSelectedName = intent.getStringExtra("selectedName");
		mSelectedUserId = intent.getStringExtra("selectedUserId");
		mSelectedAvatarPath = intent.getStringExtra("selectedAvatarPath");
		
		//Load bitmap
		t = new Thread(run);		
		// The thread can start before initUiComponent because its result is only drawn by
		// mHandlerReadImg. That handler was created on the main thread, so it cannot run until
		// onCreate has returned and mFriendIconImageView is set.
		t.start();
		
		//Receiver registration
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {	
				
				// A broadcast without ACTION_ID reads as 0.
				int actionId = intent.getIntExtra("ACTION_ID", 0);

				Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionId);

				Gson gson = new Gson();
				
				switch (actionId) {
				case IntentMessager.ACTION_GET_MAP_STATION_LIST:
				{
					
					// This cached list is only logged; the displayed list comes from the intent
					// extra below.
					SharedPreferences app_preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
					String json = app_preferences.getString("StationList", ""); 
					Utilities.getLog(sTag, "Station List json: " + json);
					
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					mGetStationList = intent.getStringExtra("VALUE_MAP_STATION_LIST");
					
					Utilities.getLog(sTag, "station List: " + mGetStationList);
					Utilities.getLog(sTag, "failure message: " + mFailureMessage);
					
					if (!(mFailureMessage == null)) 
					{
						// On failure, the parsed message and status are kept in fields, and the
						// list below is still rebuilt.
						FailureMessage failureMessage = gson.fromJson(
								mFailureMessage, FailureMessage.class);
						mMessage = failureMessage.getMessage();
						mStatus = failureMessage.getStatus();
					}	
					
					// A fresh list on each reply, so a missing or empty station array leaves an
					// empty list on screen rather than stale rows.
					mStationList = new ArrayList<HashMap<String, Object>>();

					if (!(mGetStationList == null)) 
					{
						StationList stationList = gson.fromJson(mGetStationList, StationList.class);
						
						if (stationList.getStations() != null && stationList.getStations().size() > 0){
												
							for( StationList.Stations stations : stationList.getStations() ) 
							{
								// The keys put here are the ones the adapter and the click handler
								// read back.
								HashMap<String, Object> station = new HashMap<String, Object>();
								station.put("avatar_path", stations.getAvatarPath());
								station.put("name", stations.getName());
								station.put("mac_address", stations.getMacAddress());
								station.put("user_id", stations.getOwnerId());
								station.put("user_name", stations.getOwnerName());
								station.put("latitude", stations.getLatitude());
								station.put("longitude", stations.getLongitude());
								station.put("timezone", stations.getTimezone());
								
								mStationList.add(station);
							}
						}
					}										
					
					// A new adapter and listener are installed on every reply, replacing the
					// previous ones.
					mCommunityStationAdapter = new CommunityStationAdapter(CommunityStationActivity.this, R.layout.community_station_listitem, mStationList);
					mStationListView.setAdapter(mCommunityStationAdapter);
					mStationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        @Override	      
				        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				           HashMap<String, Object> item;
					       item = mStationList.get(position);
					       
					       try {
								Intent myIntent = new Intent(mContext, LiveActivity.class);						
								myIntent.putExtra("selectedMacAddress", item.get("mac_address").toString());
								myIntent.putExtra("selectedStationName", item.get("name").toString());
								myIntent.putExtra("selectedStationUserId", item.get("user_id").toString());
								myIntent.putExtra("selectedStationUserName", item.get("user_name").toString());
								// Coordinates go through toString and then parseFloat to become
								// float extras, e.g. 51.5 becomes "51.5" and then 51.5f. A missing
								// key makes toString throw a NullPointerException, which the
								// Exception catch logs, so the tap opens nothing.
								myIntent.putExtra("selectedStationLatitude", Float.parseFloat(item.get("latitude").toString()));
								myIntent.putExtra("selectedStationLongitude", Float.parseFloat(item.get("longitude").toString()));
								myIntent.putExtra("selectedStationTimeZone", item.get("timezone").toString());						
								startActivity(myIntent);
							} catch (Exception ex) {
								ex.printStackTrace();
								
							}catch (NoClassDefFoundError e) {
								Utilities.getLog(sTag,e.toString());
							}				           
				           Log.i("Click", "Item:" + item.get("mac_address"));
				        }
				    });
					
					// The list is still set when the connection error flag is present; the alert
					// is shown on top of it.
					if (intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false)) {
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					}
					Utilities.finishLoading(mContext);
				}
					break;	
				case IntentMessager.ACTION_GET_PUSH_MESSAGE:
				{
					String pushMessage = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
									
					
					// Prepare the Dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(context);					
					builder.setTitle(R.string.message)
							.setMessage(pushMessage)
							.setCancelable(false)
							.setPositiveButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													dialog.cancel();
												}
											});
					AlertDialog alert = builder.create();					
					alert.show();
					
					Utilities.finishLoading(mContext);
				}
					break;	
				default:
					break;
				}
			}
		};
		
		//Filter
		IntentFilter filter = new IntentFilter();
		// Both reply types are told apart by ACTION_ID inside the receiver, not by separate
		// actions.
		filter.addAction("com.elmebex.anywhereweather");
		Utilities.registerReceiver(this, mBroadcastReceiver, filter);		
		        
		initUiComponent();
		
		SharedPreferences app_preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
		String json = app_preferences.getString("StationList", ""); 
		Utilities.getLog(sTag, "Station List json: " + json);
		
		// The request is sent after the receiver is registered, so the reply cannot arrive
		// unheard.
		getStationList(mSelectedUserId);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so broadcasts stop reaching a destroyed
		// activity.
		unregisterReceiver(mBroadcastReceiver);	
		super.onDestroy();
	}
	
	//thread for downloading bitmap
	Runnable run=new Runnable(){			
	    
	    @Override
	    public void run() {	  
	    	Utilities.getLog(sTag, "download bitmap" + mAvatarUrl + mSelectedAvatarPath);
	    	AsyncHttpClient client = new AsyncHttpClient();
	  		// The handler sends responses with any other content type to onFailure.
	  		String[] allowedTypes = new String[] { "image/png", "image/jpeg", "application/octet-stream" };	  		
	  		// client.get returns at once; both callbacks post what=1. Success carries the bytes
	  		// under "image", and failure carries none, which loadAndDrawImage treats as "use the
	  		// default icon".
	  		client.get(mAvatarUrl + mSelectedAvatarPath,new BinaryHttpResponseHandler(allowedTypes) {		  			
	  			@Override
	  			public void onSuccess(byte[] fileData) {	  				
	  				Bundle data = new Bundle();
	  				data.putByteArray("image", fileData);
	  		
	  				Message msg = new Message();
	  				msg.what = 1;
	  				msg.setData(data);
	  				mHandlerReadImg.sendMessage(msg);	  				
	  				
	  			}
	  			@Override
	  			public void onFailure(Throwable e, String fileData) {
	  				Utilities.getLog(sTag, "get avatars failure message: " + fileData);	  				
	  				// this thread has no looper, so the answer comes here: the main thread shows the default icon
	  				mHandlerReadImg.sendEmptyMessage(1);
	  			}

	  		});
	    	try {
	            Thread.sleep(10);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }	  		
	  	}
	};
	
	Handler mHandlerReadImg = new Handler() {		
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 1:							
				loadAndDrawImage(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void loadAndDrawImage(Message msg) {
		
		// Both the bytes and a non-empty path are required; an empty path would only have fetched
		// the bare base URL. If the bytes cannot be decoded, decodeByteArray returns null and the
		// view is left blank.
		if (msg.getData().getByteArray("image") != null && mSelectedAvatarPath != null && !mSelectedAvatarPath.equals(""))			
		{
			byte[] byteImage = msg.getData().getByteArray("image");
			Bitmap avatar = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);				
			mFriendIconImageView.setImageBitmap(avatar);				
		}	
		else
		{
			mFriendIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.community_default_icon));				
		}
	}
	
	public void initUiComponent() {
		TextView friendTextView = (TextView) findViewById(R.id.friendTextView);
		TextView nameTextView= (TextView) findViewById(R.id.nameTextView);		
		mFriendIconImageView = (ImageView) findViewById(R.id.friendIconImageView);
		
		final float scale = getResources().getDisplayMetrics().density;
		
		// Converts 2dp to pixels with rounding, e.g. density 1.5 gives 2*1.5+0.5 = 3.5, which
		// becomes 3px.
		final int padding_in_px2 = (int) (2 * scale + 0.5f);

		//friend name
		friendTextView.setText(mSelectedName);
		
		//name header
		nameTextView.setText(mSelectedName);
		
		//list
		mStationListView = (ListView)findViewById(R.id.stationListView);		
		
		ImageView backImageView = (ImageView) findViewById(R.id.generalBackImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	public void getStationList(String sUserID)
	{
		Intent intent = new Intent();
		// setPackage keeps the request inside this app. ACTION_ID selects the request type, and
		// the user id is the scope whose stations are asked for. The answer is expected as a
		// broadcast carrying the same ACTION_ID.
		intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
		intent.setPackage(getPackageName());
		intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_MAP_STATION_LIST);
		intent.putExtra("VALUE_GET_STATION_SCOPE", sUserID);
		sendBroadcast(intent);
	}
}
