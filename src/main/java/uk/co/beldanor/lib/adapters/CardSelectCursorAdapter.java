/*
 * CursorAdapter over card rows: newView inflates item_card_select, and bindView fills it with a
 * card_no_obscured string built from the cardName and cardLastfour columns.
 */
package uk.co.beldanor.lib.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import uk.co.beldanor.lib.R;

/**
 * Rows of the card table, each a checkable row with the card's name and last four digits. The
 * list's single choice marks the selected row, so selected is not kept here.
 */
public class CardSelectCursorAdapter extends CursorAdapter {

	public CardSelectCursorAdapter(Context context, Cursor c, boolean autoRequery, long selected) {
		super(context, c, autoRequery);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list adds the row itself.
		return LayoutInflater.from(context).inflate(R.layout.item_card_select, parent, false);
	}

	/**
	 * The root view of item_card_select must be a TextView, because it is cast directly.
	 */
	@Override
	public void bindView(View view, Context context, Cursor c) {
		((TextView) view).setText(context.getString(R.string.card_no_obscured,
				c.getString(c.getColumnIndex("cardName")), c.getString(c.getColumnIndex("cardLastfour"))));
	}
}
