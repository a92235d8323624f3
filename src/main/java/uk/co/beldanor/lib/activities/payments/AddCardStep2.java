/*
 * Registers a payment card from card number, expiry, CV2 and postcode passed in the intent, after
 * the user picks or types a card label and gives an e-mail address. onCreate reads the intent
 * extras into fields and wires the widgets, and makeCardPayment later reads those same fields. The
 * card label comes from the radio group or from the free-text field, depending on which is
 * visible. The label swaps between them with slide animations. Payment can start from the pay
 * button or from the keyboard's Done action on either text field, and each path goes through
 * performPayment. The outcome goes back to the caller with setResult: RESULT_OK with the receipt,
 * label and e-mail; result code 2 with an error intent; or RESULT_CANCELED when the user leaves
 * through Up.
 */
package uk.co.beldanor.lib.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.talrono.android.api.JudoPaymentCallback;
import com.talrono.android.api.TransactionProcessingApiService;
import com.talrono.android.api.data.Card;
import com.talrono.android.api.data.CardAddress;
import com.talrono.android.api.data.Consumer;
import com.talrono.android.api.data.Receipt;
import com.talrono.android.api.exception.InvalidDataException;
import com.talrono.android.library.JudoSDKManager;
import com.talrono.android.library.ui.CardEntryView;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.utils.UiUtils;
import uk.co.beldanor.lib.view.SearchEditText;

/**
 * Second step of adding a card: collects the card name and e-mail and registers the card.
 */
public class AddCardStep2 extends AmberActivity {

