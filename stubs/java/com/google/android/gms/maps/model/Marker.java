// Stand-in for Marker of Google Maps Android API v2 (Play services), which no registry here serves.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap mMap;
	private LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final boolean mDraggable;

	/**
	 * Made by GoogleMap.addMarker.
	 */
	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mDraggable = options.mDraggable;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	/**
	 * What a tap on the marker does: its info window shows in the map's view (see
	 * GoogleMap.showInfoWindow).
	 */
	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}
}
