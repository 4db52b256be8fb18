package com.adobe.primetime.va.plugins.videoplayer;

/**
 * The newer API's name for the chapter info; the same holder as
 * com.adobe.primetime.va.ChapterInfo.
 */
public class ChapterInfo extends com.adobe.primetime.va.ChapterInfo {
}
