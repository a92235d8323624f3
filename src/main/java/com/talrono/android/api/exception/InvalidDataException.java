/*
 * Checked exception raised when a card field fails validation; it carries the field as its
 * message.
 */
package com.talrono.android.api.exception;

/**
 * Thrown when a card field fails validation; the message names the field.
 */
public class InvalidDataException extends Exception {

	public InvalidDataException(String field) {
		super(field);
	}
}
