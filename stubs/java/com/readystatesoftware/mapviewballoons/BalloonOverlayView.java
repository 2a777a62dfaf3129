// Stand-in for BalloonOverlayView of android-mapviewballoons (readystatesoftware), which no
// registry serves: an empty balloon.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
	}
}
