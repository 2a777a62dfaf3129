/*
 * Shows the loading screen until an in-app broadcast with ACTION_FINISH_LOADING arrives, then
 * finishes itself. The receiver is registered in onCreate through Utilities.registerReceiver and
 * unregistered in onDestroy. All other action codes, including a missing one read as 0, are
 * ignored.
 */
package com.elmebex.anywhereweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class LoadingActivity extends Activity {
	
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		// broadcast receiver to receive messages
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int actionId = intent.getIntExtra(IntentMessager.ACTION_ID,0);
				Utilities.getLog("Broadcast Receiver", "loading onReceive:  "+actionId);
				switch (actionId) {
				case IntentMessager.ACTION_FINISH_LOADING:{
					finish();
				}break;

				default:
					break;
				}
				
			}
		};
		
		// register broadcast receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IntentMessager.ACTION_FILTER);
		Utilities.registerReceiver(this, mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here releases the receiver registered in onCreate when the activity is
		// destroyed.
		this.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

}
