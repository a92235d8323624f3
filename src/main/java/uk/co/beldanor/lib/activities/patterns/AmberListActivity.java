/*
 * Gives the app's list screens ListActivity-like behaviour on the Sherlock base. getListView looks
 * the list up on every call, and onContentChanged wires the list's item clicks to onListItemClick,
 * which subclasses override.
 */
package uk.co.beldanor.lib.activities.patterns;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A screen built around a list with the id android.R.id.list: like ListActivity, a tap on a row
 * calls onListItemClick.
 */
public class AmberListActivity extends AmberActivity {

	public ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		ListView list = getListView();
		// A layout without android.R.id.list gets no click wiring.
		if (list != null) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onListItemClick((ListView) parent, view, position, id);
				}
			});
		}
	}

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
}
