// Stand-in for MapView of the Google Maps API v1 add-on (com.google.android.maps), which no
// registry serves: a blank view.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
