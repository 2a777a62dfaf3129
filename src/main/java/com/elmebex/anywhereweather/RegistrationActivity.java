/*
 * A sign-up screen. Tapping Done runs register, which validates the five fields and, if all pass,
 * broadcasts a register request to the background service. Replies arrive at the receiver
 * registered in onCreate. On success it shows a dialog with the regiter_email string, and its OK
 * button closes the screen; on failure it alerts for a network error or one of two known server
 * messages. The receiver also handles login replies: only while the screen is not paused, a
 * success sends the push token and opens MyWeatherActivity. It also shows push messages.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;

import java.util.Locale;

public class RegistrationActivity extends Activity 
{
	private Context mContext;
	
	private EditText mFirstNameEditText, mLastNameEditText, mEmailAddressEditText, mPasswardEditText, mConfirmedPasswardEditText;
	
	private BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Captured on each Done tap before validation. register checks mEmail and sendPushToken sends
	 * it.
	 */
	private String mEmail, mPassword;
	
	/**
	 * Set in onPause and cleared in onResume. Login replies that arrive while paused are ignored,
	 * but the loading indicator is still finished.
	 */
	private boolean mOnPause = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.registration);
                
        mContext = this;
        
        mBroadcastReceiver = new BroadcastReceiver()
        {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Defaults to 0 when the extra is missing, and ids outside the three cases are
				// ignored.
				int actionId = intent.getIntExtra("ACTION_ID", 0);
				Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionId);
				
				String message = null;
				Gson gson = new Gson();
								
				switch(actionId)
				{
					case IntentMessager.ACTION_LOGIN:
						//login part
						if (!mOnPause)
						{
							boolean success = intent.getBooleanExtra("VALUE_SUCCESS", false);

							// On a successful login the activity finishes after starting the main
							// screen, so back does not return here.
							if (success)
							{
								//login success
								goToMyWeatherView();
								finish();
							}
							else
							{
								//login fail
								Utilities.showAlert("Error.", mContext);
							}
						}
						
						Utilities.finishLoading(mContext);
						
						break;
					case IntentMessager.ACTION_REGISTER:
						//register part
						boolean registerSuccess = intent.getBooleanExtra("VALUE_SUCCESS", false);
						boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
						String failureResponse = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
						
						// Parsed before the success check so the message is ready for the failure
						// branch below.
						if (failureResponse != null)
						{
							FailureMessage failureMessage = gson.fromJson(failureResponse, FailureMessage.class);
							message = failureMessage.getMessage();
						}
						
						// A successful registration ignores any failure message, and the screen
						// closes only after the user taps OK.
						if (registerSuccess)
						{
							AlertDialog.Builder builder_register = new AlertDialog.Builder(context);
							builder_register.setTitle(R.string.message)
									.setMessage(mContext.getResources().getString(R.string.regiter_email))
									.setCancelable(false)
									.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
											
											finish();
										}
									});
							AlertDialog alert_register = builder_register.create();
							alert_register.show();
						}
						else
						{
							// A connection error takes precedence over any server message.
							// Messages other than the two checked here show nothing, though
							// loading still finishes.
							if (connectionError)
							{
								Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
							}
							else
							{
								if (message != null)
								{
									if (message.equals("PROFILE_ALREADY_EXIST"))
									{
										Utilities.showAlert(mContext.getResources().getString(R.string.regiter_email_already_existed), mContext);	
									}
									
									if (message.equals("NOT_VERIFIED"))
									{
										Utilities.showAlert(mContext.getResources().getString(R.string.regiter_email_not_verified), mContext);	
									}
								}
							}
						}
						
						Utilities.finishLoading(mContext);
						
						break;
						
					case IntentMessager.ACTION_GET_PUSH_MESSAGE: // push message received
						String pushMessage = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
						
						// Non-cancelable, so only the OK button closes the push dialog.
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
        
        // The service replies with this action, so the receiver sees only those replies.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elmebex.anywhereweather");
        
        Utilities.registerReceiver(this, mBroadcastReceiver, filter);
        
        float density = getResources().getDisplayMetrics().density;
    	int pad2dp = Math.round(2 * density);//2dp
    	int pad8dp = Math.round(8 * density);//8dp
    	
    	mFirstNameEditText = (EditText)findViewById(R.id.firstNameEditText);
    	mLastNameEditText = (EditText)findViewById(R.id.lastNameEditText);
    	mEmailAddressEditText = (EditText)findViewById(R.id.emailAddressEditText);
    	mPasswardEditText = (EditText)findViewById(R.id.passwordEditText);
    	mConfirmedPasswardEditText = (EditText)findViewById(R.id.confirmPasswordEditText);
    	
        TextView registrationTextView = (TextView)findViewById(R.id.registrationTextView);
        registrationTextView.setText(mContext.getResources().getString(R.string.registration).toUpperCase(Locale.getDefault()));
        
        TextView anywhereWeatherTextView = (TextView)findViewById(R.id.anywhereWeatherTextView);
        anywhereWeatherTextView.setText(mContext.getResources().getString(R.string.anywhere_weather).toUpperCase(Locale.getDefault()));
        
        // The same ids as the fields above; their hints are set in upper case for the default
        // locale.
        EditText firstNameEditText = (EditText)findViewById(R.id.firstNameEditText);
        firstNameEditText.setHint(mContext.getResources().getString(R.string.first_name).toUpperCase(Locale.getDefault()));
        
        EditText lastNameEditText = (EditText)findViewById(R.id.lastNameEditText);
        lastNameEditText.setHint(mContext.getResources().getString(R.string.last_name).toUpperCase(Locale.getDefault()));
        
        EditText emailAddressEditText = (EditText)findViewById(R.id.emailAddressEditText);
        emailAddressEditText.setHint(mContext.getResources().getString(R.string.email_address).toUpperCase(Locale.getDefault()));
        
        EditText passwordEditText = (EditText)findViewById(R.id.passwordEditText);
        passwordEditText.setHint(mContext.getResources().getString(R.string.password).toUpperCase(Locale.getDefault()));
        
        EditText confirmPasswordEditText = (EditText)findViewById(R.id.confirmPasswordEditText);
        confirmPasswordEditText.setHint(mContext.getResources().getString(R.string.confirm_password).toUpperCase(Locale.getDefault()));
        
        ImageView generalBackImageView = (ImageView)findViewById(R.id.generalBackImageView);
        generalBackImageView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}        	
        });
        
        ImageView doneButtonImageView = (ImageView)findViewById(R.id.doneButtonImageView);
        doneButtonImageView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// mEmail must be set before register runs, because register checks mEmail rather
				// than its email argument.
				mEmail = mEmailAddressEditText.getText().toString();
				mPassword = mPasswardEditText.getText().toString();
				
				register(mFirstNameEditText.getText().toString(), mLastNameEditText.getText().toString(), mEmail, mPassword, mConfirmedPasswardEditText.getText().toString());
			}        	
        });
    }
	
	@Override 
	public void onResume()
	{
	   mOnPause = false;
	   super.onResume();
	}
	
	@Override
	public void onPause()
	{
	   mOnPause = true;
	   super.onPause();
	}
	
	@Override
    protected void onDestroy()
    {
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(mBroadcastReceiver);
		
        super.onDestroy();
    }
    
    /**
     * The rules run in a fixed order, each guarded by message == null, so only the first failing
     * rule is reported. For example, with an empty last name and the password "abc", only the
     * last-name message appears. The request is sent only when every rule passes.
     */
    private void register(String firstName, String lastName, String email, String password, String confirmedPassword)
    {
    	String message = null;
    	
    	//register part
		if (message == null && firstName.length() == 0)
		{
			message = getResources().getString(R.string.please_enter_first_name);
		}
		
		if (message == null && lastName.length() == 0)
		{
			message = getResources().getString(R.string.please_enter_last_name);
		}
		
		if (message == null && email.length() == 0)
		{
			message = getResources().getString(R.string.please_enter_email);
		}
		
		// From the Done button, mEmail holds the same text as email.
		if (message == null && !Utilities.emailAddressIsValid(mEmail))
		{
			message = getResources().getString(R.string.enter_email_address);
		}
		
		if (message == null && password.length() == 0)
		{
			message = getResources().getString(R.string.please_enter_password);
		}
		
		// Five characters such as "abc12" fail this rule; six or more pass.
		if(message == null && password.length() < 6)
		{
			message = getResources().getString(R.string.password_six_characters);
		}
		
		if (message == null && confirmedPassword.length() == 0)
		{
			message = getResources().getString(R.string.please_enter_confirm_password);
		}
		
		// The comparison is exact and case-sensitive.
		if (message == null && !password.equals(confirmedPassword))
		{
			message = getResources().getString(R.string.same_confirm_password);
		}
		
		if (message != null)
		{
			Utilities.showAlert(message, this);
		}
		else
		{
			// Sends the names, email and password to the service, limited to this package. The
			// answer comes back as ACTION_REGISTER.
			Intent intent = new Intent();
	        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
	        intent.putExtra("ACTION_ID", IntentMessager.ACTION_REGISTER);
	        intent.putExtra("VALUE_FIRST_NAME", firstName);
	        intent.putExtra("VALUE_LAST_NAME", lastName);
	        intent.putExtra("VALUE_EMAIL", email);
	        intent.putExtra("VALUE_PASSWORD", password);
	        intent.setPackage(getPackageName());
	        sendBroadcast(intent);
		}	
    }
    
    /**
     * Builds a login request of the same shape, whose answer arrives as ACTION_LOGIN.
     */
    private void login(String email, String password)
    {
    	Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_LOGIN);
        intent.putExtra("VALUE_EMAIL", email);
        intent.putExtra("VALUE_PASSWORD", password);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    
    /**
     * Sends the push token before starting MyWeatherActivity. If starting fails, the trace is
     * printed and nothing is rethrown.
     */
    private void goToMyWeatherView()
    {
    	sendPushToken();
    	
    	Intent myIntent = new Intent(this, MyWeatherActivity.class);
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
     * Asks the service to send the push token for the email from the last Done tap.
     */
    public void sendPushToken()
    {
	    Intent intent = new Intent();
	    intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
	    intent.putExtra("ACTION_ID", IntentMessager.ACTION_SEND_PUSH_TOKEN);
	    intent.putExtra("VALUE_EMAIL", mEmail);
	    intent.setPackage(getPackageName());
	    sendBroadcast(intent);
    }
}
