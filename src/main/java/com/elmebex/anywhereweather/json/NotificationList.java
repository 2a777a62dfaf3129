/*
 * Holds a parsed notification list; each notification carries an id, a message, an unread flag, an
 * event time, a loc_key with its loc_args, and a userinfo naming what it is about.
 */
package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

import java.util.List;

public class NotificationList {

	@Key
	List<Notifications> notifications;

	/**
	 * Static, like Userinfo, because GCMIntentService parses a Userinfo on its own.
	 */
	public static class Notifications {

		@Key
		String id;

		@Key
		String message;

		/**
		 * Sent as a string such as "1", not as a boolean.
		 */
		@Key
		String unread;

		@Key
		String event_time;

		@Key
		String loc_key;

		/**
		 * Arguments for the loc_key message, read back through getLogArgs.
		 */
		@Key
		List<String> loc_args;

		/**
		 * For a weather alert, userinfo carries the station's MAC address, the channel and the
		 * sensor.
		 */
		@Key
		Userinfo userinfo;

		public static class Userinfo {

			@Key
			String type;

			@Key
			String station;

			@Key
			String channel;

			@Key
			String sensor;

			public String getType() {
				return type;
			}

			public String getStation() {
				return station;
			}

			public String getChannel() {
				return channel;
			}

			public String getSensor() {
				return sensor;
			}
		}

		public String getId() {
			return id;
		}

		public String getMessage() {
			return message;
		}

		public String getUnread() {
			return unread;
		}

		public String getEventTime() {
			return event_time;
		}

		public String getLocKey() {
			return loc_key;
		}

		public List<String> getLogArgs() {
			return loc_args;
		}

		public Userinfo getUserinfo() {
			return userinfo;
		}
	}

	public List<Notifications> getNotifications() {
		return notifications;
	}
}
