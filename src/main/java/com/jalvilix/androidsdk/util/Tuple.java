/*
 * Same shape as Duple with fields x and y; the fields are final but the objects they hold can
 * still change.
 */
package com.jalvilix.androidsdk.util;

/**
 * Two values handed back together, e.g. a response body stream (x) with its response (y).
 */
public class Tuple<X, Y> {
	public final X x;
	public final Y y;

	public Tuple(X x, Y y) {
		this.x = x;
		this.y = y;
	}
}
