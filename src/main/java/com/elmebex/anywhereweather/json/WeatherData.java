/*
 * Holds a parsed live-weather response: a status string and a nested Live object with the current
 * readings. Live carries every measured value as a string, plus a LowBattery object whose six
 * lists group entries by measure. Each @Key field reads the JSON key spelled like its field, so
 * the snake_case and capitalised field names must stay as they are, even where the accessors use
 * other names.
 */
package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

import java.util.List;

public class WeatherData {
	
	@Key
	String status;
	
	@Key
	Live live;

	/**
	 * These are current readings. Numbers arrive as strings and are left unparsed, and a missing
	 * key leaves its field null rather than zero.
	 */
	public class Live {

		@Key
		String temperature;

		@Key
		String wind_speed;

		@Key
		String wind_angle;

		@Key
		String wind_direction;

		@Key
		String wind_gust;

		@Key
		String humidity;

		@Key
		String uv;

		@Key
		String rainfall;

		@Key
		String forecast;
		
		/**
		 * In the wind-history class low_battery is a boolean, but here the same key is an object
		 * of lists.
		 */
		@Key
		LowBattery low_battery;
		
		@Key
		String local_time;
		
		@Key
		String pressure;
		
		/**
		 * The accessor is getSeaLevelPressure, but the JSON key stays sealevel_pressure because it
		 * comes from the field.
		 */
		@Key
		String sealevel_pressure;
		public String getPressure() {
			return pressure;
		}
		public void setPressure(String pressure) {
			this.pressure = pressure;
		}
		public String getSeaLevelPressure() {
			return sealevel_pressure;
		}
		public void setSeaLevelPressure(String sealevel_pressure) {
			this.sealevel_pressure = sealevel_pressure;
		}

		public String getForecast() {
			return forecast;
		}

		public void setForecast(String forecast) {
			this.forecast = forecast;
		}

		public String getTemperature() {
			return temperature;
		}

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}

		public String getWindSpeed() {
			return wind_speed;
		}

		public void setWindSpeed(String wind_speed) {
			this.wind_speed = wind_speed;
		}

		public String getWindAngle() {
			return wind_angle;
		}

		public void setWindAngle(String wind_angle) {
			this.wind_angle = wind_angle;
		}

		public String getWindDirection() {
			return wind_direction;
		}

		public void setWindDirection(String wind_direction) {
			this.wind_direction = wind_direction;
		}

		public String getHumidity() {
			return humidity;
		}

		public void setHumidity(String humidity) {
			this.humidity = humidity;
		}

		public String getWindGust() {
			return wind_gust;
		}

		public void setWindGust(String wind_gust) {
			this.wind_gust = wind_gust;
		}

		public String getUv() {
			return uv;
		}

		public void setUv(String uv) {
			this.uv = uv;
		}

		public String getRainfall() {
			return rainfall;
		}

		public void setRainfall(String rainfall) {
			this.rainfall = rainfall;
		}
		public String getLocalTime() {
			return local_time;
		}
		public void setLocalTime(String local_time) {
			this.local_time = local_time;
		}
		
		public LowBattery getLowBattery() {
			return low_battery;
		}
		public void setLowBattery(LowBattery low_battery) {
			this.low_battery = low_battery;
		}
		
	}
	
	public class LowBattery {

		public List<String> getLowBatteryTemperature() {
			return TemperatureData;
		}
		public void setLowBatteryTemperature(List<String> TemperatureData) {
			this.TemperatureData = TemperatureData;
		}
		public List<String> getLowBatteryHumidity() {
			return HumidityData;
		}
		public void setLowBatteryHumidity(List<String> HumidityData) {
			this.HumidityData = HumidityData;
		}
		public List<String> getLowBatteryPressure() {
			return PressureData;
		}
		public void setLowBatteryPressure(List<String> PressureData) {
			this.PressureData = PressureData;
		}
		public List<String> getLowBatteryRain() {
			return RainData;
		}
		public void setLowBatteryRain(List<String> RainData) {
			this.RainData = RainData;
		}
		public List<String> getLowBatteryUV() {
			return UVData;
		}
		public void setLowBatteryUV(List<String> UVData) {
			this.UVData = UVData;
		}
		public List<String> getLowBatteryWind() {
			return WindData;
		}
		public void setLowBatteryWind(List<String> WindData) {
			this.WindData = WindData;
		}

		/**
		 * The capitalised names are the JSON keys themselves, such as TemperatureData. The getters
		 * drop the Data suffix and add a LowBattery prefix.
		 */
		@Key
		List<String> TemperatureData;
		
		@Key
		List<String> HumidityData;
		
		@Key
		List<String> PressureData;
		
		@Key
		List<String> RainData;
		
		@Key
		List<String> UVData;
		
		/**
		 * Any list whose key is absent stays null, so callers need a null check before iterating.
		 */
		@Key
		List<String> WindData;

	}
		
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	public Live getLive() {
		return live;
	}

	public void setLive(Live live) {
		this.live = live;
	}
	
}
