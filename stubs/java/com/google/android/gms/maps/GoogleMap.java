// Stand-in for GoogleMap of Google Maps Android API v2 (Play services), which no registry here
// serves. It keeps markers, camera and listeners but draws no map; camera changes are immediate.
// getMarkers, showInfoWindow and dragMarker are not in the Maps API: they let tests act as a user.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	// holds the info window shown
	private final ViewGroup mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnCameraChangeListener mOnCameraChangeListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMarkerDragListener mOnMarkerDragListener;

	GoogleMap(ViewGroup view) {
		mView = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	/**
	 * Removes the markers and the info window.
	 */
	public void clear() {
		mMarkers.clear();
		mView.removeAllViews();
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.apply(mCamera);
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera);
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	/**
	 * The markers added since the last clear, in order.
	 */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	/**
	 * Marker.showInfoWindow comes here. The adapter's window (getInfoWindow, else getInfoContents)
	 * replaces any other in the map's view; a click on it goes to the OnInfoWindowClickListener.
	 * Without an adapter view nothing shows.
	 */
	public void showInfoWindow(final Marker marker) {
		if (mInfoWindowAdapter == null) {
			return;
		}
		View window = mInfoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = mInfoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			return;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mView.removeAllViews();
		mView.addView(window);
	}

	/**
	 * A user's drag of the marker to position: drag start, drag and drag end reach the
	 * OnMarkerDragListener. A marker not draggable stays put.
	 */
	public void dragMarker(Marker marker, LatLng position) {
		if (!marker.isDraggable()) {
			return;
		}
		if (mOnMarkerDragListener != null) {
			mOnMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(position);
		if (mOnMarkerDragListener != null) {
			mOnMarkerDragListener.onMarkerDrag(marker);
			mOnMarkerDragListener.onMarkerDragEnd(marker);
		}
	}
}
