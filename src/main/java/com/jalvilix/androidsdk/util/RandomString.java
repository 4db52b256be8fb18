/*
 * Fixes the length once, and each nextString call passes it to UtilityFunctions.getRandomString.
 */
package com.jalvilix.androidsdk.util;

/**
 * Makes random strings of a fixed length, e.g. request nonces.
 */
public class RandomString {
	private final int length;

	public RandomString(int length) {
		this.length = length;
	}

	public String nextString() {
		return UtilityFunctions.getRandomString(length);
	}
}
