/*
 * String constants for a menu item's type field. NavigationDispatcher switches on them to pick a
 * destination, and PrimaryNavigationFragment uses HEADING to decide which top-level items become
 * list rows.
 */
package com.cyrarex.linmedia.app.navigation;

public final class MenuItemTypes {

    public static final String GALLERY = "gallery";
    public static final String EXTERNAL = "external";
    public static final String STREAM = "stream";
    public static final String HEADING = "heading";
    /**
     * Routed to the same weather screen that an item named Weather reaches.
     */
    public static final String PMC = "pmc";
    public static final String WX_ALERTS = "wxalerts";
    public static final String CATEGORY = "category";
    public static final String VIDEO = "video";
    public static final String ABOUT = "about";
    public static final String TROPICAL = "tropical";
    public static final String RADAR = "radar";
    public static final String BLOG = "blog";
    public static final String TRAFFIC = "traffic";
    public static final String SETTINGS = "settings";
    public static final String CLOSINGS = "closings";
    public static final String CONTACT = "contact";

}
