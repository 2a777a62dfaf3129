/*
 * Collects an email address and broadcasts a forgotten-password request to the service, then
 * reports the reply. onCreate registers a receiver and wires the views. Tapping the retrieve
 * button passes the field's text to getPassword. getPassword rejects an empty string and otherwise
 * sends the request. The receiver's ACTION_GET_FORGET_PASSWORD case parses the success or failure
 * JSON into a status and shows an alert chosen by that status.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;

import java.util.Locale;

public class ForgetPasswordActivity extends Activity {
    private String sTag = "Forget Password";
	private BroadcastReceiver mBroadcastReceiver;
	private Context mContext;
	private String mFailureMessage;
	private String mSuccessMessage;
	/**
	 * Both start as "" so that mStatus.equals is never called on null, even if a reply carries
	 * neither payload.
	 */
	private String mMessage = "";
	private String mStatus = "";
	
	private EditText mEmailAddressEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		
		mContext = this;
		
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// ACTION_ID falls back to 0 when absent. Ids that match no case are ignored.
				int actionId = intent.getIntExtra("ACTION_ID", 0);
				Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionId);
				Gson gson = new Gson();
				switch(actionId) {
				
				case IntentMessager.ACTION_GET_FORGET_PASSWORD:
					mSuccessMessage = intent.getStringExtra("VALUE_SUCCESS");
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					Utilities.getLog(sTag, "failure message: " + mFailureMessage);
					// Success and failure payloads share the FailureMessage shape. The failure
					// payload is parsed second, so if both are present its values win.
					if(mSuccessMessage!=null) {
						FailureMessage failureMessage = gson.fromJson(mSuccessMessage, 
								FailureMessage.class);
						mMessage = failureMessage.getMessage();
						mStatus = failureMessage.getStatus();
					}
					if(mFailureMessage!=null) {
						FailureMessage failureMessage = gson.fromJson(mFailureMessage, 
								FailureMessage.class);
						mMessage = failureMessage.getMessage();
						mStatus = failureMessage.getStatus();
					}
					// A connection error suppresses the status alerts.
					if(connectionError) {
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					} else {
						// Status "200" shows email_sent and "400" shows invalid_email; any other
						// status shows nothing. If this reply carried neither payload, the status
						// from an earlier reply is reused.
						if(mStatus.equals("200")) {
							Utilities.showAlert(mContext.getText(R.string.email_sent).toString(), mContext);
							Utilities.finishLoading(mContext);
						} else if(mStatus.equals("400")) {
							Utilities.showAlert(mContext.getText(R.string.invalid_email).toString(), mContext);
						}
					}
					// This runs in every outcome of the case, including the 200 branch, which has
					// already called it once.
					Utilities.finishLoading(mContext);	
					break;
				// A pushed message is shown in a dialog that only its OK button can close.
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
		
		// The receiver listens on "com.elmebex.anywhereweather", while requests go out on the
		// service action, so it does not match its own broadcasts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elmebex.anywhereweather");
		Utilities.registerReceiver(this, mBroadcastReceiver, filter);
		
		initUiComponent();

	}
	
	public void initUiComponent() {
		Resources r = getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Converts 2dp and 8dp to pixels. For example, a density of 2 gives 4 and 16.
		int gapForAdjustTextSize = Math.round(2 * metrics.density);
		int gapForAdjustTextSize2 = Math.round(8 * metrics.density);
		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		// Labels and hints are upper-cased using the device's default locale.
		infoTextView.setText(mContext.getResources().getString(R.string.login).toUpperCase(Locale.getDefault()));
		EditText emailAddressEditText = (EditText) findViewById(R.id.emailAddressEditText);
		emailAddressEditText.setHint(mContext.getResources().getString(R.string.email_address).toUpperCase(Locale.getDefault()));
		
		TextView retrievePasswordTextView = (TextView) findViewById(R.id.retrievePasswordTextView);
		retrievePasswordTextView.setText(mContext.getResources().getString(R.string.retrieve_password).toUpperCase(Locale.getDefault()));
		
		mEmailAddressEditText = (EditText) findViewById(R.id.emailAddressEditText);
		
		ImageView retrievePasswordImageView = (ImageView) findViewById(R.id.retrievePasswordImageView);
		retrievePasswordImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field's text when the button is tapped, not when the listener is set
				// up.
				getPassword(mEmailAddressEditText.getText().toString());
			}
		});
		
		ImageView generalBackImageView = (ImageView) findViewById(R.id.generalBackImageView);
		generalBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	public void getPassword(String email) {
		// Only an empty string is rejected; text made only of spaces is sent as typed.
		if(email.length()==0) {
			Utilities.showAlert(getText(R.string.please_enter_email).toString(), ForgetPasswordActivity.this); 
		} else {
			Intent intent = new Intent();
			intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
			intent.setPackage(getPackageName());
			intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_FORGET_PASSWORD);
			intent.putExtra("VALUE_EMAIL", email);
			// The reply arrives later in the receiver as ACTION_GET_FORGET_PASSWORD.
			sendBroadcast(intent);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. Without it, the receiver would outlive the
		// activity.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
		
	}

}
