/*
 * Carries a station's identity, owner, friend link, coordinates and time zone alongside the base
 * point, title and snippet. The constructor derives float latitude and longitude from the
 * GeoPoint's micro-degree integers.
 */
package com.elmebex.custom.google.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class CustomOverlayItem extends OverlayItem {
	protected String mStationMacAddress;
	protected String mStationName;
	protected String mOwnerId;
	protected String mSnippet;
	protected String mFriendId;
	protected float mLatitude;
	protected float mLongitude;
	protected String mTimeZone;

	public CustomOverlayItem(GeoPoint point, String title, String snippet,
			String StationMacAddress, String stationName, String ownerId,
			String friendId, String timeZone) {
		super(point, title, snippet);
		mStationMacAddress = StationMacAddress;
		mStationName = stationName;
		mOwnerId = ownerId;
		// The snippet is kept again here so the getSnippet override returns whatever setSnippet
		// stored.
		mSnippet = snippet;
		mFriendId = friendId;
		// For example, a latitudeE6 of 47600000 divided by 1e6 gives 47.6 as a double, which is
		// then narrowed to float.
		mLatitude = (float) (point.getLatitudeE6() / 1e6);
		mLongitude = (float) (point.getLongitudeE6() / 1e6);
		mTimeZone = timeZone;
	}

	public String getOwnerId() {
		return mOwnerId;
	}

	public void setOwnerId(String mOwnerId) {
		this.mOwnerId = mOwnerId;
	}
	
	@Override
	public String getSnippet() {
		return mSnippet;
	}

	public void setSnippet(String mSnippet) {
		this.mSnippet = mSnippet;
	}	
	
	/**
	 * The overlay opens a station directly when this is non-null; otherwise it may show the
	 * add-friend dialog.
	 */
	public String getFriendId() {
		return mFriendId;
	}

	public void setFriendId(String mFriendId) {
		this.mFriendId = mFriendId;
	}	

	public String getStationMacAddress() {
		return mStationMacAddress;
	}

	public void setStationMacAddress(String mStationMacAddress) {
		this.mStationMacAddress = mStationMacAddress;
	}

	public String getStationName() {
		return mStationName;
	}

	public void setStationName(String mStationName) {
		this.mStationName = mStationName;
	}

	public float getLatitude() {
		return mLatitude;
	}

	/**
	 * This changes only the value getLatitude returns, and the GeoPoint given to the base class
	 * stays as it was built.
	 */
	public void setLatitude(float mLatitude) {
		this.mLatitude = mLatitude;
	}

	public float getLongitude() {
		return mLongitude;
	}

	public void setLongitude(float mLongitude) {
		this.mLongitude = mLongitude;
	}	
	
	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(String mTimeZone) {
		this.mTimeZone = mTimeZone;
	}	
}