	CardEntryView cardEntryView; // the card entry display/entry view
	/**
	 * Card details from the first step, held as given; makeCardPayment reads them only when the
	 * user triggers payment.
	 */
	String cardNo;
	String expiryDate;
	String cv2;
	String postcode;
	Bundle judoMetaData;
	/**
	 * Passed unchanged to registerCard; onCreate throws before any widget setup if it is absent.
	 */
	Consumer judoConsumer;  
	private EditText email;
	private RadioGroup radioCardGroup;
	private SearchEditText cardName;
	private ActionBar actionBar;
	/**
	 * Requires the "TalroNo-consumer" extra and the card number, expiry and CV2 strings from the
	 * first step. makeCardPayment reads the lengths of those strings, so each must be present,
	 * though it may be empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.token_payment_step2);
		
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true); 
		actionBar.setDisplayHomeAsUpEnabled(true); 
		actionBar.setTitle(R.string.add_card);
		
		judoConsumer = getIntent().getParcelableExtra("TalroNo-consumer"); 
		
		cardNo = getIntent().getStringExtra("cardNo");
		expiryDate = getIntent().getStringExtra("expiryDate");
		cv2 = getIntent().getStringExtra("cv2");
		postcode = getIntent().getStringExtra("postcode");
		
		// The consumer is checked only after every string extra has been read, so missing card
		// strings are not caught here.
		if (judoConsumer == null) {
			throw new IllegalArgumentException("JUDO_CONSUMER must be supplied");
		}

		// optional meta data associated with this transaction
		judoMetaData = getIntent().getBundleExtra("TalroNo-yourPaymentMetaData");
		
		JudoSDKManager.setAVSEnabled(true);
		
		email=(EditText)findViewById(R.id.etxt_email);
		
		// The e-mail is prefilled before the TextWatcher below is attached, so this text does not
		// run the pay-button visibility check; that check first runs on the user's first edit.
		email.setText(AmberApp.getSettings().getEmail());
		
		cardName=(SearchEditText)findViewById(R.id.etxt_card_name);
		
		radioCardGroup=(RadioGroup)findViewById(R.id.radioCard);
		
		radioCardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing Other hides the radio group and shows the free-text name field.
				// makeCardPayment uses that visibility to decide where the label comes from, so
				// the two views must always swap together. Any other choice only hides the
				// keyboard.
				if(checkedId==R.id.radioOther){
					Animation in =AnimationUtils.loadAnimation(getApplicationContext(),
					        R.anim.slide_in_right);
					Animation out = AnimationUtils.loadAnimation(getApplicationContext(),
					        R.anim.slide_out_left);
					
					cardName.startAnimation(in);
					radioCardGroup.startAnimation(out);
					
					cardName.setVisibility(View.VISIBLE);
					radioCardGroup.setVisibility(View.GONE);
				
					// The keyboard is shown only if the field actually took focus.
					if(cardName.requestFocus()){
						UiUtils.showSoftKeyboard(cardName);
                    }
				}
				else{
					UiUtils.hideSoftKeyboard(cardName);
				}
			}
		});
		
		cardName.setDrawableClickListener(new SearchEditText.DrawableClickListener() {
            
            @Override
            public void onClick(DrawablePosition target) {
                // The right-hand drawable works as a cancel for the custom name. It clears the
                // text, swaps back to the radio group and checks the personal option.
                switch(target){
                case RIGHT:
                	    cardName.setText("");
                	    
                	    Animation out =AnimationUtils.loadAnimation(getApplicationContext(),
            					        R.anim.slide_out_right);
            			Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
            					        R.anim.slide_in_left);
            					
            			cardName.startAnimation(out);
            			radioCardGroup.startAnimation(in);
            					
                		cardName.setVisibility(View.GONE);
            			radioCardGroup.setVisibility(View.VISIBLE);
            		    radioCardGroup.requestFocus();
            			
                        // Checking the personal button fires the group listener with a non-Other
                        // id, which hides the keyboard. It also leaves the group with a checked
                        // button for makeCardPayment to read.
                        RadioButton personalButton=(RadioButton)findViewById(R.id.radioPersonal);
                        personalButton.setChecked(true);
            					
            			RadioButton otherButton=(RadioButton)findViewById(R.id.radioOther);
                	    otherButton.setChecked(false);
                    break;
                default:
                    break;
                }
            }

        });
		
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// Next moves focus to whichever label control is visible, and Done starts payment.
            	// Returning false for any other action lets the default editor handling run.
            	if (actionId == EditorInfo.IME_ACTION_NEXT) {
            		if(radioCardGroup.getVisibility()==View.VISIBLE){
						radioCardGroup.requestFocus();
						UiUtils.hideSoftKeyboard(cardName);
					}
					else{
						cardName.requestFocus();
    					UiUtils.showSoftKeyboard(cardName);
					}
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
    				performPayment();
                } else {
                    return false;
                }
                return true;
            }
        });
        
        email.addTextChangedListener(new TextWatcher() {
        	 
			@Override
			public void afterTextChanged(Editable editable) {
				 // The pay button is visible only while the text is a valid address, so an invalid
				 // e-mail can still reach payment only through the Done action.
				 if(UiUtils.validEmailAddress(editable.toString())){
					 findViewById(R.id.payButton).setVisibility(View.VISIBLE);
				 }
				 else{
					 findViewById(R.id.payButton).setVisibility(View.GONE);
				 }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		cardName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	if (actionId == EditorInfo.IME_ACTION_DONE) {
    				performPayment();
                } else {
                    return false;
                }
                return true;
            }
        });
		
		findViewById(R.id.payButton).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	performPayment();
            }

        });
        
        
	}

	public void performPayment() {
		try {
			makeCardPayment();
		} catch (Exception e) {
			Log.e("com.talrono.android", "" + e.getMessage(), e);
			Toast.makeText(this, "" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public void onClickToggle(View view){
		onBackPressed();
	}
	
	
	@Override
	public void onBackPressed() {
	   super.onBackPressed();
	   // super.onBackPressed finishes the activity first, and then the flip transition replaces
	   // the default one.
	   overridePendingTransition(R.anim.flip_activity_first,R.anim.flip_activity_final);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
        	case android.R.id.home:
        		// Up sets RESULT_CANCELED explicitly; the back path sets no result, so the caller
        		// gets the platform default.
        		setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.flip_activity_first,R.anim.flip_activity_final);
				consumed = true;
        	break;
           default:
               consumed = super.onOptionsItemSelected(item);
               break;
        }   
        return consumed;
    }
	

	/**
	 * Validates the entered details and registers the card with the Judo SDK
	 * 
	 */
	public void makeCardPayment() throws InvalidDataException {
       
		String finalName="";
		// Status code: 2 means all checks passed, 0 means a required field is empty, and 1 means
		// the e-mail is invalid. The e-mail check runs last and overrides 0. For example, an empty
		// CV2 with a bad e-mail ends at 1, so only the e-mail error is shown.
		int isOk=2;
		
		if (cardNo.length() == 0
				|| expiryDate.length() == 0 || cv2.length() == 0) {
			isOk=0;
		}
		
		if(cardName.getVisibility()==View.VISIBLE){
			if(cardName.getText().length()==0){
				isOk=0;
			}
			else{
				finalName=cardName.getText().toString();
			}
		}
		else{
			// A button must be checked here. With none checked, the id is -1, findViewById returns
			// null, and the getText call throws into performPayment's handler.
			int selectedId = radioCardGroup.getCheckedRadioButtonId();
		    RadioButton radioCard=(RadioButton)findViewById(selectedId);
		    finalName=radioCard.getText().toString();
		}
		
		if(!UiUtils.validEmailAddress(email.getText().toString())){
			isOk=1;
		}
		
		if(isOk==0){
			Toast.makeText(this, getString(R.string.all_required_card),
					Toast.LENGTH_SHORT).show();
		}
		else if(isOk==1){
			Toast.makeText(this, getString(R.string.err_wrong_email),
					Toast.LENGTH_SHORT).show();
		}
		else if (!ServerFacade.isOnline(this)) {
			Toast.makeText(this, R.string.msg_newtwork_unavailable,
					Toast.LENGTH_SHORT).show();
		}
		else {
			// The label is copied to a final local so the anonymous callback can capture it.
			final String finalCardName=finalName;
			CardAddress cardAddress = new CardAddress();
			
			Card card = Card
					.initCardFromDetails(
							cardNo, expiryDate, cv2, cardAddress);
			
			// The postcode is set on the address object after the card is built; the same address
			// object is also passed separately to registerCard.
			cardAddress.setPostCode(postcode);

			/*
			 * Call the API service to register the card
			 */
			showLoadingSpinner(true);
			TransactionProcessingApiService.registerCard(this, card, cardAddress, judoConsumer, new JudoPaymentCallback() {                
				@Override
				public void onPaymentSuccess(Receipt receipt) {					
					Intent intent = new Intent();
					intent.putExtra("TalroNo-receipt", receipt);
					intent.putExtra("cardName", finalCardName);
					// The e-mail is read from the field when the callback runs, not at the moment
					// the user submitted.
					intent.putExtra("email", email.getText().toString());
					setResult(RESULT_OK, intent);
					Log.d("com.talrono.android", "SUCCESS");
					finish();
				}

				@Override
				public void onPaymentError(String errorMessage, Throwable throwable) {
					// The spinner is hidden only on error; on success the activity finishes with
					// the spinner still showing.
					showLoadingSpinner(false);
					Log.e("com.talrono.android", "ERROR: "+errorMessage);
					// Result code 2 with the SDK-built error intent lets the caller tell a failed
					// registration apart from a cancel.
					setResult(2, JudoSDKManager.createErrorIntent(errorMessage, throwable));
					finish();
				}
			}); 
		}
	    
	}
	
	public void showLoadingSpinner(final boolean show){
		// The work is posted with runOnUiThread so the method can be called from SDK callbacks off
		// the main thread. Each call hides the keyboard through the pay button's window token and
		// then shows or hides the loading overlay.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(findViewById(R.id.payButton).getWindowToken(), 0);
			    findViewById(R.id.loadingLayout).setVisibility((show?View.VISIBLE:View.GONE));
			}
		});
	}
}
