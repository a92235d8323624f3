/*
 * Shows a saved card's last four digits, expiry month and year, and name, all read from the
 * required "card" extra. Both buttons open ListCardsActivity and then finish this screen. One
 * passes "payment" and the other passes "displayPopup" together with the card.
 */
package uk.co.beldanor.lib.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.ListCardsActivity;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.db.entities.Card;

public class CardSavedActivity extends AmberActivity {

    private TextView lastFour,monthCard,yearCard,nameCard;
    private Card card;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.actv_card_saved);
        lastFour = (TextView) findViewById(R.id.lastFourCard);
        monthCard= (TextView) findViewById(R.id.monthCard);
        yearCard= (TextView) findViewById(R.id.yearCard);
        nameCard= (TextView) findViewById(R.id.nameCard);
 
        // There is no null check: a missing "card" extra makes the first setText call throw while
        // the screen is being created.
        card = getIntent().getParcelableExtra("card");
        lastFour.setText(card.cardLastfour);
        monthCard.setText(card.getMonth());
        yearCard.setText(card.getYear());
        nameCard.setText(card.cardName);
    }
    
    public void onClickAnother(View view) {
    	Intent intent = new Intent(CardSavedActivity.this, ListCardsActivity.class);
    	intent.putExtra("payment",true);
        startActivity(intent);
        finish();
    }
    
    public void onClickDone(View view) {
    	Intent intent = new Intent(CardSavedActivity.this, ListCardsActivity.class);
    	intent.putExtra("displayPopup",true);
    	intent.putExtra("card",card);
        startActivity(intent);
        finish();
    }
}
