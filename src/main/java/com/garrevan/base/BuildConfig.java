package com.garrevan.base;

/**
 * Build flags of the base module (Gradle generated this class; the Maven build has it written).
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
}
