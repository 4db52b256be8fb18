/*
 * Pair with final public fields; the values are stored as given, not copied.
 */
package com.jalvilix.androidsdk.util;

/**
 * Two values handed back together, e.g. a playlist with its main item.
 */
public class Duple<A, B> {
	public final A f1;
	public final B f2;

	public Duple(A f1, B f2) {
		this.f1 = f1;
		this.f2 = f2;
	}
}
