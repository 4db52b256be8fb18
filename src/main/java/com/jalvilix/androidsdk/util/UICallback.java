/*
 * One entry point for every UI action: the event names what happened and the bundle carries
 * details whose keys depend on the event.
 */
package com.jalvilix.androidsdk.util;

import android.os.Bundle;

/**
 * Receives what the user does on the player UI.
 */
public interface UICallback {

	enum UIEvent {
		PLAY_BUTTON_CLICK,
		VIDEO_VIEW_CLICK,
		OVERLAY_BUTTON_CLICK,
		CC_BUTTON_CLICK,
		CC_SETTINGS_OPEN,
		SEEK_REQUEST,
		FULLSCREEN_BUTTON_CLICK,
		GO_LIVE_REQUEST,
		DIALOG_DISMISSED,
		SET_BITRATE_REQUEST,
		SWIPE,
		UI_INTERRACT,
		CONTROL_BAR_AUTO_HIDE_CHANGED
	}

	void onUIEvent(UIEvent event, Bundle info);
}
