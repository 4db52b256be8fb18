/*
 * Single callback invoked on touch release; it carries no event data.
 */
package com.jalvilix.androidsdk.util;

/**
 * Told when the user has finished touching a player control.
 */
public interface InteractionListener {
	void onTouchUp();
}
