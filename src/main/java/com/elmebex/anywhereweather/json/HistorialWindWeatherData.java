/*
 * Holds a parsed wind-history response: a top-level status, max, min and gust, a low-battery flag,
 * a nested live reading, and a list of time-stamped points. Each @Key field is filled from the
 * JSON key spelled like the field, so renaming a field changes the key it reads.
 */
package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

import java.util.List;

public class HistorialWindWeatherData {

	@Key
	String status;

	@Key
	Live live;

	@Key
	String max;

	@Key
	String min;

	@Key
	boolean low_battery;

	@Key
	List<WindPoints> points;

	@Key
	String gust;

	/**
	 * Latest wind reading, with all three values kept as strings that callers must parse.
	 */
	public class Live {

		@Key
		String wind_speed;

		@Key
		String wind_angle;

		@Key
		String wind_direction;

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
	}

	/**
	 * One history sample, where average_speed is the only numeric field and event_time stays an
	 * unparsed string.
	 */
	public class WindPoints {

		@Key
		double average_speed;

		@Key
		String event_time;

		public String getEventTime() {
			return event_time;
		}

		public void setEventTime(String event_time) {
			this.event_time = event_time;
		}

		public double getAverageSpeed() {
			return average_speed;
		}

		public void setAverageSpeed(double average_speed) {
			this.average_speed = average_speed;
		}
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

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	/**
	 * The getter name differs from the field, but the JSON key is low_battery, taken from the
	 * field.
	 */
	public boolean getLowBattery() {
		return low_battery;
	}

	public void setLowBattery(boolean low_battery) {
		this.low_battery = low_battery;
	}

	public List<WindPoints> getPoints() {
		return points;
	}

	public void setPoints(List<WindPoints> points) {
		this.points = points;
	}

	public String getGust() {
		return gust;
	}

	public void setGust(String gust) {
		this.gust = gust;
	}
}
