/*
 * Holds a parsed station list: a status string and the stations, each with name, MAC address,
 * owner, position, time zone, avatar path, visibility and altitude as sent, plus a local show
 * flag.
 */
package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

import java.util.List;

public class StationList {

	@Key
	String status;

	@Key
	List<Stations> stations;

	public class Stations {

		@Key
		String name;

		@Key
		String mac_address;

		@Key
		String owner_id;

		@Key
		String owner_name;

		/**
		 * A primitive, so a missing coordinate reads as 0.0 rather than null.
		 */
		@Key
		double latitude;

		@Key
		double longitude;

		@Key
		String timezone;

		@Key
		String avatar_path;

		/**
		 * StationSettingsActivity reads "FRI" and "PUB"; any other value falls to its third
		 * choice.
		 */
		@Key
		String visibility;

		/**
		 * A string, which StationSettingsActivity parses as a number only when it is not null.
		 */
		@Key
		String altitude;

		/**
		 * Not sent by the server: MyWeatherService marks the stations it has already passed to the
		 * map.
		 */
		boolean show;

		public String getName() {
			return name;
		}

		public String getMacAddress() {
			return mac_address;
		}

		public String getOwnerId() {
			return owner_id;
		}

		public String getOwnerName() {
			return owner_name;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public String getTimezone() {
			return timezone;
		}

		public String getAvatarPath() {
			return avatar_path;
		}

		public String getVisibility() {
			return visibility;
		}

		public String getAltitude() {
			return altitude;
		}

		public boolean isShow() {
			return show;
		}

		public void setShow(boolean show) {
			this.show = show;
		}
	}

	public String getStatus() {
		return status;
	}

	public List<Stations> getStations() {
		return stations;
	}

	public void setStations(List<Stations> stations) {
		this.stations = stations;
	}
}
