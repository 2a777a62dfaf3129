package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

import java.util.List;

public class ChannelList {

	@Key
	String status;

	@Key
	Channels channels;

	/**
	 * The channel numbers each sensor type has on the station; callers take the size of every
	 * list, so the server sends all six.
	 */
	public class Channels {

		@Key
		List<String> temperature;

		@Key
		List<String> humidity;

		@Key
		List<String> pressure;

		@Key
		List<String> rain;

		@Key
		List<String> wind;

		@Key
		List<String> uv;

		public List<String> getTemperature() {
			return temperature;
		}

		public List<String> getHumidity() {
			return humidity;
		}

		public List<String> getPressure() {
			return pressure;
		}

		public List<String> getRain() {
			return rain;
		}

		public List<String> getWind() {
			return wind;
		}

		public List<String> getUv() {
			return uv;
		}
	}

	public String getStatus() {
		return status;
	}

	public Channels getChannels() {
		return channels;
	}
}
