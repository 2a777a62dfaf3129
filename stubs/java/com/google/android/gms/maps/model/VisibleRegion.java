// Stand-in for VisibleRegion of Google Maps Android API v2 (Play services), which no registry here
// serves. Only the bounds are kept.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
