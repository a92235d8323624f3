package com.talrono.android.library;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
