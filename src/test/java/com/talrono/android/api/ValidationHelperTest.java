/*
 * Tests ValidationHelper's static checks: the Luhn checksum, the numeric card type for a number,
 * which types can be processed or need a start date, digit counts that ignore separators, MM/YY
 * expiry and start dates measured against the current month, and the ranges for CV2 and issue
 * number. Date inputs are built from today's calendar, so the asserts hold whatever day the tests
 * run.
 */
package com.talrono.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class ValidationHelperTest {

	/**
	 * Calendar.MONTH is zero-based, so MONTH is 1 to 12. YEAR is the calendar year minus 2000, the
	 * two-digit form the checks take.
	 */
	private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) - 2000;

	@Test
	public void luhnAndCardTypes() {
		// The valid string passes, and changing its last digit breaks the checksum.
		assertTrue(ValidationHelper.checkLuhn("79927398713"));
		assertFalse(ValidationHelper.checkLuhn("79927398710"));
		assertEquals(1, ValidationHelper.getCardType("4111111111111111"));
		assertEquals(2, ValidationHelper.getCardType("5500000000000004"));
		assertEquals(10, ValidationHelper.getCardType("6759649826438453"));
		assertEquals(0, ValidationHelper.getCardType("6011111111111117"));
		assertTrue(ValidationHelper.canProcess("5500000000000004"));
		assertFalse(ValidationHelper.canProcess("6011111111111117"));
		assertTrue(ValidationHelper.isStartDateRequiredForCardNumber("6759649826438453"));
		// Spaces and dashes are ignored, so 16 digits pass, while the 15-digit string fails.
		assertTrue(ValidationHelper.checkLength("1234 5678-9012 3456"));
		assertFalse(ValidationHelper.checkLength("123456789012345"));
	}

	@Test
	public void expiryRunsToTheEndOfItsMonth() {
		// The current month still counts as unexpired. The month before it, which for January
		// wraps to December of the previous year, has expired.
		assertTrue(ValidationHelper.checkExpDate(MONTH, YEAR));
		int lastMonth = MONTH == 1 ? 12 : MONTH - 1;
		assertFalse(ValidationHelper.checkExpDate(lastMonth, MONTH == 1 ? YEAR - 1 : YEAR));
		// The string forms parse MM/YY and reject non-digits. The overload with a separator takes
		// '-', and a string with no separator fails.
		assertTrue(ValidationHelper.checkExpDate("01/" + (YEAR + 1)));
		assertFalse(ValidationHelper.checkExpDate("ab/cd"));
		assertTrue(ValidationHelper.checkExpDate("01-" + (YEAR + 1), '-'));
		assertFalse(ValidationHelper.checkExpDate("0130", '-'));
	}

	@Test
	public void startDateMustNotBeInTheFuture() {
		// The current month and any earlier month are valid start dates. A later month or text
		// that does not parse is rejected.
		assertTrue(ValidationHelper.checkStartDate(MONTH + "/" + YEAR));
		assertTrue(ValidationHelper.checkStartDate("12/" + (YEAR - 1)));
		assertFalse(ValidationHelper.checkStartDate("01/" + (YEAR + 1)));
		assertFalse(ValidationHelper.checkStartDate("nothing"));
	}

	@Test
	public void cv2AndIssueNumberRanges() {
		// CV2 accepts a leading zero but rejects 000, four digits and non-digits. Issue number 2
		// passes, while 1 and 999 fail.
		assertTrue(ValidationHelper.checkCV2("012"));
		assertFalse(ValidationHelper.checkCV2("000"));
		assertFalse(ValidationHelper.checkCV2("1000"));
		assertFalse(ValidationHelper.checkCV2("x"));
		assertTrue(ValidationHelper.checkIssueNumber("2"));
		assertFalse(ValidationHelper.checkIssueNumber("1"));
		assertFalse(ValidationHelper.checkIssueNumber("999"));
	}
}
