// Stand-in for Projection of Google Maps Android API v2 (Play services), which no registry here
// serves. The map's view is taken to be one 256 x 256 pixel tile: at zoom z it spans 360 / 2^z
// degrees of longitude and as much Web-Mercator height, centred on the camera's target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final CameraPosition mCamera;

	Projection(CameraPosition camera) {
		mCamera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		double halfSpan = 180 / Math.pow(2, mCamera.zoom);
		double longitude = mCamera.target.longitude;
		// Mercator y of the target, in radians like the longitude
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(mCamera.target.latitude) / 2));
		double dy = Math.toRadians(halfSpan);
		return new VisibleRegion(new LatLngBounds(new LatLng(latitudeOf(y - dy), longitude - halfSpan),
				new LatLng(latitudeOf(y + dy), longitude + halfSpan)));
	}

	private static double latitudeOf(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(y)));
	}
}
