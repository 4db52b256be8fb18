/*
 * Validates the tracking data objects before they are used. Each public sanitize method first
 * rejects a null object unless allowNull permits it, then runs a static checker that returns the
 * message of the first broken rule, or null if none is broken. On failure, _fail wraps that
 * message in an ErrorInfo, hands it to the callback given at construction, and returns false;
 * otherwise the result is true. Because checks stop at the first broken rule, each call reports at
 * most one message.
 */
package com.adobe.primetime.core;

import com.adobe.primetime.va.AdBreakInfo;
import com.adobe.primetime.va.AdInfo;
import com.adobe.primetime.va.AssetType;
import com.adobe.primetime.va.ChapterInfo;
import com.adobe.primetime.va.ErrorInfo;
import com.adobe.primetime.va.VideoInfo;

public class InputDataSanitizer {

    /**
     * Receives the ErrorInfo for every failed check, so it must be non-null before any check can
     * fail.
     */
    private final com.adobe.primetime.core.radio.ICallback _onFail;

    public InputDataSanitizer(com.adobe.primetime.core.radio.ICallback onFail) {
        _onFail = onFail;
    }

    /**
     * No allowNull flag here, so a null VideoInfo always fails.
     */
    public Boolean sanitizeVideoInfo(VideoInfo videoInfo) {
        Boolean result;
        if (videoInfo == null) {
            result = _fail("VideoInfo cannot be null");
        } else {
            String errorString = _getVideoInfoErrorString(videoInfo);
            // Short-circuit: a null errorString gives true without calling _fail; otherwise _fail
            // reports the message and its false becomes the result.
            result = errorString == null || _fail(errorString);
        }
        return result;
    }

    public Boolean sanitizeAdBreakInfo(AdBreakInfo adBreakInfo, Boolean allowNull) {
        Boolean result;
        // allowNull is unboxed, so it must not be null; with allowNull true and a null object, the
        // checker returns null and the result is true.
        if (!allowNull && adBreakInfo == null) {
            result = _fail("AdBreakInfo cannot be null");
        } else {
            String errorString = _getAdBreakInfoErrorString(adBreakInfo);
            result = errorString == null || _fail(errorString);
        }
        return result;
    }

    public Boolean sanitizeAdInfo(AdInfo adInfo, Boolean allowNull) {
        Boolean result;
        if (!allowNull && adInfo == null) {
            result = _fail("AdInfo cannot be null");
        } else {
            String errorString = _getAdInfoErrorString(adInfo);
            result = errorString == null || _fail(errorString);
        }
        return result;
    }

    public Boolean sanitizeChapterInfo(ChapterInfo chapterInfo, Boolean allowNull) {
        Boolean result;
        if (!allowNull && chapterInfo == null) {
            result = _fail("ChapterInfo cannot be null");
        } else {
            String errorString = _getChapterInfoErrorString(chapterInfo);
            result = errorString == null || _fail(errorString);
        }
        return result;
    }

    /**
     * Always returns false so callers can fold it into an || expression.
     */
    private Boolean _fail(String errorString) {
        ErrorInfo errorInfo = new ErrorInfo("Invalid input data", errorString);
        _onFail.call(errorInfo);
        return false;
    }

    private static String _getVideoInfoErrorString(VideoInfo videoInfo) {
        if (videoInfo != null) {

            // The null test comes first so equals is never called on a null id.
            if (videoInfo.id == null || videoInfo.id.equals("")) {
                return "Video ID cannot be null or empty string.";
            }

            // Matching uses equals, so it is case-sensitive: "VOD" fails while "vod" passes.
            if (videoInfo.streamType == null || !videoInfo.streamType.equals(AssetType.ASSET_TYPE_VOD) && !videoInfo.streamType.equals(AssetType.ASSET_TYPE_LIVE) && !videoInfo.streamType.equals(AssetType.ASSET_TYPE_LINEAR)) {
                return "Video streamType must be one of vod, live, linear";
            }

            // Only null and NaN are rejected; a negative or infinite length such as -1.0 passes.
            if (videoInfo.length == null || videoInfo.length.isNaN()) {
                return "Video length cannot be null or NaN";
            }

            if (videoInfo.playhead == null || videoInfo.playhead.isNaN()) {
                return "Video playhead cannot be null or NaN";
            }

            if (videoInfo.playerName == null || videoInfo.playerName.equals("")) {
                return "Video playerName cannot be null or empty string";
            }
        }
        return null;
    }

    private static String _getAdBreakInfoErrorString(AdBreakInfo adBreakInfo) {
        if (adBreakInfo != null) {

            if (adBreakInfo.playerName == null || adBreakInfo.playerName.equals("")) {
                return "Ad-break playerName cannot be null or empty string";
            }

            // Position is only null-checked, so zero or negative values pass.
            if (adBreakInfo.position == null) {
                return "Ad-break position cannot be null";
            }
        }
        return null;
    }

    private static String _getAdInfoErrorString(AdInfo adInfo) {
        if (adInfo != null) {

            if (adInfo.id == null || adInfo.id.equals("")) {
                return "Ad id cannot be null or empty string";
            }

            if (adInfo.position == null) {
                return "Ad position cannot be null";
            }

            if (adInfo.length == null || adInfo.length.isNaN()) {
                return "Ad length cannot be null or NaN";
            }
        }
        return null;
    }

    private static String _getChapterInfoErrorString(ChapterInfo chapterInfo) {
        if (chapterInfo != null) {

            if (chapterInfo.position == null) {
                return "Chapter position cannot be null";
            }

            // Null or NaN fails; any other number, including a negative offset, passes.
            if (chapterInfo.startTime == null || chapterInfo.startTime.isNaN()) {
                return "Chapter startTime (offset) cannot be null or NaN";
            }

            if (chapterInfo.length == null || chapterInfo.length.isNaN()) {
                return "Chapter length cannot be null or NaN";
            }
        }
        return null;
    }

}
