/*
 * Shows a friend screen whose only control is a back button that closes it. A receiver registered
 * in onCreate and removed in onDestroy handles just ACTION_GET_PUSH_MESSAGE broadcasts on the app
 * action and shows each message in a dialog; it ignores every other action.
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
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

public class CommunityFriendActivity extends Activity {
	private Context mContext;
	private String sTag = "Community Friend";
	
	// broadcast receiver
	private BroadcastReceiver mBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_friend);
		
		mContext = this;
		// broadcast receiver
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// A missing ACTION_ID reads as 0 and lands in the default branch unless it matches
				// a case.
				int actionId = intent.getIntExtra("ACTION_ID", 0);
				Gson gson = new Gson();

				Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionId);

				switch (actionId) {
				// The dialog cannot be dismissed by tapping outside it; only OK closes it.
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

					// Ends any loading indicator that is still showing once the message appears.
					Utilities.finishLoading(mContext);
					break;
				default:
					break;
				}
			}
		};

		// register Broadcast Receiver
		IntentFilter filter = new IntentFilter();
		// Replies and push messages for this app are broadcast on this action.
		filter.addAction("com.elmebex.anywhereweather");
		Utilities.registerReceiver(this, mBroadcastReceiver, filter);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int nPixel = Math.round(2 * metrics.density);
		
		
		
		// back button
		ImageView backImageView = (ImageView) findViewById(R.id.generalBackImageView);
		// Going back just finishes this activity, and onDestroy then unregisters the receiver.
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		// Unregistered here so the receiver registered in onCreate is released along with the
		// activity.
		unregisterReceiver(mBroadcastReceiver);

		super.onDestroy();
	}
	
}
