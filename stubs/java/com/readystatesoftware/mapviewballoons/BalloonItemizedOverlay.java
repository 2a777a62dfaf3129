// Stand-in for BalloonItemizedOverlay of android-mapviewballoons (readystatesoftware), which no
// registry serves. It draws nothing; onTap lets a test tap an item's balloon.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> {

	private final MapView mMapView;
	private final List<Item> mItems = new ArrayList<Item>();

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Sets the marker's bounds so that its bottom centre lies on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	/**
	 * Takes the items anew from size() and createItem(i).
	 */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}

	public MapView getMapView() {
		return mMapView;
	}

	public int getBalloonBottomOffset() {
		return 0;
	}

	/**
	 * Not the library's: stands for a tap on item index (its balloon is made) and then on that
	 * balloon, which goes to onBalloonTap with the item populate() took.
	 */
	public boolean onTap(int index) {
		createBalloonOverlayView();
		return onBalloonTap(index, mItems.get(index));
	}
}
