/*
 * Shared vocabulary for the app's internal broadcasts. Every message uses the action ACTION_FILTER
 * and carries an integer code under the ACTION_ID extra, which receivers switch on. Any payload
 * travels under one of the VALUE_ keys. Senders and receivers must use the same constants, since
 * the codes and keys are matched by value.
 */
package com.elmebex.anywhereweather;

public class IntentMessager {
	
	// intent action
	public static final String ACTION_FILTER = "com.elmebex.anywhereweather";
	/**
	 * Name of the int extra holding one of the ACTION_ codes below.
	 */
	public static final String ACTION_ID = "ACTION_ID";
	/**
	 * Codes 1 to 23 are distinct and receivers tell messages apart by them alone, so a new code
	 * must not reuse any of these or 997, 998 or 999.
	 */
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
	 * Mirrors GCMIntentService's 997 so push broadcasts can be handled in the same switch as the
	 * other codes.
	 */
	public static final int ACTION_GET_PUSH_MESSAGE = GCMIntentService.ACTION_GET_PUSH_MESSAGE;

	// intent value
	public static final String VALUE_SUCCESS = "VALUE_SUCCESS";
	/**
	 * Each VALUE_ key is simply its own name as a string, so a key reads the same in senders and
	 * receivers.
	 */
	public static final String VALUE_FAILURE_MESSAGE = "VALUE_FAILURE_MESSAGE";
	public static final String VALUE_CONNECTION_ERROR = "VALUE_CONNECTION_ERROR";
	public static final String VALUE_MESSAGE = "VALUE_MESSAGE";
	public static final String VALUE_STATION_LIST = "VALUE_STATION_LIST";
	public static final String VALUE_CHANNEL_LIST = "VALUE_CHANNEL_LIST";
	public static final String VALUE_WEATHER_DATA = "VALUE_WEATHER_DATA";
	public static final String VALUE_MAC_ADDRESS = "VALUE_MAC_ADDRESS";
	public static final String VALUE_HUMIDITY_CHANNEL = "VALUE_HUMIDITY_CHANNEL";
	public static final String VALUE_TEMPERATURE_CHANNEL = "VALUE_TEMPERATURE_CHANNEL";
	public static final String VALUE_UV_CHANNEL = "VALUE_UV_CHANNEL";
	public static final String VALUE_HISTORIAL_WEATHER_DATA = "VALUE_HISTORIAL_WEATHER_DATA";
	public static final String VALUE_REG_STATION = "VALUE_REG_STATION";
	public static final String VALUE_EDIT_STATION = "VALUE_EDIT_STATION";
	public static final String VALUE_DELETE_STATION = "VALUE_DELETE_STATION";
	public static final String VALUE_SET_ALERT = "VALUE_SET_ALERT";
	public static final String VALUE_ALERT_MESSAGE = "VALUE_ALERT_MESSAGE";
	public static final String VALUE_ALERT_SETTINGS_HIGH = "VALUE_ALERT_SETTINGS_HIGH";
	public static final String VALUE_ALERT_SETTINGS_LOW = "VALUE_ALERT_SETTINGS_LOW";
	public static final String VALUE_NOTIFICATION_LIST = "VALUE_NOTIFICATION_LIST";
	public static final String VALUE_FRIEND_LIST = "VALUE_FRIEND_LIST";
	public static final String VALUE_ADD_FRIEND = "VALUE_ADD_FRIEND";
	public static final String VALUE_ACCEPT_FRIEND = "VALUE_ACCEPT_FRIEND";
	public static final String VALUE_DELETE_FRIEND = "VALUE_DELETE_FRIEND";
	public static final String VALUE_MAP_STATION_LIST = "VALUE_MAP_STATION_LIST";
	public static final String VALUE_LATITUDE = "VALUE_LATITUDE";
	public static final String VALUE_LONGITUDE = "VALUE_LONGITUDE";
	public static final String VALUE_GET_STATION_SCOPE = "VALUE_GET_STATION_SCOPE";
	public static final String VALUE_TIME_ZONE_LIST = "VALUE_TIME_ZONE_LIST";
	public static final String VALUE_UPLOAD_AVATARS = "VALUE_UPLOAD_AVATARS";
	public static final String VALUE_GET_PROFILE = "VALUE_GET_PROFILE";
	
	/**
	 * These four keys are filled by GCMIntentService.onMessage with the notification text and the
	 * pushed station, channel and sensor.
	 */
	public static final String VALUE_PUSH_MESSAGE_MESSAGE = "VALUE_PUSH_MESSAGE_MESSAGE";
	public static final String VALUE_PUSH_MESSAGE_STATION = "VALUE_PUSH_MESSAGE_STATION";
	public static final String VALUE_PUSH_MESSAGE_CHANNEL = "VALUE_PUSH_MESSAGE_CHANNEL";
	public static final String VALUE_PUSH_MESSAGE_SENSOR = "VALUE_PUSH_MESSAGE_SENSOR";

	// close the app
	public static final int ACTION_CLOSE_APP = 999;
	/**
	 * On this code, LoadingActivity finishes itself.
	 */
	public static final int ACTION_FINISH_LOADING = 998;
	
}
