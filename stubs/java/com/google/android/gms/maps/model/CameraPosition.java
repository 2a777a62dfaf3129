// Stand-in for CameraPosition of Google Maps Android API v2 (Play services), which no registry
// here serves. Only target and zoom are kept.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
