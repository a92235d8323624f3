/*
 * Static checks for card input: a Luhn checksum, prefix-based type detection, expiry and start
 * dates, CV2 and issue-number ranges, and digit count. String overloads parse first and return
 * false when parsing fails, then delegate to the int overloads.
 */
package com.talrono.android.api;

import com.talrono.android.api.data.CardBase;
import com.talrono.android.api.exception.InvalidDataException;

import java.util.Calendar;

public class ValidationHelper {

    /**
     * String.matches must match the whole number, so the trailing .*? lets any digits follow the
     * prefix; "4111" matches.
     */
    public final static String REGEX_VISA = "^4[0-9]{3}.*?";
    public static final String REGEX_MC = "^5[1-5][0-9]{2}.*?";
    public static final String REGEX_MAESTRO = "^(5018|5020|5038|6304|6759|6761|6763|6334|6767|4903|4905|4911|4936|564182|633110|6333|6759|5600|5602|5603|5610|5611|5656|6700|6706|6773|6775|6709|6771|6773|6775).*?";
    public static final String REGEX_DINERS = "^3(?:0[0-5]|[68][0-9])[0-9]$";
    public static final String REGEX_AMEX = "^3[47][0-9]{2}.*?";
    public static final String REGEX_DISCOVER = "^6(?:011|5[0-9]{2})$";

    /**
     * Walks digits right to left, doubling every second one. For "18", 8 adds 8, then 1 doubles to
     * 2, giving a sum of 10, which passes. A non-digit throws NumberFormatException, and an empty
     * string passes with a sum of 0.
     */
    public static boolean checkLuhn(String ccNumber) {
        int sum = 0;
        boolean alternate = false;
        for (int i = ccNumber.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(ccNumber.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    // A doubled digit of 5–9 gives 10–18, and n % 10 + 1 adds its two digits: 7
                    // doubles to 14, which becomes 5.
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return sum % 10 == 0;
    }

    public static boolean checkCardType(int cardType) {
        boolean result = false;
        // supported card type codes
        switch (cardType) {
            case 1:
            case 2:
            case 3:
            case 8:
            case 10:
            case 11:
                result = true;
                break;
        }
        return result;
    }

    public static boolean checkExpDate(String expDate) {
        boolean result = false;
        try {
            // Expects month, slash, two-digit year. Text without a slash leaves one part, so
            // parts[1] throws the caught IndexOutOfBoundsException and the result is false.
            String[] parts = expDate.split("/");
            int m = Integer.parseInt(parts[0]);
            int y = Integer.parseInt(parts[1]);
            result = checkExpDate(m, y);
        } catch (NumberFormatException | IndexOutOfBoundsException ignored) {
        }

        return result;
    }

    public static boolean checkExpDate(String month, String year) {
        boolean result = false;
        try {
            int m = Integer.parseInt(month);
            int y = Integer.parseInt(year);
            result = checkExpDate(m, y);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    public static boolean checkExpDate(String expDate, char separator) {
        boolean result = false;
        try {
            String[] parts = expDate.split(separator + "");
            int m = Integer.parseInt(parts[0]);
            int y = Integer.parseInt(parts[1]);
            result = checkExpDate(m, y);
        } catch (NumberFormatException | IndexOutOfBoundsException ignored) {
        }
        return result;
    }

    /**
     * The year is two digits offset by 2000. A card stays valid through its expiry month: in that
     * same month and year, m > month is false, so the result is true. Only an earlier year, or an
     * earlier month in the current year, fails.
     */
    public static boolean checkExpDate(int month, int year) {
        boolean result = true;
        int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int y = Calendar.getInstance().get(Calendar.YEAR);
        int yAdjust = year + 2000;
        if (yAdjust < y || (yAdjust == y && m > month)) {
            result = false;
        }
        return result;
    }

    public static boolean checkStartDate(String startDate) {
        return checkStartDate(startDate, '/');
    }

    /**
     * Unlike the expiry overloads, a null string is also caught here and gives false.
     */
    public static boolean checkStartDate(String startDate, char separator) {
        boolean result = false;
        try {
            String[] parts = startDate.split(separator + "");
            int m = Integer.parseInt(parts[0]);
            int y = Integer.parseInt(parts[1]);
            result = checkStartDate(m, y);
        } catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException ignored) {
        }
        return result;
    }

    public static boolean checkStartDate(int month, int year) {
        boolean result = false;
        int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int y = Calendar.getInstance().get(Calendar.YEAR);
        int yAdjust = 2000 + year;
        // Passes once reached: any earlier year, or the current year with month at or before the
        // current month.
        if (yAdjust < y || (yAdjust == y && month <= m)) {
            result = true;
        }
        return result;
    }

    public static boolean checkCV2(String cv2) {
        boolean result = false;
        try {
            int val = Integer.parseInt(cv2);
            result = checkCV2(val);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    /**
     * Accepts 1 to 999. Through the String overload, "007" parses to 7 and passes, while "0" and
     * "1000" fail.
     */
    public static boolean checkCV2(int cv2) {
        if (cv2 > 999) {
            return false;
        } else if (cv2 <= 0) {
            return false;
        }
        return true;
    }

    public static boolean checkIssueNumber(String issueNo) {
        boolean result = false;
        try {
            int val = Integer.parseInt(issueNo);
            result = checkIssueNumber(val);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    /**
     * Accepts 2 through 998 only.
     */
    public static boolean checkIssueNumber(int issueNo) {
        if (issueNo >= 999) {
            return false;
        } else if (issueNo <= 1) {
            return false;
        }
        return true;
    }

    public static int getCardType(String cardNumber) {
        // Patterns are tried in order, so a number starting 4903, though listed under Maestro,
        // matches Visa first and returns 1. Anything unmatched returns 0.
        if (cardNumber.matches(REGEX_VISA))
            return 1;
        else if (cardNumber.matches(REGEX_MC))
            return 2;
        else if (cardNumber.matches(REGEX_MAESTRO))
            return 10;
        else if (cardNumber.matches(REGEX_AMEX))
            return 8;
        return 0;
    }

    public static boolean isStartDateRequiredForCardNumber(String cardNumber) {
        int type = getCardType(cardNumber);
        return isStartDateRequiredForCardType(type);
    }

    public static boolean isStartDateRequiredForCardType(int cardType) {
        // only Maestro cards require a start date
        return (10 == cardType);
    }

    public static boolean checkLength(String cardNo) {
        // Removes every character except digits and dots, so the spaces in "4111 1111 1111 1111"
        // leave exactly 16.
        String cleanNo = cardNo.replaceAll("[^\\d.]", "");
        return (cleanNo.length() == 16);
    }

    public static boolean canProcess(String cardNumber) {
        // Luhn runs first, so a number with non-digits throws from checkLuhn before type
        // detection. Type 0 then fails checkCardType.
        if (!checkLuhn(cardNumber)) {
            return false;
        }
        int type = getCardType(cardNumber);
        return checkCardType(type);
    }

    public static boolean checkCard(CardBase currentCard) throws InvalidDataException {
        // Delegates to the card object, and its InvalidDataException propagates to the caller.
        return currentCard.isValidCard();
    }
}
