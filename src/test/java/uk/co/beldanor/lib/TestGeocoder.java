/*
 * Robolectric shadow for Geocoder. getFromLocation ignores the coordinates and maxResults it is
 * given and returns a copy of one static list, which answer() replaces.
 */
package uk.co.beldanor.lib;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder (a shadow: @Config(shadows = TestGeocoder.class)): every Geocoder answers
 * the address last given to answer(), or nothing.
 */
@Implements(Geocoder.class)
public class TestGeocoder {

	/**
	 * Static, so the answer is shared by every Geocoder and stays in place across tests in the
	 * same sandbox until answer() is called again.
	 */
	private static final List<Address> sAnswer = new ArrayList<>();

	/** The street, locality and postcode every lookup finds from now on; no arguments: none. */
	public static void answer(String... fields) {
		sAnswer.clear();
		// Any number of arguments other than three leaves the answer empty.
		if (fields.length == 3) {
			Address address = new Address(Locale.ENGLISH);
			address.setThoroughfare(fields[0]);
			address.setLocality(fields[1]);
			address.setPostalCode(fields[2]);
			sAnswer.add(address);
		}
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// A copy, so a caller that changes the list cannot change what later lookups get.
		return new ArrayList<>(sAnswer);
	}
}
