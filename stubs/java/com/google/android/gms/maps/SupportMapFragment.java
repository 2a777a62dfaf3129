// Stand-in for SupportMapFragment of Google Maps Android API v2 (Play services), which no registry
// here serves: an empty view with a GoogleMap that draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		mMap = new GoogleMap(view);
		return view;
	}

	/**
	 * null until the view is made.
	 */
	public final GoogleMap getMap() {
		return mMap;
	}
}
