/*
 * Shows a login screen under a timed splash overlay, starts MyWeatherService, registers the device
 * with GCM, and sends the user on to MyWeatherActivity whenever a session key is stored. Login
 * requests go out as broadcasts to the service, and the answer comes back through the broadcast
 * receiver registered in onCreate, which either stores the email and moves on or shows an alert.
 * The timer task posts message 1 to the handler after splashTime, and the handler hides the splash
 * on the UI thread. The splashLoaded flag it sets lets onResume repeat the session check later. A
 * launch from a push message skips that check and passes the push extras straight through.
 */
package com.elmebex.anywhereweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	private EditText mEmailAddressEditText;
	private EditText mPasswordEditText;
	private RelativeLayout mDefaultSplashRelativeLayer;
	private BroadcastReceiver mBroadcastReceiver;

	private Context mContext;
	/**
	 * Zero means a normal launch; a nonzero value read from the FROM_PUSH_MESSAGE extra marks a
	 * start from a push message.
	 */
	private int mFromPushMessage;
	/**
	 * Splash delay in milliseconds, so the overlay hides two seconds after onCreate schedules the
	 * timer.
	 */
	private int splashTime = 2000;
	/**
	 * Only the handler sets this, so a resume before the timer fires does not navigate, while
	 * later resumes re-check the session.
	 */
	private boolean splashLoaded = false;
	private boolean mOnPause = false;
	private Timer mTimer;

	// Hides the splash screen once the splash timer fires
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				splashLoaded = true;
				mDefaultSplashRelativeLayer.setVisibility(View.GONE);
				SharedPreferences settings = MainActivity.this.getSharedPreferences("Preferences", MODE_PRIVATE);
				String sessionKey = settings.getString("SESSION_KEY", "");
				// A push launch has already navigated from onCreate, so the mFromPushMessage check
				// keeps the weather screen from starting twice.
				if(sessionKey.length()>0 && mFromPushMessage==0){
					goToMyWeatherView(mFromPushMessage, "", "","");
				}
				break;
			}


			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the Timer's own thread, so it only posts message 1 and leaves the view change to the
	 * handler.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);		
		}
	};	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//get context
		mContext = this;

		final Intent intent = getIntent();
		// A missing extra gives 0, which counts as a normal launch.
		mFromPushMessage = intent.getIntExtra("FROM_PUSH_MESSAGE",0);

		Intent myService = new Intent(this, MyWeatherService.class);
		startService(myService);

		// Navigation happens here before the splash ends, and goToMyWeatherView still does nothing
		// if no session key is stored.
		if(mFromPushMessage!=0){
			goToMyWeatherView(mFromPushMessage, intent.getStringExtra("pushSelectedMacAddress"), 
					intent.getStringExtra("pushAlertChannel"),intent.getStringExtra("pushVIEW_FLIPPER"));
		}

		// Any exception from these GCM calls is logged and startup goes on, so the login screen
		// still appears without push registration.
		try{
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			String regId = GCMRegistrar.getRegistrationId(this);
			// An empty registration id means this device has not registered yet.
			if (regId.equals("")) {
				Log.v("GCM", "Registering for GCM service");
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				Log.v("GCM", "Already registered");
			}
		}catch(Exception e){
			Log.e("GCM error", e.toString());
		}

		// Runs after mContext is set, because initUiComponent reads its strings through mContext.
		initUiComponent();


		//create the broadcast reciever listen to UI change according to the action ID
		mBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing ACTION_ID gives 0, which falls to the default case and is ignored.
				int actionId = intent.getIntExtra("ACTION_ID", 0);
				Log.v("Broadcast Receiver","onReceive:  "+actionId);
				switch (actionId) {
				// close application
				case IntentMessager.ACTION_CLOSE_APP:
					Utilities.finishLoading(MainActivity.this.mContext);
					MainActivity.this.finish();
					break;

				// server response for login
				case IntentMessager.ACTION_LOGIN:
					boolean success = intent.getBooleanExtra("VALUE_SUCCESS" ,false);
					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR",false);

					if(success){
						//store email to shared preferences
						SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// The email is read from the field when the reply arrives rather than from
						// the request that was sent.
						editor.putString("USER_EMAIL", mEmailAddressEditText.getText().toString());
						editor.commit();
						goToMyWeatherView(mFromPushMessage,"","","");
					}else{
						if(connectionError){
							Utilities.showAlert(mContext.getResources().getString(R.string.network_error), MainActivity.this.mContext);
						}else{
							Log.e("Broadcast Receiver: ","Invalid Username or Password.");
							Utilities.showAlert(mContext.getResources().getString(R.string.login_error), MainActivity.this.mContext);
						}
					}

					// Reached on both success and failure, so the loading indicator is always
					// dismissed after a login reply.
					Utilities.finishLoading(MainActivity.this.mContext);
					break;

				default:
					break;
				}
			}

		};
		//init intent filter which will filter what braodcast reciever you want to recieve
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts carrying this action reach the receiver.
		intentFilter.addAction("com.elmebex.anywhereweather");
		//registerReceiver
		Utilities.registerReceiver(this, mBroadcastReceiver, intentFilter);

		// Assigned before the timer is scheduled, so the handler never finds this view unset.
		mDefaultSplashRelativeLayer = (RelativeLayout) findViewById(R.id.defaultSplashRelativeLayout);

		//delay to show splash screen
		mTimer = new Timer();
		// The same TimerTask instance is scheduled only here; a TimerTask can be scheduled just
		// once.
		mTimer.schedule(task, splashTime);


	}
	public void onResume() {
		mOnPause = false;
		super.onResume();
		if(splashLoaded){
			goToMyWeatherView(mFromPushMessage,"","","");
		}
	}

	public void onPause() {
		mOnPause = true;
		super.onPause();
	}

	protected void onDestroy() {
		// Cancelling the timer stops a pending task from posting to a destroyed activity, and the
		// receiver registered in onCreate is released here.
		mTimer.cancel();
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}


	//init ui component
	public void initUiComponent(){
		float density = getResources().getDisplayMetrics().density;
		int px2dp = Math.round(2 * density);
		int px8dp = Math.round(8 * density);


		mEmailAddressEditText = (EditText) findViewById(R.id.emailAddressEditText);
		mPasswordEditText = (EditText)findViewById(R.id.passwordEditText);

		//set text view by resource and upper case 
		((TextView) findViewById(R.id.loginTextView)).setText(mContext.getResources().getString(R.string.login).toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.anywhereWeatherTextView)).setText(mContext.getResources().getString(R.string.anywhere_weather).toUpperCase(Locale.getDefault()));

		((EditText) findViewById(R.id.emailAddressEditText)).setHint(mContext.getResources().getString(R.string.email_address).toUpperCase(Locale.getDefault()));
		((EditText) findViewById(R.id.passwordEditText)).setHint(mContext.getResources().getString(R.string.password).toUpperCase(Locale.getDefault()));	

		((TextView) findViewById(R.id.registerBtnTextView)).setText(mContext.getResources().getString(R.string.register).toUpperCase(Locale.getDefault()));		
		((TextView) findViewById(R.id.loginBtnTextView)).setText(mContext.getResources().getString(R.string.login).toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.forgetPasswordTextView)).setText(mContext.getResources().getString(R.string.forget_password).toUpperCase(Locale.getDefault()));

		((ImageView) findViewById(R.id.loginRegisterImageView)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goToRegistrationView();
			}
		});

		((ImageView) findViewById(R.id.loginImageView)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				login(mEmailAddressEditText.getText().toString(), mPasswordEditText.getText().toString());
			}
		});

		((ImageView) findViewById(R.id.forgetPasswordImageView)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoForgetPasswordView();
			}
		});

	}

	private void goToRegistrationView(){

		Intent myIntent = new Intent(MainActivity.this, RegistrationActivity.class);

		try {
			startActivity(myIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void goToMyWeatherView(int fromPushMessage,String selectedMacAddress
			,String selectedChannel,String selectedSensor){
		SharedPreferences settings = MainActivity.this.getSharedPreferences("Preferences", MODE_PRIVATE);
		String sessionKey = settings.getString("SESSION_KEY", "");
		// Without a stored session key the method returns without starting anything.
		if(sessionKey != null && sessionKey.length()>0){
			Intent myIntent = new Intent(MainActivity.this, MyWeatherActivity.class);
			// A normal launch re-sends the push token. A push launch instead forwards its extras
			// under new keys: pushAlertChannel becomes alertChannel and pushVIEW_FLIPPER becomes
			// VIEW_FLIPPER.
			if(fromPushMessage == 0){
				sendPushToken();
			}else{
				myIntent.putExtra("FROM_PUSH_MESSAGE", fromPushMessage);
				myIntent.putExtra("selectedMacAddress", selectedMacAddress);
				myIntent.putExtra("VIEW_FLIPPER", selectedSensor);
				myIntent.putExtra("alertChannel", selectedChannel);
			}


			try {
				startActivity(myIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	public void login(String email , String password){
		// The email is checked first, so if both fields are empty only the email alert is shown.
		if(email.length() == 0){
			Utilities.showAlert(this.getText(R.string.please_enter_email).toString(), this); 
		}else if(password.length() == 0){
			Utilities.showAlert(this.getText(R.string.please_enter_password).toString(), this);
		}else{
			// ask the service to log in
			Intent intent = new Intent();
			intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
			// Setting the package keeps the broadcast within this app.
			intent.setPackage(getPackageName());
			intent.putExtra("ACTION_ID", IntentMessager.ACTION_LOGIN);
			intent.putExtra("VALUE_EMAIL", email);
			intent.putExtra("VALUE_PASSWORD", password);
			sendBroadcast(intent);
		}
	}


	public void gotoForgetPasswordView(){
		Intent myIntent = new Intent(MainActivity.this, ForgetPasswordActivity.class);

		try {
			startActivity(myIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

	public void sendPushToken(){
		// ask the service to register this device for push messages
		Intent intent = new Intent();
		intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
		intent.setPackage(getPackageName());
		intent.putExtra("ACTION_ID", IntentMessager.ACTION_SEND_PUSH_TOKEN);
		// The email comes from the login field at the time of the call.
		intent.putExtra("VALUE_EMAIL", mEmailAddressEditText.getText().toString());
		sendBroadcast(intent);
	}

}
