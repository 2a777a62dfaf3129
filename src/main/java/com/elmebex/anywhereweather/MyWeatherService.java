/*
 * Serves as the app's request hub. A screen sends a broadcast with action
 * ACTION_MY_WEATHER_SERVICE and an ACTION_ID, and the receiver built in onCreate opens the loading
 * screen and calls the matching request method. Each method starts an asynchronous HTTP call and
 * replies with a broadcast on a separate answer action that carries the same ACTION_ID. Shared
 * state is the session key, loaded from preferences at creation and replaced on login, plus two
 * map station caches. Login needs two calls in order, a challenge fetch and then an HMAC-signed
 * post, and checkFailureMessage sorts failures into server refusals and connection errors.
 */
package com.elmebex.anywhereweather;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elmebex.anywhereweather.json.LoginResponse;
import com.elmebex.anywhereweather.json.RegisterResponse;
import com.elmebex.anywhereweather.json.StationList;
import com.elmebex.anywhereweather.json.UploadResponse;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The service keeps no binder and starts no thread of its own. Each request method builds a fresh
 * AsyncHttpClient, so requests run independently and their answers may arrive in any order.
 */
public class MyWeatherService extends Service{
	private final String sTag = "MyWeather Service";
	/**
	 * Passed to setTimeout on every AsyncHttpClient built here. The library counts milliseconds,
	 * so each call waits up to 30 seconds.
	 */
	public static final int TIMEOUT = 30000;
	/**
	 * Every endpoint is built as url + apiVersion + path, so apiVersion "4" with
	 * "/account/profile" appends "4/account/profile" to the base. No method hard-codes the base
	 * address, so editing either field moves every request at once.
	 */
	private String url = "https://api.osanywhereweather.com/";
	private String apiVersion = "4";
	/**
	 * Sent after a fixed prefix in the Authorization header of every call except the challenge,
	 * authorization and registration requests. It is loaded from preferences in onCreate and
	 * replaced after a successful login, so any request made before login carries whatever key was
	 * stored last.
	 */
	private String mSessionKey;
	
	/**
	 * Extra keys the receiver reads from incoming request broadcasts. All of them carry strings
	 * except the four VALUE_MAP_ bounds, which are read as doubles.
	 */
	public static final String VALUE_WEATHER_TYPE = "VALUE_WEATHER_TYPE";
	public static final String VALUE_HISTORIAL_PERIOD = "VALUE_HISTORIAL_PERIOD";
	public static final String VALUE_HISTORIAL_CHANNEL = "VALUE_HISTORIAL_CHANNEL";
	public static final String VALUE_TEMPERATURE_CHANNEL = "VALUE_TEMPERATURE_CHANNEL";
	public static final String VALUE_HUMIDITY_CHANNEL = "VALUE_HUMIDITY_CHANNEL";
	public static final String VALUE_UV_CHANNEL = "VALUE_UV_CHANNEL";	
	public static final String VALUE_MAC_ADDRESS = "VALUE_MAC_ADDRESS";
	
	public static final String VALUE_EMAIL = "VALUE_EMAIL";
	public static final String VALUE_PASSWORD = "VALUE_PASSWORD";
	public static final String VALUE_FIRST_NAME = "VALUE_FIRST_NAME";
	public static final String VALUE_LAST_NAME = "VALUE_LAST_NAME";
	
	/**
	 * Station keys shared by ACTION_REG_STATION and ACTION_EDIT_STATION. Registration reads all of
	 * them, plus VALUE_AVATAR for the avatar upload, while editing reads all of them except the
	 * registration code.
	 */
	public static final String VALUE_REG_STATION_LATITUDE = "VALUE_REG_STATION_LATITUDE";
	public static final String VALUE_REG_STATION_LONGITUDE = "VALUE_REG_STATION_LONGITUDE";
	public static final String VALUE_REG_STATION_MAC_CODE = "VALUE_REG_STATION_MAC_CODE";
	public static final String VALUE_REG_STATION_NAME = "VALUE_REG_STATION_NAME";
	public static final String VALUE_REG_STATION_REG_CODE = "VALUE_REG_STATION_REG_CODE";
	public static final String VALUE_REG_STATION_VISIBILITY = "VALUE_REG_STATION_VISIBILITY";
	public static final String VALUE_REG_TIME_ZONE = "VALUE_REG_TIME_ZONE";
	public static final String VALUE_AVATAR = "VALUE_AVATAR";
	public static final String VALUE_REG_ALTITUDE = "VALUE_REG_ALTITUDE";
	
	/**
	 * Alert limits arrive as text in the unit named by VALUE_UNIT, and setAlert converts them to
	 * server units before posting.
	 */
	public static final String VALUE_ALERT_SETTINGS_HIGH = "VALUE_ALERT_SETTINGS_HIGH";
	public static final String VALUE_ALERT_SETTINGS_LOW = "VALUE_ALERT_SETTINGS_LOW";
	public static final String VALUE_UNIT = "VALUE_UNIT";
	
	public static final String VALUE_LAST_NOTIFICATION_ID = "VALUE_LAST_NOTIFICATION_ID";
	/**
	 * Also used as the extra key of the ACTION_ADD_FRIEND answer, where it holds the server
	 * response instead of the friend to add. The request and the answer travel on different
	 * actions, so the two uses never meet.
	 */
	public static final String VALUE_ADD_FRIEND = "VALUE_ADD_FRIEND";
	public static final String VALUE_USER_ID = "VALUE_USER_ID";
	
	/**
	 * getStationListRequest uses top and bottom as latitudes and left and right as longitudes. A
	 * bound missing from the intent reads as 0.
	 */
	public static final String VALUE_MAP_TOP = "VALUE_MAP_TOP";
	public static final String VALUE_MAP_LEFT = "VALUE_MAP_LEFT";
	public static final String VALUE_MAP_RIGHT = "VALUE_MAP_RIGHT";
	public static final String VALUE_MAP_BOTTOM = "VALUE_MAP_BOTTOM";
	public static final String VALUE_GET_STATION_SCOPE = "VALUE_GET_STATION_SCOPE";
	
	public static final String VALUE_LONGITUDE = "VALUE_LONGITUDE";
	public static final String VALUE_LATITUDE = "VALUE_LATITUDE";
	

