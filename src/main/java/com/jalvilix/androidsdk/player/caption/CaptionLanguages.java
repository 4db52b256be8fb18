/*
 * Keeps an ordered list of numeric id and language code pairs and looks them up linearly in either
 * direction, returning the first match. A missing id gives null and a missing code gives 0. Codes
 * are compared with equals, and a null code matches an entry whose code is null.
 */
package com.jalvilix.androidsdk.player.caption;

import java.util.ArrayList;

public class CaptionLanguages {
    private ArrayList entries;

    public CaptionLanguages() {
        entries = new ArrayList();
    }

    protected ArrayList getEntries() {
        return entries;
    }

    /**
     * Duplicates are kept, and both lookups return the earliest one.
     */
    protected void addEntry(int key, String languageCode) {
        entries.add(new LanguageEntry(key, languageCode));
    }

    public String getCodeForId(int id) {
        for (Object o : entries) {
            LanguageEntry entry = (LanguageEntry) o;
            if (entry.key == id) {
                return entry.languageCode;
            }
        }
        return null;
    }

    public int getIdForCode(String code) {
        for (Object o : entries) {
            LanguageEntry entry = (LanguageEntry) o;
            if (entry.languageCode == null ? code == null : entry.languageCode.equals(code)) {
                return entry.key;
            }
        }
        return 0;
    }

    protected class LanguageEntry {
        public int key;
        public String languageCode;

        public LanguageEntry(int key, String languageCode) {
            this.key = key;
            this.languageCode = languageCode;
        }
    }
}
