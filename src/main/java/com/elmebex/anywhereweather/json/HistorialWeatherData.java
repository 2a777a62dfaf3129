package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * History of one sensor other than wind (HistorialWindWeatherData holds wind). live, max, min and
 * sealevel_pressure are strings, "--" when there is no reading.
 */
public class HistorialWeatherData {

	@Key
	String live;

	@Key
	String max;

	@Key
	String min;

	@Key
	String sealevel_pressure;

	@Key
	boolean low_battery;

	@Key
	List<Points> points;

	/**
	 * One hourly point; only the member of the requested sensor is sent. The numbers are boxed,
	 * so a missing one is null and the graph shows no data there.
	 */
	public class Points {

		@Key
		String event_time;

		@Key
		Double temperature;

		@Key
		String humidity;

		@Key
		Double pressure;

		@Key
		Double rainfall;

		@Key
		String uv_index;

		public String getEventTime() {
			return event_time;
		}

		public Double getTemperature() {
			return temperature;
		}

		public String getHumidity() {
			return humidity;
		}

		public Double getPressure() {
			return pressure;
		}

		public Double getRainfall() {
			return rainfall;
		}

		public String getUvIndex() {
			return uv_index;
		}
	}

	public String getLive() {
		return live;
	}

	public String getMax() {
		return max;
	}

	public String getMin() {
		return min;
	}

	public String getSeaLevelPressure() {
		return sealevel_pressure;
	}

	public boolean getLowBattery() {
		return low_battery;
	}

	public List<Points> getPoints() {
		return points;
	}
}
