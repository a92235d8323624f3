/*
 * Mutable holder filled field by field, with no behaviour of its own.
 */
package uk.co.beldanor.lib.db.entities;

/**
 * A car shown on the map.
 */
public class Vehicle {
	public int id_vehicle;
	public double latitude;
	public double longitude;
	/** Heading in degrees. */
	public float bearing;
}
