/*
 * Holds a parsed profile answer: a status and the user's avatar location.
 */
package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

public class Profile {

	@Key
	String status;

	@Key
	User user;

	/**
	 * The avatar picture is at avatar_prefix + avatar_path.
	 */
	public class User {

		@Key
		String avatar_path;

		/**
		 * Kept apart from the path, unlike LoginResponse.User, which has only the path.
		 */
		@Key
		String avatar_prefix;

		public String getAvatarPath() {
			return avatar_path;
		}

		public String getAvatarPrefix() {
			return avatar_prefix;
		}
	}

	public String getStatus() {
		return status;
	}

	public User getUser() {
		return user;
	}
}
