/*
 * Turns a stream of marker-plus-two-byte caption triplets into text on per-language caption
 * displays. The constructor builds one CaptionDisplay per CaptionLanguages entry and selects
 * English. decode then keeps only the triplets whose marker matches the current display's channel
 * and hands each pair to applyControlPair. That method either writes two printable characters or
 * dispatches a control pair to the mode, preamble, tab, blank or special-character handlers. Each
 * handler writes into the back buffer while captionMode is 2 and into the display buffer
 * otherwise, and a swap in mode 2 makes the back buffer the shown one. selectLanguage changes
 * which display receives data and is visible.
 */
package com.jalvilix.androidsdk.player.caption;

import android.app.Activity;

import com.jalvilix.androidsdk.player.JalvilixCC608UI;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.HashMap;

public class Cc608Decoder {
    public static final String TAG = Cc608Decoder.class.getSimpleName();

    /**
     * MAX_ROW is the highest row a preamble can place the cursor on and the row roll-up mode
     * always writes to; LAST_ROW is the base of the carriage-return roll arithmetic in
     * handleControlCode.
     */
    public static final int MAX_ROW = 14;
    public static final int LAST_ROW = 15;
    public static final int ROW_COUNT = 16;
    /**
     * These are the marker bytes decode looks for before each two-byte pair, and also the ids
     * given to each CaptionDisplay, so a marker is compared directly with the current display's
     * getChannel().
     */
    public static final int CHANNEL_EN = 252;  // 0xfc
    public static final int CHANNEL_ES = 253;  // 0xfd
    /*
     * Code area mappings
     */
    public static final int CHAR_BASE = 0x40;
    public static final int SPECIAL_MAX = 0x0f;
    public static final int WRITE_MARK = 0x81;

    /*
     * Color constants
     */
    public static final int COLOR_0 = 0;
    public static final int COLOR_1 = 1;
    public static final int COLOR_2 = 2;
    public static final int COLOR_3 = 3;
    public static final int COLOR_4 = 4;
    public static final int LIMIT_16 = 16;

    /*
     * Row assignments
     */
    public static final int ROW_0 = 0;
    public static final int ROW_1 = 1;
    public static final int ROW_2 = 2;
    public static final int ROW_3 = 3;
    public static final int ROW_4 = 4;
    public static final int ROW_5 = 5;
    public static final int ROW_6 = 6;
    public static final int ROW_7 = 7;
    public static final int ROW_8 = 8;
    public static final int ROW_9 = 9;
    public static final int ROW_10 = 10;
    public static final int ROW_11 = 11;
    public static final int ROW_12 = 12;
    public static final int ROW_13 = 13;

