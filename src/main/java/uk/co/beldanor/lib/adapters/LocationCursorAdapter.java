/*
 * CursorAdapter for saved places. Each row gets its title and subtitle by loading the description
 * column into a LocationDetails and reading them back from it. The row's background shows whether
 * its _id is in a set owned by the caller.
 */
package uk.co.beldanor.lib.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Set;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.db.LocationDetails;

/**
 * Rows of the location table: the title of each place and the rest of its address below; rows
 * whose _id is in the selected set show as selected.
 */
public class LocationCursorAdapter extends CursorAdapter {

	/**
	 * The caller's own set, not a copy, so changes to it show at the next bind, for example after
	 * notifyDataSetChanged.
	 */
	private final Set<Long> mSelected;

	public LocationCursorAdapter(Context context, Cursor cursor, boolean autoRequery, Set<Long> selected) {
		super(context, cursor, autoRequery);
		mSelected = selected;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LocationDetails place = new LocationDetails();
		place.description = cursor.getString(cursor.getColumnIndex("description"));
		((TextView) view.findViewById(R.id.text1)).setText(place.getTitle());
		((TextView) view.findViewById(R.id.text2)).setText(place.getSubTitle());
		// contains boxes this long to a Long to match the set's elements.
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		view.setBackgroundResource(mSelected.contains(id) ? R.drawable.lv_item_selected : R.drawable.bg_list_item);
	}
}
