package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

/**
 * Answer to both login steps: the challenge request fills challenge, the authorization fills skey
 * and user.
 */
public class LoginResponse {

	@Key
	String status;

	@Key
	String challenge;

	@Key
	String skey;

	@Key
	User user;

	public class User {

		@Key
		String avatar_path;

		public String getAvatarPath() {
			return avatar_path;
		}
	}

	public String getStatus() {
		return status;
	}

	public String getChallenge() {
		return challenge;
	}

	public String getSkey() {
		return skey;
	}

	public User getUser() {
		return user;
	}
}
