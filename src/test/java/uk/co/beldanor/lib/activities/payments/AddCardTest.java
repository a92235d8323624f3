/*
 * Robolectric tests for adding a payment card. They start at the card list's add button and go
 * through step one (number, expiry, CV2, postcode), then step two (card name and e-mail), which
 * registers the card with the processing service. The outcome is handed back to step one, which
 * opens the card-saved screen, and the saved cards then appear in the list. The stubbed service
 * declines unless a test approves it, and every test resets it to declining. The shared fields
 * link secondStep to save, so the two must be called in that order.
 */
package uk.co.beldanor.lib.activities.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrono.android.api.TransactionProcessingApiService;
import com.talrono.android.api.data.Consumer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.ListCardsActivity;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.entities.Card;
import uk.co.beldanor.lib.view.SearchEditText;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

	/**
	 * The current year minus 1999 gives the last two digits of next year, so the December expiry
	 * is always in the future.
	 */
	private static final String EXPIRY = String.format("12/%02d", Calendar.getInstance().get(Calendar.YEAR) - 1999);

	private AddCardStep1 step1;
	private Intent forStep2;

	@After
	public void declineAgain() {
		// Without this reset, an approval given in one test would carry into the next, and the
		// decline test depends on the default.
		TransactionProcessingApiService.approveForTests(false);
	}

	private static Intent step2Intent(String cardNo) {
		return new Intent(RuntimeEnvironment.getApplication(), AddCardStep2.class)
				.putExtra("TalroNo-consumer", new Consumer("device")).putExtra("cardNo", cardNo)
				.putExtra("expiryDate", EXPIRY).putExtra("cv2", "123").putExtra("postcode", "SW1A 1AA");
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static ShadowActivity register(AddCardStep2 step2) {
		// The pay button starts registration, and idling the main looper delivers the service's
		// reply before the result is read.
		step2.findViewById(R.id.payButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(step2);
	}

	@Test
	public void secondStepOtherNameAndItsClearIcon() {
		AddCardStep2 step2 = Robolectric.buildActivity(AddCardStep2.class, step2Intent("4111111111111111")).setup().get();
		SearchEditText name = (SearchEditText) step2.findViewById(R.id.etxt_card_name);
		step2.findViewById(R.id.radioOther).performClick();
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(View.GONE, step2.findViewById(R.id.radioCard).getVisibility());
		name.setText("Holiday");
		// A 400 px wide layout is needed so that the touch at x = 395 falls on the clear icon at
		// the right edge.
		name.layout(0, 0, 400, 60);
		long now = SystemClock.uptimeMillis();
		name.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 395, 30, 0));
		assertEquals("", name.getText().toString());
		// Clearing the other name hides the name field and brings the card-type radio group back,
		// with the personal option checked.
		assertEquals(View.GONE, name.getVisibility());
		assertEquals(View.VISIBLE, step2.findViewById(R.id.radioCard).getVisibility());
		assertEquals(R.id.radioPersonal, ((android.widget.RadioGroup) step2.findViewById(R.id.radioCard)).getCheckedRadioButtonId());
	}

	@Test
	public void secondStepRefusesMissingDataBadEmailNoNetworkAndADecline() {
		AddCardStep2 missing = Robolectric.buildActivity(AddCardStep2.class, step2Intent("")).setup().get();
		type(missing, R.id.etxt_email, "rider@example.com");
		// Called directly because the pay button can be hidden; an empty card number gives the
		// all-required toast.
		missing.performPayment();
		assertEquals(missing.getString(R.string.all_required_card), ShadowToast.getTextOfLatestToast());

		AddCardStep2 step2 = Robolectric.buildActivity(AddCardStep2.class, step2Intent("4111111111111111")).setup().get();
		type(step2, R.id.etxt_email, "rider@");
		// An invalid e-mail hides the pay button, and payment still refuses it when called
		// directly.
		assertEquals(View.GONE, step2.findViewById(R.id.payButton).getVisibility());
		step2.performPayment();
		assertEquals(step2.getString(R.string.err_wrong_email), ShadowToast.getTextOfLatestToast());

		type(step2, R.id.etxt_email, "rider@example.com");
		ConnectivityManager connectivity = (ConnectivityManager) step2.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The current network is saved before it is removed, so it can be restored for the
		// registration below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		step2.performPayment();
		assertEquals(step2.getString(R.string.msg_newtwork_unavailable), ShadowToast.getTextOfLatestToast());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		ShadowActivity result = register(step2);
		// With the service declining, step two finishes with result code 2 and the service's error
		// message.
		assertEquals(2, result.getResultCode());
		assertEquals("Card declined", result.getResultIntent().getStringExtra("TalroNo-error-message"));
	}

	@Test
	public void cardSavedScreenShowsTheCardAndOpensTheList() {
		Card card = new Card();
		card.cardLastfour = "4242";
		// The expiry is split at the slash into a month and a year for display.
		card.expiryDate = "07/30";
		card.cardName = "Personal";
		CardSavedActivity saved = Robolectric.buildActivity(CardSavedActivity.class,
				new Intent().putExtra("card", card)).setup().get();
		assertEquals("4242", ((TextView) saved.findViewById(R.id.lastFourCard)).getText().toString());
		assertEquals("07", ((TextView) saved.findViewById(R.id.monthCard)).getText().toString());
		assertEquals("30", ((TextView) saved.findViewById(R.id.yearCard)).getText().toString());
		assertEquals("Personal", ((TextView) saved.findViewById(R.id.nameCard)).getText().toString());
		saved.onClickDone(null);
		Intent list = shadowOf(saved).getNextStartedActivity();
		assertEquals(ListCardsActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(saved.isFinishing());
		Robolectric.buildActivity(ListCardsActivity.class, list).setup();
		// Opening the card list from the saved screen shows an alert dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		saved = Robolectric.buildActivity(CardSavedActivity.class, new Intent().putExtra("card", card)).setup().get();
		saved.onClickAnother(null);
		ListCardsActivity another = Robolectric.buildActivity(ListCardsActivity.class,
				shadowOf(saved).getNextStartedActivity()).setup().get();
		// "Another card" opens the list, and the list goes straight on to step one.
		assertEquals(AddCardStep1.class.getName(), shadowOf(another).getNextStartedActivity().getComponent().getClassName());
	}

	/** From the card list's button through the first step; returns the second step. */
	private AddCardStep2 secondStep() {
		ListCardsActivity list = Robolectric.buildActivity(ListCardsActivity.class).setup().get();
		list.findViewById(R.id.addCard).performClick();
		// Kept in a field, because save must hand the result back to this same step-one screen.
		step1 = Robolectric.buildActivity(AddCardStep1.class, shadowOf(list).getNextStartedActivity()).setup().get();
		type(step1, R.id.etxt1, "4111 1111 1111 1111");
		type(step1, R.id.etxt2, EXPIRY);
		type(step1, R.id.etxt3, "123");
		type(step1, R.id.etxt4, "SW1A 1AA");
		step1.onNext(null);
		// Kept so that receiveResult can match the request step one made.
		forStep2 = shadowOf(step1).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AddCardStep2.class, forStep2).setup().get();
	}

	/** Registers and hands the result back to the first step; returns the screen it opens. */
	private Intent save(AddCardStep2 step2) {
		ShadowActivity result = register(step2);
		// Replays step two's result into step one, as Android would, and step one then starts the
		// screen checked by the caller.
		shadowOf(step1).receiveResult(forStep2, result.getResultCode(), result.getResultIntent());
		return shadowOf(step1).getNextStartedActivity();
	}

	@Test
	public void addingCardsGoesThroughBothStepsAndLandsInTheList() {
		// The default is declining, so saving needs approval switched on first.
		TransactionProcessingApiService.approveForTests(true);
		AddCardStep2 step2 = secondStep();
		type(step2, R.id.etxt_email, "rider@example.com");
		Intent saved = save(step2);
		assertEquals(CardSavedActivity.class.getName(), saved.getComponent().getClassName());
		// The last four digits come from the spaced number typed in step one.
		assertEquals("1111", ((Card) saved.getParcelableExtra("card")).cardLastfour);

		// A returning user: the saved e-mail is filled in and registering needs only a name.
		step2 = secondStep();
		assertEquals("rider@example.com", ((EditText) step2.findViewById(R.id.etxt_email)).getText().toString());
		assertEquals(View.VISIBLE, step2.findViewById(R.id.payButton).getVisibility());
		step2.findViewById(R.id.radioBusiness).performClick();
		save(step2);
		assertEquals(2, AmberDataHelper.getCards().getCount());

		ListView cards = Robolectric.buildActivity(ListCardsActivity.class).setup().get().getListView();
		// Measuring and laying out the list creates its rows, so getChildAt returns them in saved
		// order.
		cards.measure(0, 0);
		cards.layout(0, 0, 400, 800);
		View row = cards.getChildAt(0);
		assertEquals("Personal", ((TextView) row.findViewById(R.id.txt_nameCard)).getText().toString());
		assertEquals("1111", ((TextView) row.findViewById(R.id.lastFourCard)).getText().toString());
		assertEquals("Business", ((TextView) cards.getChildAt(1).findViewById(R.id.txt_nameCard)).getText().toString());
	}
}
