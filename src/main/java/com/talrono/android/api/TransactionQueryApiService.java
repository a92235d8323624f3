/*
 * Holds only the sort-order enum used when querying transactions.
 */
package com.talrono.android.api;

/**
 * Transaction queries; only the sort order that Constants names is used.
 */
public class TransactionQueryApiService {

	public enum Sort {
		TIME_DESCENDING
	}
}
