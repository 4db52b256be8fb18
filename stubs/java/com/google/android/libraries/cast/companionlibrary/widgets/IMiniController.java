// Stand-in for the Cast Companion Library's IMiniController (not served by any registry): the
// type under which the player keeps its mini controller.
package com.google.android.libraries.cast.companionlibrary.widgets;

/**
 * Empty here, while the library's interface declares setters such as setTitle, setSubtitle and
 * setIcon.
 */
public interface IMiniController {
}
