/*
 * Fills a plain text list with the section titles from SECTIONS and handles its own taps. The home
 * entry brings HomeActivity forward through showOnTop; every other entry opens ListCardsActivity.
 */
package uk.co.beldanor.lib.view.drawer;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.HomeActivity;
import uk.co.beldanor.lib.activities.ListCardsActivity;

/**
 * The navigation drawer's list: the app's sections; a tap opens one.
 */
public class DrawerList extends ListView implements AdapterView.OnItemClickListener {

	private static final int[] SECTIONS = { R.string.home, R.string.payment };

	public DrawerList(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] titles = new String[SECTIONS.length];
		for (int i = 0; i < SECTIONS.length; i++) {
			titles[i] = context.getString(SECTIONS[i]);
		}
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
		setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes SECTIONS directly because the adapter holds the titles in the same
		// order. Any entry other than home, currently only payment, opens the card list.
		if (SECTIONS[position] == R.string.home) {
			HomeActivity.showOnTop(getContext());
		} else {
			getContext().startActivity(new Intent(getContext(), ListCardsActivity.class));
		}
	}
}
