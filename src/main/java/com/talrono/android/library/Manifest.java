/*
 * Groups permission name constants as nested static string fields.
 */
package com.talrono.android.library;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "uk.co.beldanor.amber.permission.C2D_MESSAGE";
	}
}
