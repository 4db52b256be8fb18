/*
 * Bundles the settings for one playback: a custom JSON data object, content text (title and
 * description) and video options (start offset in seconds and mute). Each getInstance() call
 * returns a new object with empty strings, a zero start, unmuted and an empty JSON object.
 */
package com.jalvilix.androidsdk.integration;

import org.json.JSONObject;

public class JalvilixPlaybackOptions {

  public class JalvilixPlaybackOptionsContentInfo {
    public String title;
    public String description;

    public JalvilixPlaybackOptionsContentInfo() {
      title = "";
      description = "";
    }

  }

  public class JalvilixPlaybackOptionsVideoInfo {
    public long startFromInSec;
    public boolean isMute;

    public JalvilixPlaybackOptionsVideoInfo() {
      startFromInSec = 0;
      isMute = false;
    }

  }

  public JSONObject customData;

  public final JalvilixPlaybackOptionsContentInfo contentInfo = new JalvilixPlaybackOptionsContentInfo();

  public final JalvilixPlaybackOptionsVideoInfo videoInfo = new JalvilixPlaybackOptionsVideoInfo();

  private JalvilixPlaybackOptions() {
    customData = new JSONObject();
  }

  public static JalvilixPlaybackOptions getInstance() {
    return new JalvilixPlaybackOptions();
  }
}
