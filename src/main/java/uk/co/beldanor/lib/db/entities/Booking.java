/*
 * Plain holder for one booking row, Serializable so it can be passed whole. Its fields mirror the
 * table's columns except locationId and canceled.
 */
package uk.co.beldanor.lib.db.entities;

import java.io.Serializable;

/**
 * A booking made, as kept in the booking table.
 */
public class Booking implements Serializable {
	public long _id;
	/** The server's booking reference. */
	public String reference;
	public String bookCustomerReference;
	public double pickupLatitude;
	public double pickupLongitude;
	public int numberOfPassengers;
	/** Type of the card paid with. */
	public int paymentType;
	/** Pickup time in milliseconds. */
	public long bookingTime;
	public String address;
	public String postCode;
}
