/*
 * Builds card details, validates them and converts them to and from JSON through the inherited
 * Gson instance. Both factory paths, initCardFromDetails and fromJson, call isValidCard before
 * returning, so any failed check throws InvalidDataException instead of yielding a card. Fields
 * not declared here (cardType, expiryDate, cv2, cardFirstSix, cardLastFour) are inherited and
 * filled by the factory.
 */
package com.talrono.android.api.data;

import com.talrono.android.api.ValidationHelper;
import com.talrono.android.api.exception.InvalidDataException;

public class Card extends CardBase{
	
    String cardNumber;
	String startDate;
	String issueNumber;
	
	CardAddress cardAddress;
	
    @Override
	public String toJson(){
		return getGson().toJson(this);
	}
	
	public static Card fromJson(String cardData) throws InvalidDataException{
		// A throwaway Card supplies the Gson instance; the parsed card is then validated, so
		// well-formed JSON with bad details still throws.
		Card card = new Card().getGson().fromJson(cardData, Card.class);
		card.isValidCard();
		return card;
	}
	
	@Override
	public String toString(){
		return "" + toJson();
	}
	
	@Override
	public boolean isValidCard() throws InvalidDataException{
		if(!ValidationHelper.checkLuhn(cardNumber)) {
			throw new InvalidDataException("Credit card no");
		}
		if (!ValidationHelper.checkCardType(cardType)) {
			throw new InvalidDataException("Card type");
		}
		// Start date and issue number are checked only when the detected card type requires them;
		// otherwise they are ignored.
		if(ValidationHelper.isStartDateRequiredForCardType(cardType))
		{
			if (!ValidationHelper.checkStartDate(startDate)) {
				throw new InvalidDataException("Start date");
			}
			if (!ValidationHelper.checkIssueNumber(issueNumber)) {
				throw new InvalidDataException("Issue number");
			}
		}
		if (!ValidationHelper.checkExpDate(expiryDate)) {
			throw new InvalidDataException("Expiry date");
		}
		if (!ValidationHelper.checkCV2(cv2)) {
			throw new InvalidDataException("CV2");
		}
		return true;
	}
	
	/**
	 * Builds a card without start date or issue number.
	 * @return              a validated card
	 * @throws InvalidDataException 
	 */
	public static Card initCardFromDetails(String cardNo, String cardExpDate,
			String cardCV2, CardAddress cardAddress) throws IllegalArgumentException, InvalidDataException {
		// Passes null start date and issue number, which matter only if the card type requires
		// them.
		return initCardFromDetails(cardNo, cardExpDate, cardCV2, null, null,cardAddress);
	}
	
	/**
	 * Builds a card from the given details. Characters other than digits and '.'
	 * are stripped from the card number.
	 * @return              a validated card
	 * @throws InvalidDataException 
	 */
	public static Card initCardFromDetails(String cardNo, String expiryDate, String cv2,
			String cardStartDate, String cardIssueNo, CardAddress cardAddress) throws IllegalArgumentException, InvalidDataException {
		// Keeps digits and dots, e.g. "4111 1111-1111 1111" becomes "4111111111111111".
		String cardNumber = cardNo.replaceAll("[^\\d.]", "");
		
		Card card = new Card();
		card.cardNumber = cardNumber;
		card.cardAddress = cardAddress;
		// Card type is derived from the stripped number, not supplied by the caller.
		card.cardType = ValidationHelper.getCardType(cardNumber);
		card.expiryDate = expiryDate;

		try{
			// The parsed value is discarded; this only rejects non-numeric input such as "12a" or
			// null, and the original string is kept.
			Integer.parseInt(cv2);
			card.cv2 = cv2;
		}catch(NumberFormatException e){
			throw new InvalidDataException("CV2");
		}
		card.startDate = cardStartDate;
		card.issueNumber = cardIssueNo;

		//Throws if any field fails validation.
		card.isValidCard();
		// Runs only after validation passes, so a rejected card never gets these fields set.
		card.cardFirstSix = card.cardNumber.substring(0, 6);
		card.cardLastFour = card.cardNumber.substring(card.cardNumber.length()-4);
		return card;
	}
}
