/*
 * Holds a parsed registration answer; only the status string is kept.
 */
package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

public class RegisterResponse {

	@Key
	String status;

	public String getStatus() {
		return status;
	}
}
