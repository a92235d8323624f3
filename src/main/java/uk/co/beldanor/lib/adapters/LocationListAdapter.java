/*
 * BaseAdapter over an in-memory list of search results that shows each place's title and subtitle
 * in an item_location row.
 */
package uk.co.beldanor.lib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.db.LocationDetails;

/**
 * Rows of places found by a search: the title of each and the rest of its address below.
 */
public class LocationListAdapter extends BaseAdapter {

	/**
	 * The caller's list itself; changes to it need notifyDataSetChanged before they show.
	 */
	private final ArrayList<LocationDetails> mLocations;

	public LocationListAdapter(ArrayList<LocationDetails> locations) {
		mLocations = locations;
	}

	@Override
	public int getCount() {
		return mLocations.size();
	}

	@Override
	public LocationDetails getItem(int position) {
		return mLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay the same when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and inflates only for new rows.
		View row = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
		LocationDetails place = getItem(position);
		((TextView) row.findViewById(R.id.text1)).setText(place.getTitle());
		((TextView) row.findViewById(R.id.text2)).setText(place.getSubTitle());
		return row;
	}
}
