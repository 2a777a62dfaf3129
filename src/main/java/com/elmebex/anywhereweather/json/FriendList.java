/*
 * Holds a parsed friend list: the accepted friends and the pending friend requests, each a user
 * with id, e-mail, names and avatar path.
 */
package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

import java.util.List;

public class FriendList {

	@Key
	List<Friends> friends;

	@Key
	List<Requests> requests;

	/**
	 * Field names are the JSON member names, so renaming one stops it from being filled; the
	 * getters give camel-case names.
	 */
	public class Friends {

		@Key
		String user_id;

		@Key
		String email;

		@Key
		String first_name;

		@Key
		String last_name;

		@Key
		String avatar_path;

		public String getUserId() {
			return user_id;
		}

		public String getEmail() {
			return email;
		}

		public String getFirstName() {
			return first_name;
		}

		public String getLastName() {
			return last_name;
		}

		public String getAvatarPath() {
			return avatar_path;
		}
	}

	/**
	 * Someone asking to become a friend; sent with the same members as a friend.
	 */
	public class Requests extends Friends {
	}

	public List<Friends> getFriends() {
		return friends;
	}

	public List<Requests> getRequests() {
		return requests;
	}
}
