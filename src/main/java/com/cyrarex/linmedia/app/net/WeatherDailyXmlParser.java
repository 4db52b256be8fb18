package com.cyrarex.linmedia.app.net;

import android.util.Log;
import android.util.Xml;

import com.cyrarex.linmedia.app.model.weather.ForecastModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses the weather XML to retrieve the daily forecast
 */

public class WeatherDailyXmlParser {

    /**
     * Static variables for debugging
     */
    private static final String TAG = WeatherDailyXmlParser.class.getCanonicalName();

    /**
     * The caller passes in the stream and this method always closes it, even when parsing throws.
     * Returns a List of ForecastModel, or null if no City/DailyForecast element is found.
     */
    public List parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // This moves to the root start tag so the reader below begins inside it.
            parser.nextTag();
            return readLocation(parser);
        } finally {
            try {
                in.close();
            } catch (IOException ioe) {
                Log.d(TAG, "Exception when closing XML after reading from weather", ioe);
            }
        }
    }

    /**
     * Reads XML starting from "City" element.  This is contained in "Location"
     *
     * @param parser This is the XML parser
     * @return List<ForecastModel> containing the forecast
     * @throws IOException
     * @throws XmlPullParserException
     */
    private List readLocation(XmlPullParser parser) throws XmlPullParserException, IOException {
        List entries = null;

        // The loop stops at the first END_TAG at this level, which is the close of the root.
        // Siblings before City are skipped whole.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("City".equals(name)) {
                entries = readDailyForecast(parser);
                break;
            } else {
                skip(parser);
            }
        }
        return entries;
    }


    /**
     * Parses the 'City' element, looking for the 'DailyForecast' tag
     *
     * @param parser This is the XML parser
     * @return List<ForecastModel>
     * @throws IOException
     * @throws XmlPullParserException
     */
    private List readDailyForecast(XmlPullParser parser) throws XmlPullParserException, IOException {
        List entries = null;

        parser.require(XmlPullParser.START_TAG, null, "City");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("DailyForecast")) {
                entries = readDay(parser);
                break;
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    /**
     * Reads XML starting from 'DailyForecast' tag, collecting its 'Day' tags
     *
     * @param parser This is the XML parser
     * @return List<ForecastModel>
     * @throws IOException
     * @throws XmlPullParserException
     */
    private List readDay(XmlPullParser parser) throws XmlPullParserException, IOException {
        List entries = new ArrayList();

        parser.require(XmlPullParser.START_TAG, null, "DailyForecast");
        // The loop runs to END_DOCUMENT instead of the DailyForecast end tag. Any "Day" tags that
        // come after DailyForecast closes are therefore collected too.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("Day")) {
                    entries.add(readEntry(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return entries;
    }

    /**
     * Reads XML starting from 'Day', putting entries into a ForecastModel
     *
     * @param parser This is the XML parser
     * @return ForecastModel
     * @throws IOException
     * @throws XmlPullParserException
     */
    private ForecastModel readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "Day");

        ForecastModel day = new ForecastModel();

        // Pull out all the attributes
        String weekday = parser.getAttributeValue(null, "DayOfWk").substring(0, 3);
        day.setShortDay(weekday);


        try {
            day.setMinTemp(Integer.parseInt(parser.getAttributeValue(null, "LoTempF")));
        } catch (NumberFormatException e) {
            // Integer.MIN_VALUE marks a temperature that is missing or not numeric.
            // Integer.parseInt(null) also throws NumberFormatException, so a missing attribute
            // lands here as well.
            day.setMinTemp(Integer.MIN_VALUE);
        }

        try {
            day.setMaxTemp(Integer.parseInt(parser.getAttributeValue(null, "HiTempF")));
        } catch (NumberFormatException e) {
            day.setMaxTemp(Integer.MIN_VALUE);
        }
        day.setTempUnit("F");

        day.setMaxWindSpeed(parser.getAttributeValue(null, "WndSpdMph"));
        day.setWindUnit("mph");

        // Unlike the temperatures, this has no fallback. A missing or non-numeric PrecipChance
        // aborts the whole parse.
        day.setChanceOfRain(Integer.parseInt(parser.getAttributeValue(null, "PrecipChance")));

        day.setSkyText(parser.getAttributeValue(null, "SkyText"));

        day.setBasicWeatherIcon(parser.getAttributeValue(null, "IconCode"));

        day.setWindDirection(parser.getAttributeValue(null, "WndDirCardinal"));

        return day;
    }

    /**
     * Used by the readers to skip over an element and its children
     *
     * @param parser This is the XML parser
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must be on a START_TAG. depth counts open elements, so the loop returns right
        // after the matching END_TAG. For example, for <a><b/></a> the depth goes 1→2→1→0.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }

    }

}