    /**
     * Maps the 4-bit index built in setPreambleAddress to a 1-based row that setPreambleAddress
     * lowers by one, so index 9 gives row 14, and the -1 at index 1 becomes -2 and is clamped to
     * row 0.
     */
    private final int[] rowByCode = new int[] {
            ROW_11,         // 0
            -1,         // 1
            ROW_1,         // 2
            ROW_2,         // 3
            ROW_3,         // 4
            ROW_4,         // 5
            ROW_12,         // 6
            ROW_13,         // 7
            14,         // 8
            15,         // 9
            ROW_5,         // a
            ROW_6,         // b
            ROW_7,         // c
            ROW_8,         // d
            ROW_9,         // e
            ROW_10          // f
    };
    /**
     * Indent for the low five bits of a preamble's second byte: indices 0 to 17 give column 0, and
     * from 18 on each pair of indices steps by 4, so 18 or 19 gives 4 and 30 or 31 gives 28.
     */
    private final int[] columnOffsets = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 4, 4,
            8, 8, 12, 12, 16, 16, 20, 20, 24, 24,
            28, 28
    };
    /*
     *  Special chars
     */
    private final String REGISTERED_SIGN = Character.toString('\u00ae');
    private final String DEGREE_SIGN     = Character.toString('\u00b0');
    private final String ONE_HALF        = Character.toString('\u00bd');
    private final String INVERTED_QUESTION = Character.toString('\u00bf');
    private final String TRADEMARK   = Character.toString('\u2122');
    private final String CENT_SIGN  = Character.toString('\u00a2');
    private final String POUND_SIGN = Character.toString('\u00a3');
    private final String MUSIC_NOTE = Character.toString('\u266a');
    private final String A_GRAVE = Character.toString('\u00e0');
    private final String NBSP = Character.toString(' ');
    private final String E_GRAVE = Character.toString('\u00e8');
    private final String A_CIRCUMFLEX = Character.toString('\u00e2');
    private final String E_CIRCUMFLEX = Character.toString('\u00ea');
    private final String I_CIRCUMFLEX = Character.toString('\u00ee');
    private final String O_CIRCUMFLEX = Character.toString('\u00f4');
    private final String U_CIRCUMFLEX = Character.toString('\u00fb');

    /**
     * Indexed by the second byte of a 0x11 or 0x19 pair minus 0x30, so 0x37 selects MUSIC_NOTE;
     * the 16 entries cover the whole 0x30..0x3f range.
     */
    private final String[] SPECIAL_CHARS = {REGISTERED_SIGN, DEGREE_SIGN, ONE_HALF, INVERTED_QUESTION,
            TRADEMARK, CENT_SIGN, POUND_SIGN, MUSIC_NOTE, A_GRAVE, NBSP,
            E_GRAVE, A_CIRCUMFLEX, E_CIRCUMFLEX, I_CIRCUMFLEX, O_CIRCUMFLEX, U_CIRCUMFLEX};
    private final int SPECIAL_CHAR_COUNT = SPECIAL_CHARS.length;

    private final String A_ACUTE = Character.toString('\u00e1');
    private final String E_ACUTE = Character.toString('\u00e9');
    private final String I_ACUTE = Character.toString('\u00ed');
    private final String O_ACUTE = Character.toString('\u00f3');
    private final String U_ACUTE = Character.toString('\u00fa');
    private final String U_ACUTE_ALT = Character.toString('\u00fa');
    private final String N_TILDE_UPPER = Character.toString('\u00d1');
    private final String N_TILDE       = Character.toString('\u00f1');
    private final String DIVIDE_SIGN   = Character.toString('\u00f7');
    private final String FULL_BLOCK = Character.toString('\u2588');

    /**
     * Integer channel id to its CaptionDisplay, filled once in the constructor and only read
     * afterwards.
     */
    private HashMap channelsById;
    private CaptionLanguages languages;
    /**
     * The only display decode feeds; it is null after an unknown language code is selected.
     */
    private CaptionDisplay currentChannel;

    public Cc608Decoder(JalvilixCC608UI layout) {
        /*
         *  One CaptionDisplay is created per supported language channel;
         *  caption data for a channel is routed to its CaptionDisplay.
         */
        channelsById = new HashMap();

        // Languages must be registered before the loop below, which creates a display for every
        // entry from the same parent layout, layouts and rows of the UI object.
        languages = new CaptionLanguages();
        languages.addEntry(CHANNEL_EN, "en");
        languages.addEntry(CHANNEL_ES, "es");

        ArrayList languageEntries = languages.getEntries();

        for (Object languageEntry : languageEntries) {
            CaptionLanguages.LanguageEntry entry =
                    (CaptionLanguages.LanguageEntry) languageEntry;
            channelsById.put(entry.key,
                    new CaptionDisplay(
                            (Activity)layout.getContext(),
                            entry.key,
                            layout.getParentLayout(),
                            layout.getLayouts(),
                            layout.getRows()
                    ));
        }
        // English is selected by default
        selectLanguageById(languages.getIdForCode("en"));
    }

    /**
     * Expects a marker byte followed by two data bytes; the bound byteCount - 2 keeps idx + 2
     * inside the array, and input shorter than three bytes decodes nothing.
     */
    public void decode(byte[] captionBytes) {
        int[] raw = UtilityFunctions.convertArray(captionBytes);
        final int byteCount = raw.length;

        for (int idx = 0; idx < byteCount - 2; idx++) {
            int b0 = raw[idx];
            if ((b0 == CHANNEL_EN) || (b0 == CHANNEL_ES)) {
                // Is the caption event for the current channel?
                if ((currentChannel == null) || (currentChannel.getChannel() != b0)) {
                    // Only the marker byte is skipped here, so the two data bytes of another
                    // channel's triplet are themselves checked as possible markers on the next
                    // passes.
                    continue;
                }
                // The two pre-increments plus the loop's own increment leave idx on the byte after
                // this triplet.
                int b1 = raw[++idx];
                int b2 = raw[++idx];
                applyControlPair(currentChannel, b1, b2);
            }
        }
    }

    private void applyControlPair(CaptionDisplay display, int rawByte0, int rawByte1) {
        int b0 = rawByte0 & 0x7f;    // strip high bit (parity)
        int b1 = rawByte1 & 0x7f;    // strip high bit (parity)

        // A pair that is all zero after stripping parity is padding and changes no state.
        if ((b0 == 0) && (b1 == 0)) {
            return;
        }
        // Every control pair with byte0 in 0x10..0x1f clears flashing, so text after such a pair
        // is no longer dropped by writeAttributePair.
        if ((b0 >= 0x10) && (b0 <= 0x1f)) {
            display.flashing = false;
        }
        // A set 0x40 or 0x20 bit means byte0 is at least 0x20, so both bytes are taken as
        // characters.
        if ((b0 & 0x60) != 0) {
            // Printable character
            writeAttributePair(display, b0, b1);
        } else {
            // Control character (a repeated pair is ignored)
            if ((display.rowIndex == b0) && (display.columnIndex == b1)) {
                display.columnIndex = 0;
                display.rowIndex =  0;
                return;
            }
            display.rowIndex = b0;
            display.columnIndex = b1;

            // The order of these tests settles overlaps: 0x11 or 0x19 with byte1 0x20..0x3f never
            // reaches the preamble test, and 0x14 or 0x1c with byte1 0x40..0x7f is a preamble
            // rather than a mode command.
            if (((b0 == 0x11) || (b0 == 0x19)) && (b1 >= 0x20) && (b1 <= 0x2f)) {
                insertBlank(display, b0, b1);
            } else if (((b0 == 0x11) || (b0 == 0x19)) && (b1 >= 0x30) && (b1 <= 0x3f)) {
                insertSpecialChar(display, b0, b1);
            } else if (((b0 >= 0x10) && (b0 <= 0x1f)) && ((b1 >= 0x40) && (b1 <= 0x7f))) {
                setPreambleAddress(display, b0, b1);
            } else if (((b0 == 0x17) || (b0 == 0x1f)) && ((b1 >= 0x21) && (b1 <= 0x23))) {
                insertTabSpaces(display, b0, b1);
            } else if ((b0 == 0x14) || (b0 == 0x1c) || (b0 == 0x15) || (b0 == 0x1d)) {
                handleControlCode(display, b0, b1);
            } else if ((b0 >= 0x01) && (b0 <= 0x0e)) {
                display.flashing = true;
            } else if (b0 == 0x0f) {
                display.flashing = false;
            }
        }
    }

    private void handleControlCode(CaptionDisplay display, int channel, int cmd) {
        /*
         *  cmd 0x20..0x2f selects a caption mode or a buffer command.
         */
        int idx = cmd - 0x20;

        // Each case below is cmd minus 0x20: 0 pop-on, 5 to 7 roll-up, 9 mode 3, 10 and 11 mode 4,
        // 12 erase shown, 13 carriage return, 14 erase hidden, 15 swap; 1 to 4 and 8 fall to the
        // default log.
        if ((idx >= 16) || (idx < 0)) {
            AnvtLog.d(TAG, "%.3f [error-unknown bytes %02x %02x]idx:" + idx + " b1:" + channel + " b2:" + cmd);
            return;
        }

        switch(idx) {
            case 0:     // pop-on mode
                // Entering pop-on from another mode clears both buffers, while repeating it in
                // pop-on keeps their contents; roll-up below follows the same rule.
                if (display.captionMode != 2) {
                    display.backBuffer.clearAll();
                    display.displayBuffer.clearAll();
                }
                display.captionMode = 2;
                break;
            case 5:
            case 6:
            case 7:      // roll-up mode
                if (display.captionMode != 1) {
                    display.backBuffer.clearAll();
                    display.displayBuffer.clearAll();
                }
                display.captionMode = 1;
                // rollUpRows holds the roll-up depth: 2, 3 or 4 rows for codes 0x25, 0x26 and 0x27.
                display.rollUpRows = 2;
                if (idx == 6) {
                    display.rollUpRows = 3;
                } else if (idx == 7) {
                    display.rollUpRows = 4;
                }
                break;
            case 9:
                // Modes 3 and 4 get no special handling in this class: like roll-up, they send
                // writes to the display buffer.
                display.captionMode = 3;
                break;
            case 10:
            case 11:
                display.captionMode = 4;
                break;
            case 12:    // erase displayed buffer
                display.displayBuffer.clearAll();
                break;
            case 13:    // carriage return
                if (display.captionMode == 1) {
                    // With rollUpRows 3 this rolls rows 13 and 14 and blanks each after rolling;
                    // rollUpRows sets how many bottom rows move.
                    for (int cr = display.rollUpRows; cr > 1; cr--) {
                        // The row argument runs upward from LAST_ROW - rollUpRows + 1 to 14, so
                        // with the default depth of 2 only row 14 is rolled and cleared.
                        display.displayBuffer.rollUp(LAST_ROW - cr + 1);
                        display.displayBuffer.clearRow(LAST_ROW - cr + 1);
                    }
                }
                break;
            case 14:    // erase non-displayed buffer
                // pop-on mode
                if (display.captionMode == 2) {
                    display.backBuffer.clearAll();
                }
                break;
            case 15:    // swap buffers in pop-on mode
                // Outside pop-on this command clears both buffers instead of swapping, and in both
                // cases the mode becomes pop-on.
                if (display.captionMode == 2) {
                    swapBuffers(display);
                } else {
                    display.backBuffer.clearAll();
                    display.displayBuffer.clearAll();
                }
                display.captionMode = 2;
                break;
            default:
                AnvtLog.d(TAG, "Unknown mode");
                AnvtLog.d(TAG, "Unknown control code %02x %02x\n b1:" + channel + " b2:" + cmd);
        }
    }

    private void insertTabSpaces(CaptionDisplay display, int channel, int cmd) {
        // cmd 0x21, 0x22 or 0x23 writes 1, 2 or 3 spaces on the cursor row.
        for (int i = 0; i < (cmd - 0x20); i++) {
            if (display.captionMode == 2) {
                // pop-on
                display.backBuffer.writeText(display.cursorRow, " ");
            } else {
                // no pop-on
                display.displayBuffer.writeText(display.cursorRow, " ");
            }
        }
    }

    private void setPreambleAddress(CaptionDisplay display, int channel, int cmd) {
        // The low three bits of byte0 shifted left, joined with bit 5 of byte1, form an index from
        // 0 to 15; for 0x14 0x70 that is 8 | 1 = 9, giving rowByCode 15 and row 14.
        int row = rowByCode[((channel << 1) & 0xe) | ((cmd >> 5) & 1)] - 1;
        int column;

        if (row < 0) {
            row = 0;
        }
        if (row > MAX_ROW) {
            row = MAX_ROW;
        }

        // Both halves of 0x40..0x7f use the same table, so 0x52 and 0x72 both give index 18 and
        // column 4.
        if (cmd >= 0x60) {
            column = columnOffsets[cmd - 0x60];
        } else {
            column = columnOffsets[cmd - 0x40];
        }

        // If roll-up mode, then put cursor at the bottom
        if (display.captionMode == 1) {
            row = MAX_ROW;
        }
        // Render row
        if (display.captionMode == 2) {
            // Cells before the indent are filled with spaces and the cell at the indent gets char
            // 0; later character writes then go to the row stored in cursorRow.
            for (int r = 0; r < column; r++) {
                display.backBuffer.setCell(row, r, ' ');
            }
            display.backBuffer.setCell(row, column, (char)0);
        } else {
            for (int r = 0; r < column; r++) {
                display.displayBuffer.setCell(row, r, ' ');
            }
            display.displayBuffer.setCell(row, column, (char)0);
        }
        display.cursorRow = row;
    }

    private void insertSpecialChar(CaptionDisplay display, int channel, int cmd) {
        int idx = cmd - 0x30;
        if ((idx >= 0) && (idx < SPECIAL_CHAR_COUNT)) {
            if (display.captionMode == 2) {
                display.backBuffer.writeText(display.cursorRow, SPECIAL_CHARS[idx]);
            } else {
                display.displayBuffer.writeText(display.cursorRow, SPECIAL_CHARS[idx]);
            }
        }
    }

    /**
     * Writes one space for any byte1 in 0x20..0x2f; the byte's value plays no part.
     */
    private void insertBlank(CaptionDisplay display, int channel, int unused) {
        if (display.captionMode == 2) {
            display.backBuffer.writeText(display.cursorRow, " ");
        } else {
            display.displayBuffer.writeText(display.cursorRow, " ");
        }
    }

    private void writeAttributePair(CaptionDisplay display, int b0, int b1) {
        // Text is dropped until a mode command sets captionMode, and while the flashing flag is on.
        if ((display.captionMode == 0) || display.flashing) {
            return;
        }
        writeChar(display, b0);
        writeChar(display, b1);
    }

    private void writeChar(CaptionDisplay display, int letter) {
        // Char 0 is skipped, so a printable pair whose second byte is zero writes only one
        // character.
        if (letter == 0) {
            return;
        }
        String charText;

        // Several ASCII codes are replaced by accented letters or symbols, for example 0x2a
        // becomes a with acute and 0x7e becomes n with tilde; any other code is written as the
        // char with the same value.
        if (letter == '*') {
            charText = A_ACUTE;
        } else if (letter == '\\') {
            charText = E_ACUTE;
        } else if (letter == '^') {
            charText = I_ACUTE;
        } else if (letter == '_') {
            charText = O_ACUTE;
        } else if (letter == '`') {
            charText = U_ACUTE;
        } else if (letter == '{') {
            charText = U_ACUTE_ALT;
        } else if (letter == '|') {
            charText = DIVIDE_SIGN;
        } else if (letter == '}') {
            charText = N_TILDE_UPPER;
        } else if (letter == '~') {    // tilde
            charText = N_TILDE;
        } else if (letter == 127) {    // block
            charText = FULL_BLOCK;
        } else {
            charText = Character.toString((char)letter);
        }
        if (display.captionMode == 2) {
            display.backBuffer.writeText(display.cursorRow, charText);
        } else {
            display.displayBuffer.writeText(display.cursorRow, charText);
        }
    }

    private void swapBuffers(CaptionDisplay display) {
        // Only the selected display is swapped; the buffers exchange roles and visibility, so text
        // built in the back buffer becomes the shown one and the old shown text becomes the new
        // back buffer.
        if (currentChannel != display) {
            return;
        }
        CaptionDisplay.CaptionBuffer t = display.backBuffer;
        display.backBuffer = display.displayBuffer;
        display.displayBuffer = t;
        display.backBuffer.setVisible(false);
        display.displayBuffer.setVisible(true);
    }

    private void selectLanguageById(int id) {
        // Goes through the language code and back, so id 252 gives en and then 252 again.
        selectLanguage(languages.getCodeForId(id));
    }

    public boolean selectLanguage(String langCode) {
        int idx = languages.getIdForCode(langCode);

        // The old display is hidden before the lookup, so a failed selection leaves no display
        // made visible.
        if (currentChannel != null) {
            currentChannel.setVisible(false);
        }
        // An unknown code yields id 0, which has no display, so currentChannel becomes null and
        // false is returned; decode then skips caption data until a known language is selected.
        currentChannel = (CaptionDisplay)channelsById.get(idx);

        if (currentChannel == null) {
            return false;
        }
        currentChannel.setVisible(true);

        return true;
    }

    public void flush() {
        // Clears only the selected display's buffers; the other language's display keeps what it
        // held.
        if (currentChannel != null) {
            currentChannel.displayBuffer.clearAll();
            currentChannel.backBuffer.clearAll();
        }
    }
}
