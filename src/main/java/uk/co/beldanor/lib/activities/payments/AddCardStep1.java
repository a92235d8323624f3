/*
 * onNext copies the four fields into AddCardStep2's Intent, together with a Consumer made from the
 * device's stored UUID, and waits for the result. In onActivityResult an OK receipt becomes a
 * Card, which is stored with the returned name. The returned e-mail is recorded in settings,
 * CardSavedActivity opens and this screen closes. Result code 2 shows the error message instead.
 */
package uk.co.beldanor.lib.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrono.android.api.data.Consumer;
import com.talrono.android.api.data.Receipt;
import com.talrono.android.library.JudoSDKManager;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.ErrorActivity;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.entities.Card;

/**
 * First step of adding a card: the card number, expiry (MM/YY), CV2 and postcode. AddCardStep2
 * takes the name and e-mail and registers the card; a registered card is saved here and shown.
 */
public class AddCardStep1 extends AmberActivity {

	/**
	 * Request code checked in onActivityResult so that results from other launches are ignored.
	 */
	private static final int REGISTER_CARD = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.token_payment);
		getSupportActionBar().setTitle(R.string.add_card);
	}

	private String text(int id) {
		// Returns the raw text; nothing is trimmed or checked here.
		return ((EditText) findViewById(id)).getText().toString();
	}

	public void onNext(View view) {
		Intent intent = new Intent(this, AddCardStep2.class);
		// obtainUuid creates and stores the id on first use, so one device always gives the same
		// consumer reference.
		intent.putExtra("TalroNo-consumer", new Consumer(AmberApp.getSettings().obtainUuid()));
		intent.putExtra("cardNo", text(R.id.etxt1));
		intent.putExtra("expiryDate", text(R.id.etxt2));
		intent.putExtra("cv2", text(R.id.etxt3));
		intent.putExtra("postcode", text(R.id.etxt4));
		startActivityForResult(intent, REGISTER_CARD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REGISTER_CARD) {
			return;
		}
		if (resultCode == RESULT_OK) {
			Receipt receipt = data.getParcelableExtra("TalroNo-receipt");
			Card card = new Card();
			card.token = receipt.getCardToken();
			card.cardLastfour = receipt.getCardLastFour();
			card.expiryDate = receipt.getExpiryDate();
			card.cardType = receipt.getCardType();
			card.cardName = data.getStringExtra("cardName");
			AmberDataHelper.saveCard(card);
			AmberApp.getSettings().setEmail(data.getStringExtra("email"));
			startActivity(new Intent(this, CardSavedActivity.class).putExtra("card", card));
			// Finishing means that going back from the saved screen does not return to this form.
			finish();
		} else if (resultCode == 2) {
			ErrorActivity.show(this, data.getStringExtra(JudoSDKManager.ERROR_MESSAGE), true, true);
		}
	}
}
