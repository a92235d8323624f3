// Stand-in for Google Maps' SupportMapFragment: a plain FrameLayout view holding one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new FrameLayout(inflater.getContext());
		return map.view;
	}

	/**
	 * Never null here, unlike Google Maps, whose getMap gives null until the fragment's view
	 * exists.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
