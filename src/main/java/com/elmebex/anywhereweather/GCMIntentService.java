/*
 * Receives push messages and registration results from Google Cloud Messaging for the app. On
 * registration, the registration id is stored in the private "Preferences" file under
 * "PUSH_TOKEN". When a message carries a "message" extra, its "userinfo" JSON is parsed into
 * station, channel and sensor, and its "loc_args" array is joined into one argument. The text is
 * then localized through the string resource named by "loc_key". The result is posted as a
 * status-bar notification that opens MainActivity and is also broadcast inside the app under
 * IntentMessager.ACTION_FILTER.
 */
package com.elmebex.anywhereweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.NotificationList;

import org.json.JSONArray;
import org.json.JSONException;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Action code put in the broadcast's IntentMessager.ACTION_ID extra; IntentMessager re-exports
	 * it so receivers can switch on it next to the other codes.
	 */
	public static final int ACTION_GET_PUSH_MESSAGE = 997;
	
	private Gson mGson = new Gson();
	private String sTag = "GCM";
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.v("GCM", "registered");
		
		// commit() writes synchronously, so the token is on disk by the time onRegistered returns.
		SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PUSH_TOKEN",regId);
		editor.commit();
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		Log.v("GCM","received a message...");
		
		// push message
		String alertMessage = intent.getExtras().getString("message");
		String alertUserInfo = intent.getExtras().getString("userinfo");
		String locKey = null;
		if (intent.getExtras().getString("loc_key") != null) {
			// Lower-cased because the key is later used as a string resource name in
			// getIdentifier.
			locKey = intent.getExtras().getString("loc_key").toLowerCase();
		}
		String locArgs = intent.getExtras().getString("loc_args");
		String locArg = null;
		
		if (locArgs != null) {
			try {
				JSONArray jsonArray = new JSONArray(locArgs);
				
				// Elements are joined with no separator, so ["12","C"] gives "12C". If the array
				// does not parse, the exception is logged and locArg stays null.
				for (int i = 0 ; i < jsonArray.length() ; i++) {
					if (i==0) {
						locArg = jsonArray.getString(0);
					} else {
						locArg = locArg + jsonArray.getString(i);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Log.v(sTag,"alert message: "+alertMessage);
		Log.v(sTag,"alert user info: "+alertUserInfo);
		Log.v(sTag,"loc key: "+locKey);
		Log.v(sTag,"loc args: "+locArg);
		
		// A push without a "message" extra is only logged: no notification, no broadcast.
		if (alertMessage != null) {
			NotificationList.Notifications.Userinfo userinfo = mGson.fromJson(alertUserInfo,
					NotificationList.Notifications.Userinfo.class);

			Log.v(sTag,"alert getStation: "+userinfo.getStation());
			Log.v(sTag,"alert getChannel: "+userinfo.getChannel());
			Log.v(sTag,"alert getSensor: "+userinfo.getSensor());
			
			// The joined argument is converted before it replaces "%s" below, so the notification
			// and the broadcast both carry the converted form.
			locArg = Utilities.getConvertedArgs(context,locKey,locArg);
			// The shown text is the string resource named by locKey, with every "%s" replaced by
			// the converted argument; for a key that names none, the "message" extra itself.
			int textId = locKey == null ? 0 : getResources().getIdentifier(locKey, "string", "com.elmebex.anywhereweather");
			if (textId != 0)
				alertMessage = ((String) getResources().getText(textId)).replace("%s", locArg);
			
			generateNotification(context, alertMessage, userinfo.getStation(),userinfo.getChannel(),userinfo.getSensor());	
			
			Intent pushIntent = new Intent();
			pushIntent.setAction(IntentMessager.ACTION_FILTER);
			// Restricting the broadcast to this package keeps other apps from receiving the push
			// contents.
			pushIntent.setPackage(context.getPackageName());
			pushIntent.putExtra(IntentMessager.ACTION_ID, ACTION_GET_PUSH_MESSAGE);
			pushIntent.putExtra(IntentMessager.VALUE_PUSH_MESSAGE_MESSAGE, alertMessage);
			pushIntent.putExtra(IntentMessager.VALUE_PUSH_MESSAGE_STATION, userinfo.getStation());
			pushIntent.putExtra(IntentMessager.VALUE_PUSH_MESSAGE_CHANNEL, userinfo.getChannel());
			pushIntent.putExtra(IntentMessager.VALUE_PUSH_MESSAGE_SENSOR, userinfo.getSensor());
			
			sendBroadcast(pushIntent);
		}
		
	}

	@Override
	protected void onError(Context context, String errorId) {
		
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Keeps the base class's answer, which the GCM library uses to decide whether to retry.
		return super.onRecoverableError(context, errorId);
	}
	
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context , String message , String pushStation , String pushChannel , String pushSensor){
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)
		context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.title_activity_main);
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// The station, channel and sensor ride along to MainActivity under these keys, and
		// FROM_PUSH_MESSAGE = 1 marks a launch from a notification.
		notificationIntent.putExtra("pushSelectedMacAddress", pushStation);
		notificationIntent.putExtra("pushAlertChannel", pushChannel);
		notificationIntent.putExtra("pushVIEW_FLIPPER", pushSensor);
		notificationIntent.putExtra("FROM_PUSH_MESSAGE", 1);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward
		// and receives the intent instead of a second instance being created.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// set intent so it does not start a new activity
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Request code 0 and FLAG_UPDATE_CURRENT mean every notification shares one PendingIntent
		// whose extras are replaced by the latest push.
		notification.setLatestEventInfo(context, title, message, intent);		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Every push uses id 0, so a new notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(0, notification);
	}
	
}
