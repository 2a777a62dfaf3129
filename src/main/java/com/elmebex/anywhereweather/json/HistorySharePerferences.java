/*
 * Holds a station MAC address together with one channel string per measure: temperature, humidity,
 * UV, barometric, rainfall and wind speed. The @Key fields use their camelCase field names as JSON
 * keys, unlike the snake_case keys in the sibling response classes.
 */
package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

public class HistorySharePerferences {

	/**
	 * This is a plain string with no format check, so whatever the source holds is kept as is.
	 */
	@Key
	String macAddress;
	@Key
	String temperatureChannel;
	@Key
	String humidityChannel;
	@Key
	String uvChannel;
	@Key
	String barometricChannel;
	@Key
	String rainfallChannel;
	/**
	 * The key is windspeedChannel, all lowercase after wind, matching the field name exactly.
	 */
	@Key
	String windspeedChannel;
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getTemperatureChannel() {
		return temperatureChannel;
	}
	public void setTemperatureChannel(String temperatureChannel) {
		this.temperatureChannel = temperatureChannel;
	}
	public String getHumidityChannel() {
		return humidityChannel;
	}
	public void setHumidityChannel(String humidityChannel) {
		this.humidityChannel = humidityChannel;
	}
	public String getUvChannel() {
		return uvChannel;
	}
	public void setUvChannel(String uvChannel) {
		this.uvChannel = uvChannel;
	}
	public String getBarometricChannel() {
		return barometricChannel;
	}
	public void setBarometricChannel(String barometricChannel) {
		this.barometricChannel = barometricChannel;
	}
	public String getRainfallChannel() {
		return rainfallChannel;
	}
	public void setRainfallChannel(String rainfallChannel) {
		this.rainfallChannel = rainfallChannel;
	}
	public String getWindspeedChannel() {
		return windspeedChannel;
	}
	public void setWindspeedChannel(String windspeedChannel) {
		this.windspeedChannel = windspeedChannel;
	}
}