	/**
	 * The same id tags a request and its answer, so screens match answers by ACTION_ID alone. A
	 * request intent without this extra reads as -1 and falls through the switch without making
	 * any call.
	 */
	public static final String ACTION_ID = "ACTION_ID";
	public static final int ACTION_LOGIN = 1;
	public static final int ACTION_REGISTER = 2;
	public static final int ACTION_GET_STATION_LIST = 3;
	public static final int ACTION_GET_CHANNEL_LIST = 4;
	public static final int ACTION_GET_WEATHER_DATA = 5;
	public static final int ACTION_GET_HISTORIAL_WEATHER_DATA = 6;
	public static final int ACTION_REG_STATION = 7;
	public static final int ACTION_EDIT_STATION = 8;
	public static final int ACTION_DELETE_STATION = 9;
	public static final int ACTION_SET_ALERT = 10;
	public static final int ACTION_GET_ALERT = 11;
	public static final int ACTION_DELETE_ALERT = 12;
	public static final int ACTION_GET_NOTIFICATION_LIST = 13;
	public static final int ACTION_GET_FRIEND_LIST = 14;
	public static final int ACTION_ADD_FRIEND = 15;
	public static final int ACTION_ACCEPT_FRIEND = 16;
	public static final int ACTION_DELETE_FRIEND = 17;
	public static final int ACTION_GET_MAP_STATION_LIST = 18;
	public static final int ACTION_GET_TIME_ZONE_LIST = 19;
	public static final int ACTION_SEND_PUSH_TOKEN = 20;
	public static final int ACTION_UPLOAD_AVATARS = 21;
	public static final int ACTION_GET_FORGET_PASSWORD = 22;
	public static final int ACTION_GET_PROFILE = 23;
	
	/**
	 * This id makes no server call. finishLoading broadcasts it on the answer action, and a
	 * request carrying it neither opens the loading screen nor contacts the server; it only echoes
	 * the id back.
	 */
	public static final int ACTION_FINISH_LOADING = 998;
	
	/**
	 * Requests arrive only on this action, while every answer goes out on a different action
	 * string. Because the two differ, the receiver never hears the service's own answers.
	 */
	public static final String ACTION_MY_WEATHER_SERVICE = "com.elmebex.anywhereweather.MyWeatherService";
	
	/**
	 * Created and registered in onCreate and unregistered in onDestroy. Keeping it in a field is
	 * what lets onDestroy pass the same instance back.
	 */
	private BroadcastReceiver mBroadcastReceiver = null;
	
	/**
	 * Set to the service itself in onCreate. The upload callbacks use it for private file reads,
	 * string resources and alerts.
	 */
	private Context mContext;
	
	/**
	 * One Gson instance shared by all response parsing and by the map list filtering.
	 */
	private Gson mGson = new Gson();

