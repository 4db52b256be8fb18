/*
 * Downloads a TTML document from a URL, parses it into a DOM and publishes one
 * EVENT_NEW_METADATA_TTML internal event per p element in document order. Each event carries begin
 * and end offsets in milliseconds and the paragraph text. parseTimestamp turns the clock strings
 * into those offsets, trying a fractional-seconds form first and a colon-separated form second. A
 * null URL or null download publishes nothing, and an XML or I/O failure is printed before any
 * event goes out.
 */
package com.jalvilix.androidsdk.player.metadata;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TtmlParser {
    private static final String TAG_PARAGRAPH = "p";
    private static final String BEGIN_ATTRIBUTE = "begin";
    private static final String END_ATTRIBUTE = "end";

    public static void loadTtml(String url) {
        if (url == null) {
            return;
        }
        String xml = JalvilixAsyncUtil.asyncWget(url, 5000);
        if (xml != null) {
            try {
                // Parse the downloaded document without resolving external entities
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // feature not supported by this parser
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputStream is = new ByteArrayInputStream(xml.getBytes());
                Document doc = builder.parse(is);

                // Publish ttml entities
                NodeList paragraphsList = doc.getElementsByTagName(TAG_PARAGRAPH);
                // getElementsByTagName matches p elements at any depth, so paragraphs nested in
                // other elements are published too.
                for (int i = 0; i < paragraphsList.getLength(); i++) {
                    Element paragraph = (Element) paragraphsList.item(i);
                    Bundle data = new Bundle();

                    // A time that neither form accepts becomes -1 instead of skipping the
                    // paragraph.
                    data.putLong("beginTime", parseTimestamp(paragraph.getAttribute(BEGIN_ATTRIBUTE)));
                    data.putLong("endTime",   parseTimestamp(paragraph.getAttribute(END_ATTRIBUTE)));
                    // Text of child elements is included, and inner newlines are deleted rather
                    // than replaced by spaces, so lines split by a newline are joined directly.
                    data.putString("text", paragraph.getTextContent().trim().replace("\n", ""));

                    JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_NEW_METADATA_TTML, data);
                }
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static long parseTimestamp(final String timestamp) {
        try {
            // hh:mm:ss.fff or hh:mm:ss:ff
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A one or two digit fraction is right-padded with zeros so that it is read as
            // tenths or hundredths of a second.
            String padded = timestamp.matches(".*\\.\\d{1,2}")
                    ? (timestamp + "00").substring(0, timestamp.lastIndexOf('.') + 4) : timestamp;
            // As an example, 00:00:01.5 is padded to 00:00:01.500 and parses to 1500.
            return dateFormat.parse("1970-01-01 " + padded).getTime();
        } catch (ParseException pe) {
            try {
                // Reached when the first form fails, for example on 00:00:05:12; SS reads the last
                // field as milliseconds, which gives 5012.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return dateFormat.parse("1970-01-01 " + timestamp).getTime();
            } catch (ParseException ignored) { }
        }
        // -1 marks a timestamp that neither format could parse.
        return -1;
    }
}
