package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

public class GetAlert {

	@Key
	Alerts alerts;

	/**
	 * Limits in server units as strings; "100000.0" and "-100000.0" mean no limit.
	 */
	public class Alerts {

		@Key
		String hi;

		@Key
		String lo;

		public String getHi() {
			return hi;
		}

		public String getLo() {
			return lo;
		}
	}

	public Alerts getAlerts() {
		return alerts;
	}
}