	/**
	 * Returning null means clients cannot bind. The service is reached only through the broadcasts
	 * its receiver accepts.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Order matters here. The stored session key is read before the receiver is registered, so
	 * even the first dispatched request already sends the saved key.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
		mSessionKey = settings.getString("SESSION_KEY", "");
		// Runs once per request broadcast. It first decides whether to show the loading screen,
		// then maps ACTION_ID to one request method, using the VALUE_ extras as arguments.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int actionId = intent.getIntExtra(ACTION_ID, -1);
				Utilities.getLog(sTag, "onReceive action:" + actionId);
				
				// Show the loading screen unless the map station list can be served from the cache
				if (actionId != ACTION_FINISH_LOADING &&
					(actionId != ACTION_GET_MAP_STATION_LIST ||
					((mAllStationsOnMap == null || !intent.getStringExtra(VALUE_GET_STATION_SCOPE).equals("@all")) &&
					(mFriendStationsOnMap == null || !intent.getStringExtra(VALUE_GET_STATION_SCOPE).equals("@friends"))))) {
					// Example: a map request with scope "@all" while mAllStationsOnMap is filled
					// skips this screen, because the cache answers at once. The same request just
					// after a login, which empties both caches, opens it. Every id other than
					// ACTION_FINISH_LOADING and the map list always opens it.
					Intent loadingIntent = new Intent(context, LoadingActivity.class);
					// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK,
					// because there is no calling activity task to join.
					loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyWeatherService.this.startActivity(loadingIntent);
				}
				// Each case only starts an asynchronous call and returns at once, so onReceive
				// never waits on the network. The answer comes later as its own broadcast.
				switch(actionId){
				case ACTION_LOGIN:
					// Login starts with the challenge fetch. sendLoginRequest is called only from
					// that fetch's success callback.
					getChallenge(intent.getStringExtra(VALUE_EMAIL), intent.getStringExtra(VALUE_PASSWORD));
					break;
				case ACTION_REGISTER:
					sendRegisterRequest(intent.getStringExtra(VALUE_FIRST_NAME), intent.getStringExtra(VALUE_LAST_NAME), intent.getStringExtra(VALUE_EMAIL), intent.getStringExtra(VALUE_PASSWORD));
					break;		
				case ACTION_GET_STATION_LIST:
					getSelfStationListRequest();
					break;
				case ACTION_GET_CHANNEL_LIST:
					getChannelListRequest(intent.getStringExtra(VALUE_MAC_ADDRESS));
					break;
				case ACTION_GET_WEATHER_DATA:
					getWeatherDataRequest(intent.getStringExtra(VALUE_MAC_ADDRESS),
										intent.getStringExtra(VALUE_TEMPERATURE_CHANNEL),
										intent.getStringExtra(VALUE_HUMIDITY_CHANNEL),
										intent.getStringExtra(VALUE_UV_CHANNEL));
					break;
				case ACTION_GET_HISTORIAL_WEATHER_DATA:
					getHistorialWeatherData(intent.getStringExtra(VALUE_MAC_ADDRESS),
										intent.getStringExtra(VALUE_WEATHER_TYPE),
										intent.getStringExtra(VALUE_HISTORIAL_CHANNEL),
										intent.getStringExtra(VALUE_HISTORIAL_PERIOD));
					break;
				case ACTION_REG_STATION:
					regStation(intent.getStringExtra(VALUE_REG_STATION_NAME),
										intent.getStringExtra(VALUE_REG_STATION_MAC_CODE),
										intent.getStringExtra(VALUE_REG_STATION_REG_CODE),
										intent.getStringExtra(VALUE_REG_STATION_VISIBILITY),
										intent.getStringExtra(VALUE_REG_STATION_LATITUDE),
										intent.getStringExtra(VALUE_REG_STATION_LONGITUDE),
										intent.getStringExtra(VALUE_REG_TIME_ZONE),
										intent.getStringExtra(VALUE_REG_ALTITUDE));		
					// The avatar upload starts right after the registration post, without waiting
					// for its answer. Both requests are then in flight together and may finish in
					// either order, and the upload sends the private DefaultStation file for the
					// same MAC code.
					uploadStationAvatar(intent.getStringExtra(VALUE_AVATAR),
							intent.getStringExtra(VALUE_REG_STATION_MAC_CODE));
					break;
				case ACTION_EDIT_STATION:
					editStation(intent.getStringExtra(VALUE_REG_STATION_NAME),
										intent.getStringExtra(VALUE_REG_STATION_MAC_CODE),
										intent.getStringExtra(VALUE_REG_STATION_VISIBILITY),
										intent.getStringExtra(VALUE_REG_STATION_LATITUDE),
										intent.getStringExtra(VALUE_REG_STATION_LONGITUDE),
										intent.getStringExtra(VALUE_REG_TIME_ZONE),
										intent.getStringExtra(VALUE_AVATAR),
										intent.getStringExtra(VALUE_REG_ALTITUDE));		
					// The value "1" makes editStation send avatar_path "null" and skips the upload
					// here. Any other value uploads the DefaultStation file after the edit post
					// has been started.
					if (!intent.getStringExtra(VALUE_AVATAR).equals("1"))
						uploadStationAvatar(intent.getStringExtra(VALUE_AVATAR),
								intent.getStringExtra(VALUE_REG_STATION_MAC_CODE));
					break;
				case ACTION_DELETE_STATION:
					deleteStation(intent.getStringExtra(VALUE_REG_STATION_MAC_CODE));
					break;
				case ACTION_SET_ALERT:
					setAlert(intent.getStringExtra(VALUE_MAC_ADDRESS),
						intent.getStringExtra(VALUE_WEATHER_TYPE),
						intent.getStringExtra(VALUE_HISTORIAL_CHANNEL),
						intent.getStringExtra(VALUE_UNIT),
						intent.getStringExtra(VALUE_ALERT_SETTINGS_HIGH),
						intent.getStringExtra(VALUE_ALERT_SETTINGS_LOW));
					break;
				case ACTION_GET_ALERT:
					getAlert(intent.getStringExtra(VALUE_MAC_ADDRESS),
						intent.getStringExtra(VALUE_WEATHER_TYPE),
						intent.getStringExtra(VALUE_HISTORIAL_CHANNEL));
					break;
				case ACTION_DELETE_ALERT:
					deleteAlert(intent.getStringExtra(VALUE_MAC_ADDRESS),
							intent.getStringExtra(VALUE_WEATHER_TYPE),
							intent.getStringExtra(VALUE_HISTORIAL_CHANNEL));
					break;
				case ACTION_GET_NOTIFICATION_LIST:
					getNotificationListRequest(intent.getStringExtra(VALUE_LAST_NOTIFICATION_ID));
					break;
				case ACTION_GET_FRIEND_LIST:
					getFriendListRequest();
					break;
				case ACTION_ADD_FRIEND:
					addFriend(intent.getStringExtra(VALUE_ADD_FRIEND));
					break;
				case ACTION_ACCEPT_FRIEND:
					acceptFriend(intent.getStringExtra(VALUE_USER_ID));
					break;
				case ACTION_DELETE_FRIEND:
					deleteFriend(intent.getStringExtra(VALUE_USER_ID));
					break;
				case ACTION_GET_MAP_STATION_LIST:
					// The map bounds default to 0 when absent. A request with no bounds at all
					// therefore filters out every "@all" station, since no latitude is both below
					// 0 and above 0.
					getStationListRequest(intent.getStringExtra(VALUE_GET_STATION_SCOPE),
						intent.getDoubleExtra(VALUE_MAP_LEFT, 0),
						intent.getDoubleExtra(VALUE_MAP_TOP, 0),
						intent.getDoubleExtra(VALUE_MAP_RIGHT, 0),
						intent.getDoubleExtra(VALUE_MAP_BOTTOM, 0));
					break;
				case ACTION_GET_TIME_ZONE_LIST:
					getTimeZoneList(intent.getStringExtra(VALUE_LONGITUDE),
						intent.getStringExtra(VALUE_LATITUDE));
					break;
				case ACTION_SEND_PUSH_TOKEN:
					// An empty or missing email makes sendPushToken fall back to the stored
					// USER_EMAIL.
					sendPushToken(intent.getStringExtra(VALUE_EMAIL));
					break;
				case ACTION_UPLOAD_AVATARS:
					uploadAvatars(intent.getStringExtra(VALUE_AVATAR));
					break;
				case ACTION_GET_FORGET_PASSWORD:
					forgetPassword(intent.getStringExtra(VALUE_EMAIL));
					break;
				case ACTION_GET_PROFILE:
					getProfile();
					break;
				case ACTION_FINISH_LOADING:
					finishLoading();
					break;
				}
			}
		};
		
		// Only ACTION_MY_WEATHER_SERVICE is filtered. Registration goes through
		// Utilities.registerReceiver, and onDestroy undoes it with unregisterReceiver on the same
		// instance.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MY_WEATHER_SERVICE);
		Utilities.registerReceiver(this, mBroadcastReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		// Unregistering first keeps further request broadcasts from reaching a service that is
		// being destroyed.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	// Every answer goes to this app's own screens alone.
	@Override
	public void sendBroadcast(Intent intent) {
		// Every answer in this class goes through this override, including those sent from the
		// anonymous response handlers. An unqualified sendBroadcast inside them resolves to the
		// enclosing service, so setPackage is applied to every one of them.
		intent.setPackage(getPackageName());
		super.sendBroadcast(intent);
	}
	
	/**
	 * First of the two login steps. It fetches a challenge for the email with no Authorization
	 * header and passes it to sendLoginRequest; the password is not sent in this request.
	 */
	private void getChallenge(final String email, final String password) {
		// The email goes into the path exactly as given. The authorization and registration URLs
		// do the same.
		String getUrl = url + apiVersion + "/account/challenge/" + email;
		Utilities.getLog(sTag, "postUrl:" + getUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.get(getUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "challenge response:" + response);
				LoginResponse loginResponse = mGson.fromJson(response, LoginResponse.class);
				Utilities.getLog(sTag, "challenge status: " + loginResponse.getStatus());
				Utilities.getLog(sTag, "challenge uuid: " + loginResponse.getChallenge());
				// There is no status check here: whatever challenge the body holds is passed on. A
				// failed fetch means no authorization post is ever made.
				sendLoginRequest(email, password, loginResponse.getChallenge());
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				if (failureMessage != null)
				Utilities.getLog(sTag, "Login fail: " + failureMessage);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_LOGIN);
				intent.putExtra("VALUE_SUCCESS", false);
				
				boolean serverMessage = checkFailureMessage(failureMessage);
				// A failure body that looks like a server answer is only logged. The broadcast
				// then carries VALUE_SUCCESS false without the connection flag, so the screen can
				// tell a server refusal from a network problem.
				if (!serverMessage || failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
		
	/**
	 * Second login step. The password becomes the same salted hash that sendRegisterRequest sends,
	 * and that hash keys an HMAC-SHA1 over the challenge. Only the 40-hex-digit HMAC and the
	 * challenge leave the device.
	 */
	private void sendLoginRequest(final String email, final String password, final String uuid) {
		String getHMACPassword = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(email.getBytes());
			// SHA-1 yields 20 bytes, which byte2hex turns into 40 hex digits. Only the first 8
			// digits, which are the first 4 bytes, go into the salt, so the same email always
			// gives the same salt.
			byte[] digestedMail = md.digest();
			// PBKDF2 salt derived from the SHA-1 of the e-mail address
			String getSalt = "$p5k2$2710$" + byte2hex(digestedMail).substring(0,8);
			Rfc2898DeriveBytes ddb = new Rfc2898DeriveBytes(password,getSalt.getBytes(),10000);
			// 32 derived bytes Base64-encode to 44 characters, and the DEFAULT flag appends a
			// newline that the trim below removes. Every "+" then becomes ".". The final hash is
			// the 19-character salt, a "$" and the 44 encoded characters, 64 in all.
			byte[] getBytes = ddb.getBytes(32);
			String result = Base64.encodeToString(getBytes, Base64.DEFAULT);
			String hash = getSalt + "$" + result;
			hash = hash.replaceAll("\\+", ".");
			hash = hash.trim();
			
			Mac mac = Mac.getInstance("HmacSHA1");
			// The hash's UTF-8 bytes are the HMAC key and the challenge is the message. A
			// different challenge therefore gives a different 40-digit result even for the same
			// password.
			SecretKeySpec secret = new SecretKeySpec(hash.getBytes("UTF8"), mac.getAlgorithm());
			mac.init(secret);
			
			byte[] digest = mac.doFinal(uuid.getBytes());
			Utilities.getLog(sTag, "baseString >" + uuid + "<");
			getHMACPassword = byte2hex(digest);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			// Posted as form fields "password" (the HMAC hex) and "challenge" (echoed back
			// unchanged). No Authorization header is added to this client.
			String postUrl = url + apiVersion +"/account/authorization/"+ email ;
			Utilities.getLog(sTag, "postUrl:" + postUrl);
			RequestParams params = new RequestParams();
			params.put("password", getHMACPassword);
			params.put("challenge", uuid);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(TIMEOUT);
			client.post(postUrl, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					Utilities.getLog(sTag, "login response:" + response);
					LoginResponse loginResponse = mGson.fromJson(response, LoginResponse.class);
					Intent intent = new Intent();
					intent.setAction("com.elmebex.anywhereweather");
					intent.putExtra(ACTION_ID, ACTION_LOGIN);
					Utilities.getLog(sTag, "Login status: " + loginResponse.getStatus());
					// Only status "201" counts as success. A body with any other status, even
					// though it arrives through onSuccess, is reported with VALUE_SUCCESS false.
					if (loginResponse.getStatus().equalsIgnoreCase("201")){
						intent.putExtra("VALUE_SUCCESS", true);
						// The new key replaces the old one in memory before it is written. Both
						// map caches are emptied so the next map request fetches stations under
						// this account instead of reusing the previous session's lists.
						mSessionKey = loginResponse.getSkey();
						mFriendStationsOnMap = null;
						mAllStationsOnMap = null;
						SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("SESSION_KEY", mSessionKey);
						editor.putString("USER_AVATAR", loginResponse.getUser().getAvatarPath());
						editor.remove("LAST_NOTIFICATION_ID"); // another account's notifications have other ids
						// commit writes synchronously, so the key is on disk before the success
						// broadcast goes out.
						editor.commit();
					}
					else {
						Log.e("MyWeather ServiceError", loginResponse.getStatus());
						intent.putExtra("VALUE_SUCCESS", false);
					}
					sendBroadcast(intent);
				}
				
				@Override
				public void onFailure(Throwable error, String failureMessage) {
					if (failureMessage != null)
					Utilities.getLog(sTag, "Login fail: " + failureMessage);
					Intent intent = new Intent();
					intent.setAction("com.elmebex.anywhereweather");
					intent.putExtra(ACTION_ID, ACTION_LOGIN);
					intent.putExtra("VALUE_SUCCESS", false);
					
					boolean serverMessage = checkFailureMessage(failureMessage);
					if (!serverMessage || failureMessage == null) {
						intent.putExtra("VALUE_CONNECTION_ERROR", true);
					}
					sendBroadcast(intent);
				}
			});
	}
	
