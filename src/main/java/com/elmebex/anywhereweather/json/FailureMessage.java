package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

/**
 * The body of a failed request, e.g. {"status":"401","message":"INVALID_SESSION_ID"}.
 */
public class FailureMessage {

	@Key
	String status;

	@Key
	String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
