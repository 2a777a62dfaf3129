package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The user's own stations, kept as JSON in the preference "StationList".
 */
public class StationListSharePerferences {

	@Key
	List<String> macAddress;

	public List<String> getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(List<String> macAddress) {
		this.macAddress = macAddress;
	}
}