	/**
	 * Creates an account by posting the names and the salted password hash to the email's profile
	 * path. The hash is derived exactly as in sendLoginRequest, so the two derivations must stay
	 * identical.
	 */
	private void sendRegisterRequest(final String firstName, final String lastName, final String email, final String password) {
		String getPassword = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(email.getBytes());
			byte[] digestedMail = md.digest();
			
			String getSalt = "$p5k2$2710$" + byte2hex(digestedMail).substring(0,8);
			Rfc2898DeriveBytes ddb = new Rfc2898DeriveBytes(password, getSalt.getBytes(), 10000);
			byte[] getBytes = ddb.getBytes(32);
			String result = Base64.encodeToString(getBytes, Base64.DEFAULT);
			// Unlike login, the 64-character hash itself is sent as the password field, with no
			// challenge or HMAC.
			getPassword = getSalt + "$" + result;
			getPassword = getPassword.replaceAll("\\+", ".");
			getPassword = getPassword.trim();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			String postUrl = url + apiVersion +"/account/profile/"+ email ;
			Utilities.getLog("send register url:", postUrl);
			RequestParams params = new RequestParams();
			params.put("first_name", firstName);
			params.put("last_name", lastName);
			params.put("password", getPassword);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(TIMEOUT);
			client.post(postUrl, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					Utilities.getLog("register response:", response);
					RegisterResponse registerResponse = mGson.fromJson(response, RegisterResponse.class);
					Intent intent = new Intent();
					intent.setAction("com.elmebex.anywhereweather");
					intent.putExtra(ACTION_ID, ACTION_REGISTER);
					// Any status other than "201" fails, and the whole response body is attached
					// as VALUE_FAILURE_MESSAGE for the screen to read.
					if (registerResponse.getStatus().equalsIgnoreCase("201")){
						intent.putExtra("VALUE_SUCCESS", true);
					}
					else {
						intent.putExtra("VALUE_SUCCESS", false);
						intent.putExtra("VALUE_FAILURE_MESSAGE", response);
					}
					sendBroadcast(intent);
				}
				
				@Override
				public void onFailure(Throwable error, String failureMessage) {
					if (failureMessage != null)
					Utilities.getLog("register fail response:", failureMessage);
					Intent intent = new Intent();
					intent.setAction("com.elmebex.anywhereweather");
					intent.putExtra(ACTION_ID, ACTION_REGISTER);
					intent.putExtra("VALUE_SUCCESS", false);
					// A server-style body is kept as VALUE_FAILURE_MESSAGE. Anything else,
					// including a null message, becomes null, which also sets
					// VALUE_CONNECTION_ERROR. Most request methods below repeat this same pattern.
					boolean serverMessage = checkFailureMessage(failureMessage);
					if (!serverMessage) {
						failureMessage = null;
					}
					intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
					if (failureMessage == null) {
						intent.putExtra("VALUE_CONNECTION_ERROR", true);
					}
					sendBroadcast(intent);
				}
			});
	}
	
	/**
	 * Writes each byte in order as two lower-case hex digits. Masking with 0xFF maps a byte such
	 * as -1 to 255, shown as "ff", and a one-digit result such as 10, shown as "a", is padded to
	 * "0a". A 20-byte digest gives 40 characters, and an empty array gives an empty string.
	 */
	private static String byte2hex(byte[] b) { 
	    String hs = "";
	    String stmp = "";
		for (int n = 0; n < b.length; n++) {
		    stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
		    if (stmp.length() == 1)
		        hs = hs + "0" + stmp;
		    else
		        hs = hs + stmp;
		}
		return hs.toLowerCase();
	}
	
	/**
	 * Map caches kept between requests. The friends list is stored whole, while the all-stations
	 * list carries a shown flag per station. Login clears both, and accepting or deleting a friend
	 * clears the friends one.
	 */
	private StationList mFriendStationsOnMap = null;
	private StationList mAllStationsOnMap = null;
	/**
	 * Fetches the user's own stations and forwards the raw body as VALUE_STATION_LIST without
	 * checking its status. Unlike the map lists, nothing here is cached.
	 */
	public void getSelfStationListRequest() {
		String postUrl = url + apiVersion+ "/station/list/" + "@self";
		Utilities.getLog(sTag, "get Station or map station List url:"
				+ postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.get(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID,ACTION_GET_STATION_LIST);
				Utilities.getLog(sTag, "get Station List response:" + response);
				intent.putExtra("VALUE_STATION_LIST", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				if (failureMessage != null)
				Utilities.getLog(sTag, "Failure message: " + failureMessage);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID,ACTION_GET_STATION_LIST);
				Utilities.getLog(sTag, "get Station List response:" + failureMessage);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	public void getStationListRequest(String scope, double left, double top, double right, double bottom) {
		final LatLng mapRangeTopLeft = new LatLng(top, left);
		final LatLng mapRangeTopRight = new LatLng(top, right);
		final LatLng mapRangeBottomLeft = new LatLng(bottom, right);
		
		String postUrl = url + apiVersion + "/station/list/" + scope;
		final String scope_temp = scope;
		Utilities.getLog(sTag, "get Station or map station List url:"
				+ postUrl);
		// An empty or null scope sends no answer at all. The URL above is built before this test,
		// and a null scope only yields a "null" segment that is never requested.
		if (null == scope || scope.length() <= 0) {
			return;
		} else if (scope.equals("@friends") && null != mFriendStationsOnMap) {
			// An empty response string tells getMapStationList to work from the cache. Gson parses
			// an empty string to null, and the cached branches never read that parsed value.
			getMapStationList("",scope_temp, mapRangeTopLeft, mapRangeTopRight,
					mapRangeBottomLeft);
		} else if (scope.equals("@all")
				&& null != mAllStationsOnMap
				&& mAllStationsOnMap.getStations().size() > 0) {
			getMapStationList("",scope_temp, mapRangeTopLeft, mapRangeTopRight,
					mapRangeBottomLeft);
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(TIMEOUT);
			client.addHeader("Authorization", "OSA " + mSessionKey);
			client.get(postUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Utilities.getLog(sTag, "get Map Station List response:"
							+ response);
					// For "@friends" this response fills the empty cache. For "@all" it fills the
					// cache only when none exists yet.
					getMapStationList(response, scope_temp,
							mapRangeTopLeft, mapRangeTopRight, mapRangeBottomLeft);
				}

				@Override
				public void onFailure(Throwable error, String failureMessage) {
					if (failureMessage != null)
						Utilities
						.getLog(sTag, "Failure message: " + failureMessage);
					Intent intent = new Intent();
					intent.setAction("com.elmebex.anywhereweather");
					boolean serverMessage = checkFailureMessage(failureMessage);
					if (!serverMessage) {
						failureMessage = null;
					}
					intent.putExtra(ACTION_ID, ACTION_GET_MAP_STATION_LIST);
					Utilities.getLog(sTag, "get Map Station List response:" + failureMessage);
					intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
					if (failureMessage == null) {
						intent.putExtra("VALUE_CONNECTION_ERROR", true);
					}
					sendBroadcast(intent);
				}
			});
		}
	}
	
	public void getMapStationList(String response, String scope, LatLng mapRangeTopLeft, LatLng mapRangeTopRight, LatLng mapRangeBottomLeft){
		Gson gsonGetMapStationList = new Gson();
		String mapStationList = null;
		StationList mapStationListTemp = mGson.fromJson(response, StationList.class);
		List<StationList.Stations> mapRangeStations = new ArrayList<StationList.Stations>();
		StationList mapRangeStationList = new StationList();
		
		if (null == scope) {
			;
		} else if (scope.equals("@friends")) {
			if (null != mFriendStationsOnMap) {
				mapStationList = gsonGetMapStationList.toJson(
						mFriendStationsOnMap, StationList.class);
				if (null != mAllStationsOnMap) {
					for (int i = 0; i < mAllStationsOnMap.getStations().size(); i++) {
						mAllStationsOnMap.getStations().get(i).setShow(false);
					}
				}
			} else {
				// Only a body with status "200" fills the cache, and its stations are copied in
				// response order.
				mFriendStationsOnMap = new StationList();
				if (mapStationListTemp.getStatus().equals("200")) {
					for (StationList.Stations station : mapStationListTemp
							.getStations()) {
						mapRangeStations.add(station);
					}
					mFriendStationsOnMap.setStations(mapRangeStations);
					mapStationList = gsonGetMapStationList.toJson(
							mFriendStationsOnMap, StationList.class);
				}
			}
		} else if (scope.equals("@all")) {
			// The first "@all" answer becomes the cache, with every station starting as unshown.
			// Later calls reuse that cache and ignore their response.
			if (null == mAllStationsOnMap) {
				mAllStationsOnMap = mGson.fromJson(response,
						StationList.class);
				for (int i = 0; i < mAllStationsOnMap.getStations().size(); i++) {
					mAllStationsOnMap.getStations().get(i).setShow(false);
				}
			}
			mapStationListTemp = mAllStationsOnMap;
			if (null != mapStationListTemp
					&& mapStationListTemp.getStatus().equals("200")) {
				// Collect stations inside the visible map area that have not been shown yet
				for (int i = 0; i < mAllStationsOnMap.getStations().size(); i++) {
					// Example: with top 50, bottom 40, left 0 and right 10, an unshown station at
					// latitude 45, longitude 5 is added and flagged, so an identical request right
					// afterwards returns an empty list. A station at latitude exactly 50 is
					// skipped, because the bounds are strict. Panning adds only stations not yet
					// sent.
					if ((mAllStationsOnMap.getStations().get(i).getLatitude() < mapRangeTopLeft.latitude)
							&& (mAllStationsOnMap.getStations().get(i)
									.getLatitude() > mapRangeBottomLeft.latitude)
							&& (mAllStationsOnMap.getStations().get(i)
									.getLongitude() > mapRangeTopLeft.longitude)
							&& (mAllStationsOnMap.getStations().get(i)
									.getLongitude() < mapRangeTopRight.longitude)) {
						if (!mAllStationsOnMap.getStations().get(i).isShow()) {
							mapRangeStations.add(mAllStationsOnMap
									.getStations().get(i));
							mAllStationsOnMap.getStations().get(i).setShow(true);
						}
					}
				}
				mapRangeStationList.setStations(mapRangeStations);
				mapStationList = gsonGetMapStationList.toJson(
						mapRangeStationList, StationList.class);
			}
		} else {
			// Any other scope, such as "@self", lists every station of a status "200" response,
			// with no area filter and no cache.
			if (mapStationListTemp.getStatus().equals("200")) {
				for (StationList.Stations station : mapStationListTemp
						.getStations()) {
					mapRangeStations.add(station);
				}
				mapRangeStationList.setStations(mapRangeStations);
				mapStationList = gsonGetMapStationList.toJson(
						mapRangeStationList, StationList.class);
			}
		}
		Intent intent = new Intent();
		intent.setAction("com.elmebex.anywhereweather");
		intent.putExtra(ACTION_ID, ACTION_GET_MAP_STATION_LIST);
		intent.putExtra("VALUE_MAP_STATION_LIST", mapStationList);
		// Serializing a StationList always gives non-empty JSON, even with zero stations.
		// VALUE_SUCCESS is therefore false only when no list was built, for a null scope or a
		// status other than "200". An area with no new stations still reports success with an
		// empty list.
		intent.putExtra("VALUE_SUCCESS", ((mapStationList != null) && (mapStationList.length() > 0)));
		sendBroadcast(intent);
	}
	
	/**
	 * Fetches one station's details by MAC. On failure, only VALUE_CONNECTION_ERROR may be set and
	 * no VALUE_FAILURE_MESSAGE is sent, so screens get no server text for this call.
	 */
	public void getChannelListRequest(String macAddress) {
		String postUrl = url + apiVersion + "/station/"+ macAddress ;
		Utilities.getLog(sTag, "get Channel List url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.get(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID,ACTION_GET_CHANNEL_LIST);
				Utilities.getLog(sTag, "get Channel List response:" + response);
				intent.putExtra("VALUE_CHANNEL_LIST", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID,ACTION_GET_CHANNEL_LIST);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Live readings for one station. The three channel values are appended to the query as given
	 * and the raw body is forwarded. As with the channel list, a failure carries only the
	 * connection flag.
	 */
	public void getWeatherDataRequest(String macAddress, String temperatureChannel, String HumidityChannel, String UvChannel) {
		String postUrl = url + apiVersion + "/weather/live/"+ macAddress + "?temperature_channel=" + temperatureChannel +
								"&humidity_channel=" + HumidityChannel + "&uv_channel="+ UvChannel;
		Utilities.getLog(sTag, "get Weather Data url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.get(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID,ACTION_GET_WEATHER_DATA);
				Utilities.getLog(sTag, "get Weather Data response:" + response);
				intent.putExtra("VALUE_WEATHER_DATA", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID,ACTION_GET_WEATHER_DATA);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * The history path is MAC, weather type, channel and period in that order, each appended as
	 * given. The body is forwarded raw as VALUE_HISTORIAL_WEATHER_DATA.
	 */
	public void getHistorialWeatherData(String macAddress, String weatherType, String channel, String period) {
		String postUrl = url + apiVersion + "/weather/history/"+ macAddress 
								+ "/" + weatherType + "/" + channel + "/" + period;
		Utilities.getLog(sTag, "get Historial Weather Data url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.get(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID,ACTION_GET_HISTORIAL_WEATHER_DATA);
				Utilities.getLog(sTag, "get Historial Weather Data response:" + response);
				intent.putExtra("VALUE_HISTORIAL_WEATHER_DATA", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID,ACTION_GET_HISTORIAL_WEATHER_DATA);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Registers a station by posting to its MAC path with the registration code. The raw answer is
	 * forwarded without a status check, which is left to the receiving screen.
	 */
	public void regStation(String stationName, String macAddress, String regCode, String visibility,
			String latitude, String longitude, String timezone, String altitude) {
		String postUrl = url + apiVersion + "/station/" + macAddress ;
		Utilities.getLog(sTag, "get Reg station url:" + postUrl);
		Utilities.getLog("latitude", latitude);
		Utilities.getLog("longitude", longitude);
		// An empty altitude is sent as "0" so the field is never blank. editStation does the same.
		if (altitude.length() == 0)
			altitude = "0";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		RequestParams params = new RequestParams();
		params.put("name", stationName);
		params.put("visibility", visibility);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("code", regCode);
		params.put("timezone", timezone);
		params.put("altitude", altitude);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.post(postUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "reg station: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_REG_STATION);
				intent.putExtra("VALUE_REG_STATION", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_REG_STATION);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * An edit reuses the registration path and its fields, without the code. defaultStation is the
	 * VALUE_AVATAR extra, compared against "1".
	 */
	public void editStation(String stationName, String macAddress, String visibility,
			String latitude, String longitude, String timezone, String defaultStation, String altitude) {
		String postUrl = url + apiVersion + "/station/" + macAddress ;
		Utilities.getLog(sTag, "get edit station url:" + postUrl + " timezone: " + timezone);
		if (altitude.length() == 0)
			altitude = "0";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		RequestParams params = new RequestParams();
		params.put("name", stationName);
		params.put("visibility", visibility);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("altitude", altitude);
		// Sends the literal text "null" as avatar_path. For any other value the field is left out,
		// and the receiver uploads the DefaultStation file instead.
		if (defaultStation.equals("1"))
			params.put("avatar_path", "null");
		params.put("timezone", timezone);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.post(postUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "edit station: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_EDIT_STATION);
				intent.putExtra("VALUE_EDIT_STATION", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_EDIT_STATION);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * A DELETE on the same path used to register and edit the station. The raw body comes back as
	 * VALUE_DELETE_STATION.
	 */
	public void deleteStation(String macAddress) {
		String postUrl = url + apiVersion + "/station/" + macAddress ;
		Utilities.getLog(sTag, "delete station url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.delete(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "delete station: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_DELETE_STATION);
				intent.putExtra("VALUE_DELETE_STATION", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");		
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_DELETE_STATION);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Posts an alert range for one station, weather type and channel, as the form fields "lo" and
	 * "hi" in server units.
	 */
	public void setAlert(String macAddress, String type, String channel, String unit, String high, String low) {
		UnitConversion uc = new UnitConversion();
		String[] weatherType = {"temperature", "humidity", "pressure", "rain", "wind", "uv"};

		// Empty limits mean "no limit"; others are converted to server units
		for (int i = 0; i < weatherType.length; i++) {
			// Example: type "temperature" with high "" and low "5" sends hi "100000" and lo as
			// UnitConversion's server value for 5 in the given unit. A type outside this list
			// sends both limits exactly as received. Non-numeric text makes Float.parseFloat throw
			// NumberFormatException.
			if (type.equals(weatherType[i])) {
				if (high.equals(""))
					high = "100000";
				else 
					high = uc.convertValueToServer(Float.parseFloat(high), unit, weatherType[i]);
				
				if (low.equals(""))
					low = "-100000";
				else
					low = uc.convertValueToServer(Float.parseFloat(low), unit, weatherType[i]);
			}
		}
		// setAlert, getAlert and deleteAlert share this alert path and differ only in the HTTP
		// method: POST, GET and DELETE.
		String postUrl = url + apiVersion + "/station/alert/"+ macAddress 
				+ "/" + type + "/" + channel;
		Utilities.getLog(sTag, "set alert url:" + postUrl);
		Utilities.getLog(sTag, "hi: " + high + "lo: " + low);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		RequestParams params = new RequestParams();
		params.put("lo", low);
		params.put("hi", high);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.post(postUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "alert settings: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_SET_ALERT);
				intent.putExtra("VALUE_SET_ALERT", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_SET_ALERT);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Reads the stored range. The raw answer comes back as VALUE_ALERT_MESSAGE, the same key
	 * deleteAlert uses, so screens tell the two apart by ACTION_ID.
	 */
	public void getAlert(String macAddress, String type, String channel) {
		String postUrl = url + apiVersion + "/station/alert/"+ macAddress 
				+ "/" + type + "/" + channel;
		Utilities.getLog(sTag, "get alert url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.get(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "get alert: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_GET_ALERT);
				intent.putExtra("VALUE_ALERT_MESSAGE", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_GET_ALERT);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Removes the range with DELETE. Its answer is keyed as described for getAlert.
	 */
	public void deleteAlert(String macAddress, String type, String channel) {
		String postUrl = url + apiVersion + "/station/alert/"+ macAddress 
				+ "/" + type + "/" + channel;
		Utilities.getLog(sTag, "delete alert url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.delete(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "delete alert: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_DELETE_ALERT);
				intent.putExtra("VALUE_ALERT_MESSAGE", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_DELETE_ALERT);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Requests the notification list. With GET the library turns params into a query string, so
	 * "from" appears only when a non-empty last id was given; otherwise the request has no query.
	 */
	public void getNotificationListRequest(String lastNotificationId) {
		String postUrl = url + apiVersion + "/account/notification/list";
		Utilities.getLog(sTag, "get notification url:" + postUrl);
		Utilities.getLog("lastNotificationId", lastNotificationId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		RequestParams params = new RequestParams();
		if (null != lastNotificationId && lastNotificationId.length() > 0) {
			params.put("from", lastNotificationId);
		}
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.get(postUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "get notification: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_GET_NOTIFICATION_LIST);
				intent.putExtra("VALUE_NOTIFICATION_LIST", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_GET_NOTIFICATION_LIST);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Lists friends with the session key and forwards the raw body as VALUE_FRIEND_LIST.
	 */
	public void getFriendListRequest() {
		String postUrl = url + apiVersion + "/community/friend/list";
		Utilities.getLog(sTag, "get friend url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.get(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "get friend: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_GET_FRIEND_LIST);
				intent.putExtra("VALUE_FRIEND_LIST", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_GET_FRIEND_LIST);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * The friend value goes into the path as given. The form field "message" is always the single
	 * letter "x".
	 */
	public void addFriend(String friend) {
		String postUrl = url + apiVersion + "/community/friend/"+ friend ;
		Utilities.getLog(sTag, "add friend url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		RequestParams params = new RequestParams();
		params.put("message", "x");
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.post(postUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "add friend: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_ADD_FRIEND);
				intent.putExtra("VALUE_ADD_FRIEND", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Utilities.getLog(sTag, "add friend: fail" + failureMessage);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_ADD_FRIEND);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * A POST with no form fields to the accept path. Only a successful answer clears the friends
	 * map cache, so a failed accept keeps serving the old list.
	 */
	public void acceptFriend(String userId) {
		String postUrl = url + apiVersion + "/community/friend/accept/" + userId;
		Utilities.getLog(sTag, "accept friend url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.post(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "accept friend: " + response);
				mFriendStationsOnMap = null; // the friends' stations have changed
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_ACCEPT_FRIEND);
				intent.putExtra("VALUE_ACCEPT_FRIEND", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Utilities.getLog(sTag, "Failure message: " + failureMessage);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_ACCEPT_FRIEND);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}

	public void deleteFriend(String userId) {
		String postUrl = url + apiVersion + "/community/friend/" + userId;
		Utilities.getLog(sTag, "delete friend url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.delete(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "delete friend: " + response);
				// Cleared for the same reason as in acceptFriend. The next "@friends" map request
				// must fetch the list again, and the receiver shows the loading screen for it.
				mFriendStationsOnMap = null;
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_DELETE_FRIEND);
				intent.putExtra("VALUE_DELETE_FRIEND", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_DELETE_FRIEND);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * The parameters arrive longitude first, but the path puts latitude first. The receiver passes
	 * VALUE_LONGITUDE, then VALUE_LATITUDE, to match this order.
	 */
	public void getTimeZoneList(String longitude, String latitude) {
		String postUrl = url + apiVersion + "/station/timezone/list/coordinate/" + latitude + "/"
								+ longitude;
		Utilities.getLog(sTag, "get time zone list url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.get(postUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "get time zone list: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_GET_TIME_ZONE_LIST);
				intent.putExtra("VALUE_TIME_ZONE_LIST", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Utilities.getLog(sTag, "Failure message: " + failureMessage);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_GET_TIME_ZONE_LIST);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Posts the stored PUSH_TOKEN for an email. Both outcomes end in finishLoading, and no answer
	 * tagged ACTION_SEND_PUSH_TOKEN is ever broadcast.
	 */
	public void sendPushToken(String email) {
		SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
		Utilities.getLog(sTag, "token:" + settings.getString("PUSH_TOKEN", "0"));
		// With no email given, the stored USER_EMAIL is used, or "0" if it was never saved. The
		// token also defaults to "0".
		if (email == null || email.equals(""))
			email = settings.getString("USER_EMAIL", "0");
		String postUrl = url + apiVersion + "/account/apns/" + email;
		Utilities.getLog(sTag, "send push token url:" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		RequestParams params = new RequestParams();
		params.put("token", settings.getString("PUSH_TOKEN", "0"));
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.post(postUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "send push token: " + response);
				finishLoading();
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Utilities.getLog(sTag, "Failure message: " + failureMessage);
				finishLoading();
			}
		});
	}
	
	/**
	 * Uploads the private file DefaultProfile as the account avatar. The form file name is
	 * "avatar.png", or "null" when defaultAvatar is "1", but the same file is sent either way.
	 */
	public void uploadAvatars(String defaultAvatar) {
		String postUrl = url + apiVersion + "/account/avatar";
		Utilities.getLog(sTag, "upload avatars url:" + postUrl);
		Utilities.getLog("defaultAvatar", defaultAvatar);
		
		String fileName = "avatar.png";
		if (defaultAvatar.equals("1")) {
			fileName = "null";
		}
		
		FileInputStream fis;
		try {
			// openFileInput reads from the app's private files and throws FileNotFoundException
			// when DefaultProfile does not exist, which lands in the first catch.
			fis = mContext.openFileInput("DefaultProfile");
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(TIMEOUT);
			RequestParams params = new RequestParams();

			params.put("avatar", fis, fileName);
			client.addHeader("Authorization", "OSA " + mSessionKey);
			client.post(postUrl, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					Utilities.getLog(sTag, "upload user avatars response: " + response);
					UploadResponse uploadResponse = mGson.fromJson(response, UploadResponse.class);
					SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// The file path returned by the server replaces USER_AVATAR, the same key that
					// login fills from the user profile.
					editor.putString("USER_AVATAR", uploadResponse.getFilePath());
					editor.commit();
					Intent intent = new Intent();
					intent.setAction("com.elmebex.anywhereweather");
					intent.putExtra(ACTION_ID, ACTION_UPLOAD_AVATARS);
					intent.putExtra("VALUE_UPLOAD_AVATARS", response);
					sendBroadcast(intent);
					
				}
				
				@Override
				public void onFailure(Throwable error, String failureMessage) {
					Utilities.getLog(sTag, "upload avatars failure message: " + failureMessage);
					// A non-null failure message is shown as upload_error and a null one as
					// network_error. The broadcast below carries the message itself, which may be
					// null, under the same key used for success.
					if (failureMessage != null)
						Utilities.showAlert(mContext.getResources().getString(R.string.upload_error), mContext);
					else
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					Intent intent = new Intent();
					intent.setAction("com.elmebex.anywhereweather");
					intent.putExtra(ACTION_ID, ACTION_UPLOAD_AVATARS);
					intent.putExtra("VALUE_UPLOAD_AVATARS", failureMessage);
					sendBroadcast(intent);
				}
			});
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();	
			// A failure before the request starts hands off to Utilities.finishLoading, because no
			// answer broadcast will follow.
			Utilities.finishLoading(mContext);
		}catch (Exception e){
			e.printStackTrace();	
			Utilities.finishLoading(mContext);
		}
	}

	/**
	 * Uploads the private file DefaultStation to the station's avatar path. Unlike uploadAvatars
	 * it sends no answer broadcast: success only stores the returned path as STATION_AVATAR, and
	 * failure shows an alert.
	 */
	public void uploadStationAvatar(String defaultStation, String macAddress) {
		String postUrl = url + apiVersion + "/station/avatar/" + macAddress;
		Utilities.getLog(sTag, "upload station url:" + postUrl);
		String fileName = "avatar.png";
		FileInputStream fis;
		try {
			fis = mContext.openFileInput("DefaultStation");
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(TIMEOUT);
			RequestParams params = new RequestParams();
			params.put("avatar", fis, fileName);
			client.addHeader("Authorization", "OSA " + mSessionKey);
			client.post(postUrl, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					Utilities.getLog(sTag, "upload station avatars response: " + response);
					UploadResponse uploadResponse = mGson.fromJson(response, UploadResponse.class);
					SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("STATION_AVATAR", uploadResponse.getFilePath());
					editor.commit();
				}
				
				@Override
				public void onFailure(Throwable error, String failureMessage) {
					Utilities.getLog(sTag, "upload station avatars failure message: " + failureMessage);
					if (failureMessage != null)
						Utilities.showAlert(mContext.getResources().getString(R.string.upload_error), mContext);
					else 
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
				}
			});
		} catch (FileNotFoundException e1) {
			// A missing DefaultStation file is only printed. No request, alert or broadcast
			// follows.
			e1.printStackTrace();	
		}
	}
	
	/**
	 * Posts the given email as a form field to the forgotten-password path, with the session key
	 * header as well.
	 */
	public void forgetPassword(final String email){
		final String postUrl = url + apiVersion + "/account/forgot";
		Utilities.getLog(sTag, "forget password url:" + postUrl + " email: " + email);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		RequestParams params = new RequestParams();
		params.put("email", email);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.post(postUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "forget password response: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_GET_FORGET_PASSWORD);
				// Here VALUE_SUCCESS holds the response body as a String, not the boolean that
				// login and registration send, so a screen must read it with getStringExtra.
				intent.putExtra("VALUE_SUCCESS", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Utilities.getLog(sTag, "Failure message: " + failureMessage);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_GET_FORGET_PASSWORD);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Fetches the profile for the current session key and forwards the raw body as
	 * VALUE_GET_PROFILE.
	 */
	public void getProfile() {
		String getUrl = url + apiVersion + "/account/profile";
		Utilities.getLog(sTag, "get profile url:" + getUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		client.addHeader("Authorization", "OSA " + mSessionKey);
		client.get(getUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Utilities.getLog(sTag, "get profile response: " + response);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				intent.putExtra(ACTION_ID, ACTION_GET_PROFILE);
				intent.putExtra("VALUE_GET_PROFILE", response);
				sendBroadcast(intent);
			}
			
			@Override
			public void onFailure(Throwable error, String failureMessage) {
				Utilities.getLog(sTag, "Failure message: " + failureMessage);
				Intent intent = new Intent();
				intent.setAction("com.elmebex.anywhereweather");
				boolean serverMessage = checkFailureMessage(failureMessage);
				if (!serverMessage) {
					failureMessage = null;
				}
				intent.putExtra(ACTION_ID, ACTION_GET_PROFILE);
				intent.putExtra("VALUE_FAILURE_MESSAGE", failureMessage);
				if (failureMessage == null) {
					intent.putExtra("VALUE_CONNECTION_ERROR", true);
				}
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Broadcasts ACTION_FINISH_LOADING on the answer action with no other extras. It is called
	 * after each push-token request and for an ACTION_FINISH_LOADING request.
	 */
	public void finishLoading() {
		Intent intent = new Intent();
		intent.setAction("com.elmebex.anywhereweather");
		intent.putExtra(ACTION_ID, ACTION_FINISH_LOADING);
		sendBroadcast(intent);
	}
	
	/**
	 * Treats a failure text as a server answer only when it contains both "status" and "message".
	 * For example, {"status":"403","message":"Forbidden"} passes, while null or a plain network
	 * error text fails and leads callers to report a connection error. Only substrings are
	 * checked; nothing is parsed.
	 */
	public boolean checkFailureMessage(String failureMessage) {
		if (failureMessage != null && failureMessage.contains("status") && failureMessage.contains("message"))
			return true;
		else return false;
	}
}
