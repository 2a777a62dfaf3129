/*
 * Shows pending friend requests and current friends in two lists, filled from broadcast replies.
 * onCreate builds a receiver and registers it. It then wires the views and broadcasts a
 * friend-list request to the service. The reply comes back through the receiver, which uses Gson
 * to parse the JSON into maps and hands them to two new adapters. Accept and remove taps in those
 * adapters send their own broadcasts. When their replies arrive here, a removal or a failed accept
 * reloads the list, and a successful accept closes the screen.
 */
package com.elmebex.anywhereweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.FriendList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CommunityUpdateActivity extends Activity {
    private String sTag = "Community updates";
	private BroadcastReceiver mBroadcastReceiver;
	
	private Context mContext;
	private RelativeLayout mFriendRequestedTitleRelativeLayout;
	private RelativeLayout mYourFriendTitleRelativeLayout;
	private ListView mFriendRequestedListView;
	private ListView mYourFriendListView;
	private CommunityUpdateRequestAdapter mCommunityUpdateRequestAdapter = null;
	private CommunityUpdateFriendAdapter mCommunityUpdateFriendAdapter = null;
	/**
	 * Each entry is a map with the keys avatar_path, email, user_id, first_name and last_name.
	 * Both adapters read these exact keys, so renaming one here must be matched there.
	 */
	private ArrayList<HashMap<String, Object>> mFriendRequestList;
	private ArrayList<HashMap<String, Object>> mFriendList;
	
	/**
	 * Raw JSON strings from the latest friend-list reply, kept in fields so the receiver can set
	 * them between calls.
	 */
	private String mFailureMessage;
	private String mMessage;
	private String mStatus;
	private String mGetFriendList;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_updates);
        
        mContext = this;
        
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// ACTION_ID falls back to 0 when the extra is absent. An id that matches none of
				// the cases passes through the switch with no effect.
				int actionId = intent.getIntExtra("ACTION_ID", 0);
				Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionId);
				Gson gson = new Gson();
				switch(actionId) {
				case IntentMessager.ACTION_GET_FRIEND_LIST:
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					mGetFriendList = intent.getStringExtra("VALUE_FRIEND_LIST");
					boolean go_getFriendList_connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					Utilities.getLog(sTag, "friend List: " + mGetFriendList);
					Utilities.getLog(sTag, "failure message: " + mFailureMessage);
					// A failure payload is parsed into message and status. The friend-list branch
					// below still runs if a list was also sent.
					if(mFailureMessage!=null) {
						FailureMessage failureMessage = gson.fromJson(mFailureMessage, 
								FailureMessage.class);
						mMessage = failureMessage.getMessage();
						mStatus = failureMessage.getStatus();
					}
					// Both lists are rebuilt from scratch on every reply. A reload after a removal
					// therefore replaces the old rows instead of appending to them.
					if(mGetFriendList!=null) {
						mFriendList = new ArrayList<HashMap<String,Object>>();
						mFriendRequestList  = new ArrayList<HashMap<String,Object>>();
						FriendList friendList = gson.fromJson(mGetFriendList, FriendList.class);
						
						for(FriendList.Requests req: friendList.getRequests()) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("avatar_path", req.getAvatarPath());
							map.put("email", req.getEmail());
							map.put("user_id", req.getUserId());
							map.put("first_name", req.getFirstName());
							map.put("last_name", req.getLastName());
							mFriendRequestList.add(map);
						}
						// An empty section hides its title. For example, 0 requests and 3 friends
						// leaves only the friends title visible.
						if(friendList.getRequests().size()==0) {
							mFriendRequestedTitleRelativeLayout.setVisibility(View.GONE);
						}
						
						for(FriendList.Friends fri: friendList.getFriends()) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("avatar_path", fri.getAvatarPath());
							map.put("email", fri.getEmail());
							map.put("user_id", fri.getUserId());
							map.put("first_name", fri.getFirstName());
							map.put("last_name", fri.getLastName());
							mFriendList.add(map);
						}
						if(friendList.getFriends().size()==0) {
							mYourFriendTitleRelativeLayout.setVisibility(View.GONE);
						}
						mCommunityUpdateRequestAdapter = new CommunityUpdateRequestAdapter(CommunityUpdateActivity.this, R.layout.community_updates_requests_listitem, mFriendRequestList);
						mFriendRequestedListView.setAdapter(mCommunityUpdateRequestAdapter);
						mFriendRequestedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// position indexes mFriendRequestList because the adapter was
								// built on that same list object.
								HashMap<String, Object> item = mFriendRequestList.get(position);
								Log.i("Click", "Item:" + item.get("email"));
								
							}
		            	});
						
						mCommunityUpdateFriendAdapter = new CommunityUpdateFriendAdapter(CommunityUpdateActivity.this, R.layout.community_updates_friends_listitem, mFriendList);
						mYourFriendListView.setAdapter(mCommunityUpdateFriendAdapter);
						mYourFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								HashMap<String, Object> item = mFriendList.get(position);
								Log.i("Click", "Item:" + item.get("email"));
							}
		            	});
						
					}
					
					// The network alert is independent of the parsing above. finishLoading runs in
					// every outcome of this case.
					if(go_getFriendList_connectionError) {
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					}
					Utilities.finishLoading(mContext);	
					break;
				// Loading is dismissed before branching. A connection error takes priority over a
				// failure payload, and having neither counts as success, which closes the screen.
				case IntentMessager.ACTION_ACCEPT_FRIEND:
					boolean acceptFriend_connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					String acceptFriend_failureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					Utilities.finishLoading(mContext);
					if(acceptFriend_connectionError) {
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					} else if(acceptFriend_failureMessage!=null) {
						// Underscores in the server message are shown as spaces, so "a_b" is
						// displayed as "a b". The list is then reloaded so the request rows stay
						// current.
						Utilities.showAlert(gson.fromJson(acceptFriend_failureMessage, FailureMessage.class).getMessage().replace("_", " "), mContext);
						getFriendList();
					} else {
						finish();
					}
					break;
				// Only a connection error is checked here. Otherwise the list is requested again,
				// so the removed friend drops out of the rebuilt rows.
				case IntentMessager.ACTION_DELETE_FRIEND:
					boolean deleteFriend_connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					Utilities.finishLoading(mContext);
					if(deleteFriend_connectionError) {
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					} else {
						getFriendList();
					}
					break;
				// A pushed message is shown in a dialog that can only be dismissed with its OK
				// button.
				case IntentMessager.ACTION_GET_PUSH_MESSAGE:
					String pushMessage = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.message)
							.setMessage(pushMessage)
							.setCancelable(false)
							.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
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
        
		// The receiver listens on "com.elmebex.anywhereweather". Requests go out on a different
		// action, addressed to this package, so this receiver does not match its own requests.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elmebex.anywhereweather");
		Utilities.registerReceiver(this, mBroadcastReceiver, filter);
        
        initUiComponent();
        
    	// This is sent after initUiComponent, so the title and list view fields are assigned
    	// before the reply reaches the receiver.
    	getFriendList();
    	
    }
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. Without it, the receiver would keep firing
		// against a destroyed activity.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
		
	}
	
	public void initUiComponent() {
		Resources r = getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Converts 2dp to pixels. For example, a density of 1.5 gives round(3.0) = 3.
		int gapForAdjustTextSize = Math.round(2 * metrics.density);
		TextView friendTextView = (TextView) findViewById(R.id.friendTextView);
		friendTextView.setText(mContext.getResources().getString(R.string.community_updates).toUpperCase(Locale.getDefault()));
		
		
		mFriendRequestedTitleRelativeLayout = (RelativeLayout) findViewById(R.id.friendRequestedTitleRelativeLayout);
		mYourFriendTitleRelativeLayout = (RelativeLayout) findViewById(R.id.yourFriendTitleRelativeLayout);
		
		mYourFriendListView = (ListView) findViewById(R.id.yourFriendListView);
		mFriendRequestedListView = (ListView) findViewById(R.id.friendRequestedListView);
		
		ImageView closeImageView = (ImageView) findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Only sends the request. The result arrives later in the receiver as ACTION_GET_FRIEND_LIST,
	 * where the lists are built.
	 */
	public void getFriendList() {
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.setPackage(getPackageName());
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_FRIEND_LIST);
        this.sendBroadcast(intent);  
	}
	

}
