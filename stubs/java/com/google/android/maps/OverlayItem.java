// Stand-in for OverlayItem of the Google Maps API v1 add-on (com.google.android.maps), which no
// registry serves. Only the snippet is read back; nothing draws the point or title.
package com.google.android.maps;

public class OverlayItem {

	private final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mSnippet = snippet;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
