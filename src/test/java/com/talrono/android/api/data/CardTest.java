/*
 * Tests Card.initCardFromDetails, which strips separators from the number, derives its type and
 * its first and last digits, and validates each field. On the first failing field it throws
 * InvalidDataException whose message names that field. The tests also cover a JSON round trip, in
 * which fromJson validates the parsed card again. The card types that need one also require a past
 * start date and an issue number, through the six-argument overload.
 */
package com.talrono.android.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrono.android.api.exception.InvalidDataException;

import java.util.Calendar;

import org.junit.Test;

public class CardTest {

	private static final String VISA = "4111 1111-1111 1111";
	/**
	 * Calendar.YEAR - 1999 is the two-digit year plus one, and %02d keeps it two digits, so
	 * December of next year is always in the future.
	 */
	private static final String NEXT_YEAR = String.format("12/%02d", Calendar.getInstance().get(Calendar.YEAR) - 1999);

	/**
	 * fail() throws an AssertionError, which this catch does not catch, so a card that is accepted
	 * fails the test. A rejection must name exactly the expected field.
	 */
	private static void assertRejected(String field, String number, String expiry, String cv2) {
		try {
			Card.initCardFromDetails(number, expiry, cv2, new CardAddress());
			fail("accepted a bad " + field);
		} catch (InvalidDataException e) {
			assertEquals(field, e.getMessage());
		}
	}

	@Test
	public void buildsAValidCardAndRoundTripsItThroughJson() throws Exception {
		CardAddress address = new CardAddress();
		address.setPostCode("SW1A 1AA");
		Card card = Card.initCardFromDetails(VISA, NEXT_YEAR, "012", address);
		// The stored number has its spaces and dashes removed, and the first six and last four
		// digits are taken from that cleaned number.
		assertEquals("4111111111111111", card.cardNumber);
		assertEquals(1, card.cardType);
		assertEquals("411111", card.cardFirstSix);
		assertEquals("1111", card.cardLastFour);
		assertEquals("012", card.cv2);

		Card back = Card.fromJson(card.toJson());
		assertEquals(card.cardNumber, back.cardNumber);
		assertEquals(NEXT_YEAR, back.expiryDate);
		assertEquals("SW1A 1AA", back.cardAddress.postCode);
		assertTrue(back.isValidCard());
	}

	@Test
	public void amexNumbersAreType8() throws Exception {
		assertEquals(8, Card.initCardFromDetails("378282246310005", NEXT_YEAR, "123", new CardAddress()).cardType);
	}

	@Test
	public void rejectsEachBadField() {
		// Bad checksum, unsupported type, past or separator-less expiry, and a non-digit or
		// four-digit CV2 are each reported under their own field name.
		assertRejected("Credit card no", "4111111111111112", NEXT_YEAR, "123");
		assertRejected("Card type", "6011111111111117", NEXT_YEAR, "123");
		assertRejected("Expiry date", VISA, "01/20", "123");
		assertRejected("Expiry date", VISA, "1229", "123");
		assertRejected("CV2", VISA, NEXT_YEAR, "12a");
		assertRejected("CV2", VISA, NEXT_YEAR, "1234");
	}

	@Test
	public void maestroNeedsAPastStartDateAndAnIssueNumber() throws Exception {
		String maestro = "6759649826438453";
		// A past start date and issue number 5 are accepted. Start date 01/99 is rejected, the
		// four-argument overload without a start date is rejected, and issue number 1 is rejected.
		Card card = Card.initCardFromDetails(maestro, NEXT_YEAR, "123", "01/20", "5", null);
		assertEquals(10, card.cardType);
		try {
			Card.initCardFromDetails(maestro, NEXT_YEAR, "123", "01/99", "5", null);
			fail();
		} catch (InvalidDataException e) {
			assertEquals("Start date", e.getMessage());
		}
		assertRejected("Start date", maestro, NEXT_YEAR, "123");
		try {
			Card.initCardFromDetails(maestro, NEXT_YEAR, "123", "01/20", "1", null);
			fail();
		} catch (InvalidDataException e) {
			assertEquals("Issue number", e.getMessage());
		}
	}

	@Test
	public void fromJsonValidatesTheParsedCard() {
		try {
			// The JSON holds an expiry that has already passed, so parsing alone is not enough:
			// fromJson rejects it.
			Card.fromJson("{\"cardNumber\":\"4111111111111111\",\"cardType\":1,\"expiryDate\":\"01/20\",\"cv2\":\"123\"}");
			fail();
		} catch (InvalidDataException e) {
			assertEquals("Expiry date", e.getMessage());
		}
	}
}
