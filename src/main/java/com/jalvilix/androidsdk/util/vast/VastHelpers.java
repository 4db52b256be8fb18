package com.jalvilix.androidsdk.util.vast;

import android.text.Html;

import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static methods that make other things easier
 */
public class VastHelpers {

    private static final String logTag = "Helpers";
    private static final String CACHE_BUSTING_TOKEN = "[CACHEBUSTING]";
    private static Random random = new Random();

    /**
     * Basic Runnable that fires off a Url in a background thread
     */
    private static class FireTrackingRunnable implements Runnable {
        private String url;

        public FireTrackingRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // The response stream is not read, only closed; only the request matters for
            // tracking.
            InputStream is = JalvilixNetwork.getInputStream(url);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AnvtLog.w(logTag, "Unable to close tracking stream: " + url);
                }
            }
        }
    }

    /**
     * Helper that handles firing UrlTracking with cache busting support
     *
     * @param uri URI to ping that could contain the cache busting token
     */
    public static void FireTracking(String uri) {
        // A null URL is ignored rather than raising an error.
        if (uri != null) {
            uri = replaceCacheBusting(uri);
            // Each ping gets its own thread so the caller never waits on the network.
            new Thread(new FireTrackingRunnable(uri)).start();
        }
    }

    /**
     * Helper that handles cache busting a url
     *
     * @param url A url that could contain the cache busting token
     * @return A string that is ready for use in the network calls
     */
    private static String replaceCacheBusting(String url) {
        // Every occurrence of the token in one URL gets the same value, and each call draws a
        // fresh one.
        return url.replace(CACHE_BUSTING_TOKEN, randomCacheBuster());
    }

    /**
     * Uses the random generator to build a new cache buster
     *
     * @return A string containing the cache buster
     */
    private static String randomCacheBuster() {
        // The value may be negative, giving a leading minus sign in the URL.
        return String.valueOf(random.nextLong());
    }

    /**
     * parser.next() for the element loops, which run until their element's END_TAG: a document
     * that ends before its elements close is an error instead of an endless run of END_DOCUMENT.
     */
    public static int next(XmlPullParser parser) throws IOException, XmlPullParserException {
        int type = parser.next();
        if (type == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("Unexpected end of document", parser, null);
        }
        return type;
    }

    /**
     * Read and parse tags that contain only String data
     *
     * @param parser An XMLPullParser that is pointed to a text node
     * @return A trimmed string with the content of the node
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {

        String result = "";
        // Advances from the start tag; when text follows, nextTag moves onto the closing tag so
        // the caller resumes after the element.
        int next = parser.next();
        if (next == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        } else {
            // An empty element still returns an empty string, but the parser is then left on the
            // event after the start tag, not consumed past it.
            AnvtLog.w(logTag, "No text: " + parser.getName());
        }

        return result.trim();
    }


    /**
     * Reads all xml data into a string. Useful for data nodes that are unpredictable in their number
     * of attributes/elements it has.
     */
    public static String readInnerXmlAsText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must be called on a start tag; the outer element's own tags are not copied, only its
        // contents.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        StringBuilder result = new StringBuilder();
        int depth = 1;
        while (depth != 0) {
            int next = next(parser);
            switch (next) {
                case XmlPullParser.END_TAG:
                    depth--;
                    // Depth reaching zero means the closing tag of the outer element, which is not
                    // written out.
                    if (depth > 0) {
                        result.append("</" + parser.getName() + ">");
                    }
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    StringBuilder att = new StringBuilder();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String key = parser.getAttributeName(i);
                        String val = parser.getAttributeValue(i);
                        // Attribute values are copied unescaped, so a value holding a quote yields
                        // invalid markup.
                        att.append(key + "=\"" + val + "\" ");
                    }
                    result.append("<" + parser.getName() + " " + att.toString() + ">");
                    break;
                default:
                    // Text, CDATA and other events are appended as their raw text.
                    result.append(parser.getText());
                    break;
            }
        }
        return result.toString();
    }

    /**
     * Skip the current xml element we don't understand or care about
     *
     * @param parser an XmlPullParser positioned on a start tag
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must be called on a start tag; returns with the parser on the matching end tag, skipping
        // any nesting.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (next(parser)) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Attempts to parse the string, returning Integer.MIN_VALUE on error when not required
     */
    public static int stringToInt(String stringVal, boolean required) {
        return stringToInt(stringVal, required, Integer.MIN_VALUE);
    }


    /**
     * Attempts to parse the string, returning the override value when it is
     * missing or can't be parsed and no value is required
     *
     * @param stringVal     The string that may/may not be an int
     * @param required      If this function is required to return a value
     * @return              An integer that was gotten from parsing the string or specialOverrideValue
     */
    public static int stringToInt(String stringVal, boolean required, int specialOverrideValue) {
        if (!required) {
            if (stringVal != null) {
                try {
                    return Integer.parseInt(stringVal);
                } catch (java.lang.NumberFormatException e) {
                    AnvtLog.e(logTag, "Unable to parse string to int: " + stringVal);
                }
            }
            return specialOverrideValue;
        } else {
            // When required, a null or malformed value throws NumberFormatException instead of
            // returning a default.
            return Integer.parseInt(stringVal);
        }
    }

    /**
     * Attempts to parse the string, returning Long.MIN_VALUE on error when not required
     */
    public static long stringToLong(String stringVal, boolean required) {
        return stringToLong(stringVal, required, Long.MIN_VALUE);
    }

    /**
     * Attempts to parse the string, returning the override value on error when not required
     */
    public static long stringToLong(String stringVal, boolean required, long specialOverrideValue) {
        if (!required) {
            if (stringVal != null) {
                try {
                    return Long.parseLong(stringVal);
                } catch (java.lang.NumberFormatException e) {
                    AnvtLog.e(logTag, "Unable to parse string to long: " + stringVal);
                }
            }
            return specialOverrideValue;
        } else {
            return Long.parseLong(stringVal);
        }
    }

    /**
     * Attempts to parse the string, returning NaN on error when not required
     */
    public static double stringToDouble(String stringVal, boolean required) {
        return stringToDouble(stringVal, required, Double.NaN);
    }

    /**
     * Attempts to parse the string, returning the override value on error when not required
     */
    public static double stringToDouble(String stringVal, boolean required, double specialOverrideValue) {
        if (!required) {
            if (stringVal != null) {
                try {
                    return Double.parseDouble(stringVal);
                } catch (java.lang.NumberFormatException e) {
                    AnvtLog.e(logTag, "Unable to parse string to double: " + stringVal);
                }
            }
            return specialOverrideValue;
        } else {
            return Double.parseDouble(stringVal);
        }
    }

    /**
     * Attempts to parse the string, returning the override value when it is missing and not required
     */
    public static boolean stringToBoolean(String stringVal, boolean required, boolean specialOverrideValue) {
        if (!required) {
            if (stringVal != null) {
                try {
                    // Boolean.parseBoolean never throws; any text other than "true" in any case
                    // gives false, so the catch never runs.
                    return Boolean.parseBoolean(stringVal);
                } catch (java.lang.NumberFormatException e) {
                    AnvtLog.e(logTag, "Unable to parse string to boolean: " + stringVal);
                }
            }
            return specialOverrideValue;
        } else {
            // When required, null gives false rather than an error.
            return Boolean.parseBoolean(stringVal);
        }
    }

    /**
     * Attempts to parse the time string into milliseconds, returning Long.MIN_VALUE on error when not required
     *
     * @param stringVal a string in the "HH:MM:SS.mmm" format
     */
    public static long timeStringToLong(String stringVal, boolean required) {
        return timeStringToLong(stringVal, required, Long.MIN_VALUE);
    }

    /**
     * Attempts to parse the time string into milliseconds, returning the override value on error when not required
     *
     * @param stringVal a string in the "HH:MM:SS.mmm" format
     */
    public static long timeStringToLong(String stringVal, boolean required, long specialOverrideValue) {
        if (!required) {
            if (stringVal != null) {
                try {
                    return timeStringToLongHelper(stringVal, required, specialOverrideValue);
                } catch (Exception e) {
                    AnvtLog.e(logTag, "Unable to parse time string to long: " + stringVal);
                }
            }
            return specialOverrideValue;
        } else {
            return timeStringToLongHelper(stringVal, required, specialOverrideValue);
        }
    }

    public static long timeStringToLongHelper(String stringVal, boolean required, long specialOverrideValue) {
        // Expects exactly hours, minutes and seconds; "00:01:30.500" gives 0 + 60000 + 30500 =
        // 90500 ms.
        String[] splitStr = stringVal.split(":");

        // Hours and minutes are summed in int, so more than about 596 hours overflows before
        // widening to long.
        int rearTime = Integer.parseInt(splitStr[0]) * 3600000 + Integer.parseInt(splitStr[1]) * 60000;
        // Fractional seconds are truncated toward zero after scaling, so 1.9999 s gives 1999 ms.
        return rearTime + (long) (Double.parseDouble(splitStr[2]) * 1000);
    }

    /**
     * Attempts to parse a percent string such as "25%", returning NaN on error when not required
     */
    public static double percentStringToDouble(String stringVal, boolean required) {
        return percentStringToDouble(stringVal, required, Double.NaN);
    }

    /**
     * Attempts to parse a percent string such as "25%", returning the override value on error when not required
     */
    public static double percentStringToDouble(String stringVal, boolean required, double specialOverrideValue) {
        if (!required) {
            if (stringVal != null) {
                // Drops the last character whatever it is, so "25%" parses as 25.0, while "25"
                // becomes "2"; an empty string throws.
                return stringToDouble(stringVal.substring(0, stringVal.length() - 1), required, specialOverrideValue);
            } else {
                return specialOverrideValue;
            }
        } else {
            // The result is the percentage number itself, e.g. 25.0, not a fraction of 1.
            return stringToDouble(stringVal.substring(0, stringVal.length() - 1), required, specialOverrideValue);
        }
    }


    /**
     * Decode an xml string
     */
    public static String xmlDecode(String xmlString) {
        // Html.fromHtml also strips any markup tags and converts entities, so the result is plain
        // text.
        return Html.fromHtml(xmlString).toString();
    }


    /**
     * Returns a copy of string that is not null
     *
     * @param stringVal string to be checked for null
     * @return returns stringVal if not null
     * @throws com.jalvilix.androidsdk.util.vast.VastModels.VastException if stringVal is null
     */
    public static String requireString(String stringVal) throws VastModels.VastException {
        // Lets a missing required field surface as a VastException rather than a later
        // NullPointerException.
        if (stringVal == null) {
            throw new VastModels.VastException("Required string is null");
        } else {
            return stringVal;
        }
    }

    /**
     * Formats a list of strings into a single string in the form tag:{ name0:value0, name1:value1 }
     * Works for any number of parameters that alternate as key, value pairs
     *
     * @param tag  the tag that will be used to group all the parameters
     * @param args parameters to be formatted, must alternate as key, value pairs
     * @return the formatted string, or null if an odd number of arguments was passed
     */
    public static String namesAndValuesToString(String tag, Object... args) {
        // Keys and values must pair up; an odd count logs and returns null.
        if (args.length % 2 != 0) {
            AnvtLog.e(logTag, "namesAndValuesToString was passed an odd number of arguments");
            return null;
        }

        StringBuilder result = new StringBuilder();
        result.append(tag);
        result.append(":");
        result.append("{ ");

        // Stopping at length minus one keeps args[i + 1] in range.
        for (int i = 0, end = args.length - 1; i < end; i += 2) {

            result.append(args[i]);
            result.append(":");
            result.append(args[i + 1] != null ? args[i + 1] : "null");
            result.append(", ");
        }

        // Removes the trailing ", "; with no pairs it removes the "{ " instead, giving "tag: }".
        result.delete(result.length() - 2, result.length());
        result.append(" }");

        return result.toString();
    }

    public static JSONObject createTrackingEventJson(String type, String url) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("url", url);
        return json;
    }

}
