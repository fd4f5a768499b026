package com.welrelia.compassq;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
