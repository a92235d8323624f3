/*
 * Lists the saved cards from the local database and opens AddCardStep1 to add one. On creation the
 * intent extras decide what else happens: payment goes straight to adding a card, and displayPopup
 * shows a dialog that names the saved card.
 */
package uk.co.beldanor.lib.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberListActivity;
import uk.co.beldanor.lib.activities.payments.AddCardStep1;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.entities.Card;

/**
 * The saved cards, with a button to add one. Opened with "payment" it goes straight on to adding
 * another card; with "displayPopup" it tells that the "card" extra was saved.
 */
public class ListCardsActivity extends AmberListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_list_card);
		getSupportActionBar().setTitle(R.string.payment);
		// A managed cursor is queried again when the screen comes back, e.g. after adding a card.
		Cursor cards = AmberDataHelper.getCards();
		startManagingCursor(cards);
		// Column names and view ids pair by position: cardName goes to txt_nameCard and
		// cardLastfour to lastFourCard.
		getListView().setAdapter(new SimpleCursorAdapter(this, R.layout.item_card, cards,
				new String[] { "cardName", "cardLastfour" }, new int[] { R.id.txt_nameCard, R.id.lastFourCard }, 0));
		if (getIntent().getBooleanExtra("payment", false)) {
			// Passes null because onAddCard does not use its view.
			onAddCard(null);
		} else if (getIntent().getBooleanExtra("displayPopup", false)) {
			// Needed whenever displayPopup is set, since its name and last four digits are read
			// next.
			Card card = getIntent().getParcelableExtra("card");
			new AlertDialog.Builder(this).setMessage(getString(R.string.brand_new_card, card.cardName, card.cardLastfour))
					.setPositiveButton(R.string.ok, null).show();
		}
	}

	public void onAddCard(View view) {
		startActivity(new Intent(this, AddCardStep1.class));
	}
}
