/*
 * Feeds closed-caption byte triplets to a Cc608Decoder bound to a JalvilixCC608UI inside a
 * Robolectric activity, then reads the rows' text back. The tests cover pop-on captions that
 * appear only at end of caption, roll-up scrolling on carriage return, dropping pairs marked ES,
 * and a row 11 preamble. row(i) is zero-based, so caption row 15 is index 14.
 */
package com.jalvilix.androidsdk.player.caption;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.jalvilix.androidsdk.player.JalvilixCC608UI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cc608DecoderTest {
    /**
     * Channel markers: the tests expect pairs tagged EN to be shown and pairs tagged ES to be
     * dropped.
     */
    private static final int EN = 0xfc;
    private static final int ES = 0xfd;

    private JalvilixCC608UI view;
    private Cc608Decoder decoder;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new JalvilixCC608UI(activity);
        decoder = new Cc608Decoder(view);
    }

    /** Byte triplets: channel marker, then the two bytes of a pair (parity bits included). */
    private static byte[] triplets(int channel, int... pairs) {
        // Each two values become one 3-byte triplet, and integer division drops an odd trailing
        // value: five values give two triplets, six bytes. The (byte) cast keeps the low 8 bits,
        // so 0x94 keeps its bit pattern as a negative byte.
        byte[] out = new byte[pairs.length / 2 * 3];
        for (int i = 0; i < pairs.length / 2; i++) {
            out[i * 3] = (byte) channel;
            out[i * 3 + 1] = (byte) pairs[i * 2];
            out[i * 3 + 2] = (byte) pairs[i * 2 + 1];
        }
        return out;
    }

    private String row(int i) {
        return ((TextView) view.getRows()[i]).getText().toString();
    }

    @Test
    public void popOnCaptionShowsOnlyAfterEndOfCaption() {
        // resume caption loading, row 15 column 0, "HI!" and a blank, then end of caption
        decoder.decode(triplets(EN, 0x94, 0x20, 0x94, 0x70, 'H', 'I', '!', 0x80));
        // Before end of caption the text is still held off screen, so row index 14 is empty.
        assertEquals("", row(14));

        decoder.decode(triplets(EN, 0x94, 0x2f));
        assertEquals("HI!", row(14));
    }

    @Test
    public void rollUpCaptionMovesTheLastRowUpOnCarriageReturn() {
        // roll-up 2 rows, row 15, "AB", carriage return, "CD"
        decoder.decode(triplets(EN, 0x94, 0x25, 0x94, 0x70, 'A', 'B', 0x94, 0x2d, 'C', 'D'));

        assertEquals("AB", row(13));
        assertEquals("CD", row(14));
    }

    @Test
    public void pairsOfTheOtherLanguageChannelAreNotShown() {
        decoder.decode(triplets(ES, 0x94, 0x25, 0x94, 0x70, 'E', 'S'));
        // Row index 14 stays empty because every pair in the sequence carried the ES marker.
        assertEquals("", row(14));
    }

    @Test
    public void theRow11PreambleWritesToRow11() {
        // pop-on, row 11 column 0, "HI", end of caption
        decoder.decode(triplets(EN, 0x94, 0x20, 0x10, 0x40, 'H', 'I', 0x94, 0x2f));
        // Caption row 11 maps to row index 10.
        assertEquals("HI", row(10));
    }
}
