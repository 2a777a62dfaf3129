/*
 * Shows the signed-in user's friend list and lets them open a friend's station, add a contact or
 * delete a friend. Requests go out as broadcasts to the app's service action, and replies come
 * back on the "com.elmebex.anywhereweather" action to mBroadcastReceiver, where the ACTION_ID
 * extra picks the branch. Each friend-list reply parses JSON with Gson into mFriendList and
 * rebuilds the adapter and the row listeners. A delete that succeeds asks for the list again, so
 * the rows refresh through the same path. The receiver has to be registered before the first
 * request is sent, and it must be unregistered in onDestroy.
 */
package com.elmebex.anywhereweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.FriendList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommunityActivity extends Activity {
	private Context mContext;
	private String sTag = "Community";

	// broadcase receiver
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Raw JSON extras from the latest friend-list reply; they are overwritten on each reply and
	 * stay null when the service leaves the extra out.
	 */
	private String mFailureMessage;
	private String mGetFriendList;
	/**
	 * Message and status parsed from the failure JSON; they keep their old values when a reply has
	 * no failure message.
	 */
	private String mMessage, mStatus;

	// list view item
	private ArrayList<HashMap<String, Object>> mFriendList;
	/**
	 * Looked up in initUiComponent, which the friend-list branch of the receiver depends on having
	 * run.
	 */
	private ListView mCommunityFriendListItemListView;
	private CommunityFriendAdapter mCommunityFriendAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community);

		mContext = this;

		// broadcast receiver
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// An intent without ACTION_ID reads as 0, and any code with no case below falls to
				// the default branch and is ignored.
				int actionId = intent.getIntExtra("ACTION_ID", 0);
				Gson gson = new Gson();

				Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionId);
				boolean connectionError;

				switch (actionId) {
				case IntentMessager.ACTION_GET_FRIEND_LIST:
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					mGetFriendList = intent.getStringExtra("VALUE_FRIEND_LIST");
					connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					Utilities.getLog(sTag, "friend List: " + mGetFriendList);
					Utilities.getLog(sTag, "failure message: " + mFailureMessage);

					// Parsed only when the service sent a failure JSON; the same reply may still
					// carry a friend list, which is handled separately below.
					if (mFailureMessage != null) {
						FailureMessage failureMsg = gson.fromJson(mFailureMessage, FailureMessage.class);

						mMessage = failureMsg.getMessage();
						mStatus = failureMsg.getStatus();
					}

					// list view items
					if (mGetFriendList != null) {
						// A new list is built for every reply, so rows are replaced rather than
						// appended to the previous reply's rows.
						mFriendList = new ArrayList<HashMap<String, Object>>();
						FriendList friendList = gson.fromJson(mGetFriendList, FriendList.class);
						List<FriendList.Friends> list = friendList.getFriends();

						// Each friend becomes one map row keyed by the names the adapter and the
						// click handlers read back.
						for (FriendList.Friends friends : list) {

							HashMap<String, Object> item = new HashMap<String, Object>();

							item.put("avatar_path", friends.getAvatarPath());
							item.put("email", friends.getEmail());
							item.put("user_id", friends.getUserId());
							item.put("first_name", friends.getFirstName());
							item.put("last_name", friends.getLastName());
							mFriendList.add(item);
						}

						// The adapter wraps the same mFriendList instance, so a list position maps
						// straight to an index in mFriendList.
						mCommunityFriendAdapter = new CommunityFriendAdapter(CommunityActivity.this,
								R.layout.community_listitem, mFriendList);

						mCommunityFriendListItemListView.setAdapter(mCommunityFriendAdapter);

						//listitem onclick
						mCommunityFriendListItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The listener reads the field at click time, so it always indexes
								// the list from the most recent reply.
								HashMap<String, Object> friendItem = mFriendList.get(position);

								// Here toString is called on first_name, last_name and user_id, so
								// those must not be null. A null avatar is passed on as an empty
								// string. For example, "Ann" and "Lee" give the name "Ann Lee".
								goToCommunityStationView(
										friendItem.get("first_name").toString() + " "
												+ friendItem.get("last_name").toString(),
										friendItem.get("user_id").toString(), friendItem
												.get("avatar_path") == null ? "" : friendItem
												.get("avatar_path").toString());
								Log.i("Click", "Item:" + friendItem.get("user_id"));
							}
						});
						
					  //listitem long click
						mCommunityFriendListItemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
									long id) {
								HashMap<String, Object> friendItem = mFriendList.get(position);
								Utilities.getLog("long click testing", friendItem.get("user_id")+": "+friendItem.get("first_name").toString()+" "+friendItem.get("last_name").toString());
								showDeleteFriendDialog(friendItem.get("user_id").toString());
								
								
								// Returning true consumes the long press, so the normal item click
								// does not also fire and open the station view.
								return true;
							}
						});

					}

					// The network-error alert is shown whether or not a list arrived in the same
					// reply.
					if (connectionError) {
						Utilities
								.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					}

					Utilities.finishLoading(mContext);

					break;
				// On success, the list is requested again; the new list comes back as a separate
				// ACTION_GET_FRIEND_LIST broadcast that rebuilds the rows.
				case IntentMessager.ACTION_DELETE_FRIEND:
					connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					Utilities.finishLoading(mContext);
					
					if (connectionError) {
						Utilities
								.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					}else{
						// reload the list after deleting
						getFriendList();
					}

					Utilities.finishLoading(mContext);
					break;
				// A push message is shown as a modal dialog that only its OK button closes.
				case IntentMessager.ACTION_GET_PUSH_MESSAGE:
					String msg = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.message).setMessage(msg).setCancelable(false)
							.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}

							});

					builder.create().show();

					Utilities.finishLoading(mContext);
					break;
				default:
					break;
				}
			}
		};

		// register Broadcast Receiver
		IntentFilter filter = new IntentFilter();
		// Only replies on this action reach the receiver. Requests use the service action instead,
		// so this activity does not get its own requests back.
		filter.addAction("com.elmebex.anywhereweather");
		Utilities.registerReceiver(this, mBroadcastReceiver, filter);

		// Sent after registration so the reply cannot arrive before a receiver exists to catch it.
		getFriendList();
		initUiComponent();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);

		super.onDestroy();
	}

	public void initUiComponent() {

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int nPixel = Math.round(2 * metrics.density);

		// set info
		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		// The title is upper-cased using the device's default locale.
		infoTextView.setText(mContext.getResources().getString(R.string.community).toUpperCase(Locale.getDefault()));

		mCommunityFriendListItemListView = (ListView) findViewById(R.id.communityListView);

		ImageView backImageView = (ImageView) findViewById(R.id.generalBackImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// set plus icon
		ImageView plusImageView = (ImageView) findViewById(R.id.plusImageView);
		plusImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToAddContactView();
			}
			
		});
		
	}

	private void goToAddContactView() {
		Intent myIntent = new Intent(this, CommunityAddContactActivity.class);
		
		// A failed launch is only logged, and the user stays on this screen.
		try
		{
			startActivity(myIntent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The package is set so the broadcast reaches only receivers inside this app. The answer
	 * arrives later in mBroadcastReceiver, not as a return value.
	 */
	public void getFriendList() {
		Intent intent = new Intent();
		intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
		intent.setPackage(getPackageName());
		intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_FRIEND_LIST);
		sendBroadcast(intent);
	}

	/** go to community station view */
	private void goToCommunityStationView(String name, String userid, String avatarURLSource) {
		// The selected friend's name, id and avatar path are passed to the station screen as
		// extras.
		Intent myIntent = new Intent(this, CommunityStationActivity.class);
		myIntent.putExtra("selectedName", name);
		myIntent.putExtra("selectedUserId", userid);
		myIntent.putExtra("selectedAvatarPath", avatarURLSource);

		try {
			startActivity(myIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** show delete friend dialog */
	private void showDeleteFriendDialog(final String userId) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.message);
		alertDialog.setMessage(R.string.delete_friend);
		
		DialogInterface.OnClickListener btnOnClick=new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int position) {
				// Only the positive button deletes; the negative button uses the same listener and
				// takes the default branch, so the dialog just closes.
				switch (position) {
					case DialogInterface.BUTTON_POSITIVE:
						//do delete friend
						deletefriend(userId);						
						break;
	
					default:
						break;
				}
			}
		};
		// Setting Positive Alert Button
		alertDialog.setPositiveButton(R.string.yes, btnOnClick);

		// Setting Negative Alert Button
		alertDialog.setNegativeButton(R.string.no, btnOnClick);

		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * The service's reply comes back as an ACTION_DELETE_FRIEND broadcast, which triggers a list
	 * reload when there was no connection error.
	 */
	private void deletefriend(String userId) {
		Intent intent = new Intent();
		intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
		intent.setPackage(getPackageName());
		intent.putExtra("ACTION_ID", IntentMessager.ACTION_DELETE_FRIEND);
		intent.putExtra("VALUE_USER_ID", userId);
		sendBroadcast(intent);
	}
}
