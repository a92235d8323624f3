/*
 * Swaps street-type words between their long and short forms. It runs one regular expression per
 * table row over the text, in table order.
 */
package uk.co.beldanor.lib.utils;

/**
 * Street words in their long and short forms, e.g. "Road" and "Rd".
 */
public class AmberDictionary {

	private static final String[][] WORDS = {
			{ "Street", "St" }, { "Road", "Rd" }, { "Avenue", "Ave" }, { "Lane", "Ln" },
			{ "Drive", "Dr" }, { "Court", "Ct" }, { "Place", "Pl" }, { "Square", "Sq" },
			{ "Crescent", "Cres" }, { "Gardens", "Gdns" }, { "Terrace", "Ter" }, { "Close", "Cl" } };

	/**
	 * Long words to short ones, whole words only: "Baker Street" gives "Baker St".
	 */
	public String replaceString(String text) {
		return replace(text, 0, 1);
	}

	/**
	 * Short words to long ones: "Baker St" gives "Baker Street".
	 */
	public String replaceStringReverse(String text) {
		return replace(text, 1, 0);
	}

	private String replace(String text, int from, int to) {
		for (String[] word : WORDS) {
			// \b limits matches to whole words and \.? also swallows a following dot, so "Baker
			// St." becomes "Baker Street". Matching is case-sensitive, so "street" is left alone.
			text = text.replaceAll("\\b" + word[from] + "\\b\\.?", word[to]);
		}
		return text;
	}
}
