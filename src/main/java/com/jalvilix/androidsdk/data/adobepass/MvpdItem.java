/*
 * Picker row that turns a null name into "", so sorting and sectioning never see a null name.
 */
package com.jalvilix.androidsdk.data.adobepass;

import java.util.Locale;

/**
 * One row of the MVPD picker: the provider's id and display name. Items are grouped into
 * sections by the first letter of the name and sorted by name.
 */
class MvpdItem implements Comparable<MvpdItem> {
    private final String id;
    private final String displayName;

    MvpdItem(String id, String displayName) {
        this.id = id;
        this.displayName = displayName == null ? "" : displayName;
    }

    String getId() {
        return id;
    }

    String getDisplayName() {
        return displayName;
    }

    /**
     * The upper-case first letter of the name, or "#" for names that do not start with a letter.
     */
    String getSection() {
        // An empty name or one not starting with a letter goes to "#": "3 rivers" gives "#" and
        // "cable west" gives "C".
        if (displayName.isEmpty() || !Character.isLetter(displayName.charAt(0))) {
            return "#";
        }
        return displayName.substring(0, 1).toUpperCase(Locale.US);
    }

    @Override
    public int compareTo(MvpdItem other) {
        // The comparison ignores case, so "abc" and "ABC" compare equal.
        return displayName.compareToIgnoreCase(other.displayName);
    }
}
