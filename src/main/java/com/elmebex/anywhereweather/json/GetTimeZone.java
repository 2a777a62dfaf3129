/*
 * Holds a parsed time-zone response, and each @Key field reads the JSON key spelled like its field
 * name.
 */
package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

import java.util.List;

public class GetTimeZone {

	@Key
	String status;

	@Key
	List<String> timezone;
	
	public String getStatus() {
		return status;
	}
	public void setTimezone(List<String> timezone) {
		this.timezone = timezone;
	}
	public List<String> getTimeZone() {
		return timezone;
	}
}
