/*
 * Lets the user add a friend by email. The done button broadcasts an ACTION_ADD_FRIEND request
 * carrying the email to the service action, and the receiver handles the reply on the app action.
 * The reply's JSON status decides the outcome: "200" closes the screen, and any other parsed
 * message is shown as an alert. Push messages arriving while the screen is open are shown as
 * dialogs.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;

import java.util.Locale;

public class CommunityAddContactActivity extends Activity {

	private Context mContext;
	private String sTag = "Community Add Contact";

	// broadcast receiver
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Failure JSON from the latest add-friend reply, or null when the service sent none.
	 */
	private String mFailureMessage = null;

	// friend email input
	private EditText mFriendEmailEditText;
	private Gson mGson = new Gson();
	/**
	 * Parsed from the latest reply and reset before each parse.
	 */
	private String mMessage = null, mStatus = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_add_contact);

		mContext = this;
		// broadcast receiver
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				int actionId = intent.getIntExtra("ACTION_ID", 0);
				Gson gson = new Gson();

				Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionId);

				boolean connectionError;

				switch (actionId) {
				case IntentMessager.ACTION_ADD_FRIEND:
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					// The reset keeps a "200" left over from an earlier reply from closing the
					// screen on a reply that has no status.
					mMessage = null;
					mStatus = null;

					// A failure JSON takes priority. Otherwise the reply's VALUE_ADD_FRIEND extra
					// is parsed as the same message-and-status shape. The request also uses that
					// key, but there it holds the email.
					if (mFailureMessage != null || intent.hasExtra("VALUE_ADD_FRIEND")) {
						String response = intent.getStringExtra("VALUE_ADD_FRIEND");
						Utilities.getLog("add friend response: ", response);
						FailureMessage failureMessage = mGson.fromJson(mFailureMessage != null ? mFailureMessage : response, FailureMessage.class);
						mMessage = failureMessage.getMessage();
						mStatus = failureMessage.getStatus();
					}

					if (connectionError) {
						Utilities
								.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					}

					// The loading indicator ends before the outcome is decided, so it clears in
					// both the success and failure paths.
					Utilities.finishLoading(mContext);

					// status "200" means the friend was added
					if (mStatus != null && mStatus.equals("200")) {
						finish();
					} else {
						// Underscores become spaces, so a message like "x_y" is shown as "x y".
						// When no message was parsed, nothing is shown.
						if (mMessage != null)
							Utilities.showAlert(mMessage.replace("_", " "), mContext);
					}
					break;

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
		filter.addAction("com.elmebex.anywhereweather");
		Utilities.registerReceiver(this, mBroadcastReceiver, filter);

		initUiComponent();
	}

	public void initUiComponent() {

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int nPixel = Math.round(2 * metrics.density);
		int margin = Math.round(8 * metrics.density);

		// set info
		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		infoTextView.setText(mContext.getResources().getString(R.string.add_contact).toUpperCase(Locale.getDefault()));

		// The hint is upper-cased using the default locale. The field below holds the same view so
		// the done handler can read the text.
		EditText friendEmailEditText = (EditText) findViewById(R.id.friendEmailEditText);
		friendEmailEditText.setHint(mContext.getResources().getString(R.string.enter_friend_email)
				.toUpperCase(Locale.getDefault()));
		mFriendEmailEditText = (EditText) findViewById(R.id.friendEmailEditText);

		// back button
		ImageView backImageView = (ImageView) findViewById(R.id.generalBackImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// done button
		ImageView doneImageView = (ImageView) findViewById(R.id.doneImageView);
		doneImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The typed email is passed through replaceSpecialCharacter before being sent. The
				// result arrives later as an ACTION_ADD_FRIEND broadcast.
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
				intent.setPackage(getPackageName());
				intent.putExtra("ACTION_ID", IntentMessager.ACTION_ADD_FRIEND);
				intent.putExtra("VALUE_ADD_FRIEND", Utilities.replaceSpecialCharacter(mFriendEmailEditText
						.getText().toString()));
				sendBroadcast(intent);
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);

		super.onDestroy();
	}

}
