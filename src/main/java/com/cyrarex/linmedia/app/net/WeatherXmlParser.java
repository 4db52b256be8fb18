package com.cyrarex.linmedia.app.net;

import android.util.Log;
import android.util.Xml;

import com.cyrarex.linmedia.app.model.FullConditions;
import com.cyrarex.linmedia.app.model.weather.CurrentConditionsModel;
import com.cyrarex.linmedia.app.model.weather.HourlyForecastModel;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherXmlParser {

    /**
     * The API timestamp is parsed with Locale.US so that "AM/PM" parses the same on any device.
     * SimpleDateFormat is not thread-safe, so one parser instance must not be shared across
     * threads.
     */
    DateFormat mDateFormatApi = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    /**
     * The output uses the device default locale. For example, "06/01/2015 03:00:00 PM" becomes "3
     * PM".
     */
    DateFormat mDateFormatNeeded = new SimpleDateFormat("h a");
    /**
     * Static variables for debugging
     */
    private static final String TAG = WeatherXmlParser.class.getCanonicalName();

    /**
     * This closes the stream in every case. A close failure is not caught here, so it can replace
     * a parse exception.
     */
    public List<HourlyForecastModel> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readCity(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Unlike parse(), this does not call nextTag() first, because readStation makes its own fixed
     * number of nextTag() steps.
     */
    public FullConditions parseForStation(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            return readStation(parser);
        } finally {
            in.close();
        }
    }

    public CurrentConditionsModel parseCurrentConditions(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            return readCurrentConditions(parser);
        } finally {
            in.close();
        }
    }

    private CurrentConditionsModel readCurrentConditions(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        String icon, temp, city, state;

        // We don't need the Location tag right now.
        parser.nextTag();
        parser.nextTag();
        city = parser.getAttributeValue(null, "Name"); // location name
        state = parser.getAttributeValue(null, "StateAbbr"); // state

        parser.nextTag();
        temp = parser.getAttributeValue(null, "TempF"); // current temp
        icon = parser.getAttributeValue(null, "IconCode"); // icon code

        return new CurrentConditionsModel(city, state, temp, icon);

    }

    private FullConditions readStation(XmlPullParser parser) throws XmlPullParserException, IOException {
        String pressure, visibility, dewpoint, htemp, ltemp, sky, windspeed, winddir, humidity, currenttemp, fltemp, icon, sunrise, sunset, conditions, city, state;

        // We don't need the Location tag right now.
        parser.nextTag();
        // The same positional layout as readCurrentConditions: first the location, then the
        // observation element with all the attributes read below.
        parser.nextTag();
        city = parser.getAttributeValue(null, "Name"); // location name
        state = parser.getAttributeValue(null, "StateAbbr"); // state

        parser.nextTag();
        pressure = parser.getAttributeValue(null, "Pressure"); // pressure
        visibility = parser.getAttributeValue(null, "Visibility"); // visibility
        dewpoint = parser.getAttributeValue(null, "DewPtF"); // Dewpoint
        htemp = parser.getAttributeValue(null, "TwentyFourHrMax"); // high for the past 24h
        ltemp = parser.getAttributeValue(null, "TwentyFourHrMin"); // low for the past 24h
        sky = parser.getAttributeValue(null, "Sky"); // sky conditions
        windspeed = parser.getAttributeValue(null, "WndSpdMph");
        winddir = parser.getAttributeValue(null, "WndDirCardinal");
        humidity = parser.getAttributeValue(null, "RelHumidity");
        currenttemp = parser.getAttributeValue(null, "TempF"); // Temperature
        fltemp = parser.getAttributeValue(null, "FeelsLikeF"); // "Feels like" temperature
        icon = parser.getAttributeValue(null, "IconCode"); // icon code
        // This advances until the first "Day" tag, checking both start and end events. If no Day
        // exists it stops at the end of the document (where next() would return END_DOCUMENT for
        // ever) and the sunrise, sunset and conditions stay null.
        while (!"Day".equals(parser.getName()) && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            parser.next();
        }
        sunrise = parser.getAttributeValue(null, "Sunrise");
        sunset = parser.getAttributeValue(null, "Sunset");
        conditions = parser.getAttributeValue(null, "ShortPhrase");

        return new FullConditions(city, state, currenttemp, fltemp, icon, sky, conditions, sunrise, sunset, htemp, ltemp, pressure, visibility, dewpoint, windspeed, winddir, humidity);

    }


    /**
     * Parses XML starting from the "City element"
     *
     * @param parser This is the XML parser
     * @return List containing the hourly forecast
     * @throws IOException
     * @throws XmlPullParserException
     */

// Searches through the XML for the 'City' tag.  If it finds it, pass the parser on to be read, if not, skip
    private List<HourlyForecastModel> readCity(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<HourlyForecastModel> entries = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("City".equals(name)) {
                entries = readHourlyForecast(parser);
                break;
            } else {
                skip(parser);
            }
        }
        return entries;
    }


    /**
     * Parses the 'City' element, looking for 'HourlyForecast'
     *
     * @param parser This is the XML parser
     * @return List containing the hourly forecast
     * @throws IOException
     * @throws XmlPullParserException
     */
    private List<HourlyForecastModel> readHourlyForecast(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<HourlyForecastModel> entries = null;

        parser.require(XmlPullParser.START_TAG, null, "City");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("HourlyForecast".equals(name)) {
                entries = readHour(parser);
                break;
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    /**
     * Parses XML starting from 'HourlyForecast', collecting its 'Hour' tags
     *
     * @param parser This is the XML parser
     * @return List containing the hourly forecast, capped at 24 hours
     * @throws IOException
     * @throws XmlPullParserException
     */
    private List<HourlyForecastModel> readHour(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<HourlyForecastModel> entries = new ArrayList<HourlyForecastModel>();

        parser.require(XmlPullParser.START_TAG, null, "HourlyForecast");

        // As in the daily parser, this runs to END_DOCUMENT, so "Hour" tags outside HourlyForecast
        // also count until the cap is reached.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // The list is capped at 24 hours. The check runs after next(), so one extra event is
            // consumed before the loop stops.
            if (entries.size() >= 24) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("Hour".equals(name)) {
                    entries.add(readEntry(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return entries;
    }

    // Reads the attributes of a single 'Hour' tag into an HourlyForecastModel
    private HourlyForecastModel readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "Hour");
        String time = null;
        String temperature = null, iconlink = null, precip = null, windDir = null, wind = null, humidity = null, uvIndex = null, uvDesc = null;


        // These are all of the attributes we pull from.  Stored in: time, temperature, iconlink, precip, wind, humidity,
        // UV index and UV description
        String tmp = parser.getAttributeValue(null, "ValidDateLocal");
        try {
            // A null ValidDateLocal makes parse throw NullPointerException, which this catch does
            // not handle.
            Log.d("time", Long.toString(mDateFormatApi.parse(tmp).getTime()));
            // The timestamp is parsed twice, once for the log and once for formatting. If
            // ValidDateLocal does not parse, time stays null.
            time = mDateFormatNeeded.format(mDateFormatApi.parse(tmp));
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing weather XML", e);
        }
        temperature = parser.getAttributeValue(null, "TempF");
        iconlink = parser.getAttributeValue(null, "IconCode");
        precip = parser.getAttributeValue(null, "PrecipChance");
        windDir = parser.getAttributeValue(null, "WndDirCardinal");
        wind = parser.getAttributeValue(null, "WndSpdMph");
        humidity = parser.getAttributeValue(null, "RelHumidity");
        uvIndex = parser.getAttributeValue(null, "UvIdx");
        uvDesc = parser.getAttributeValue(null, "UvDescr");

        // Missing attributes produce strings such as "null °F", because the concatenation does not
        // check for null.
        return new HourlyForecastModel(time, iconlink, temperature + " °F", precip, windDir + "  " + wind + " mph", humidity, uvIndex, uvDesc);
    }

    /**
     * Grabs the text from a tag
     *
     * @throws XmlPullParserException, IOException
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // This returns "" when the next event is not text, for example for an empty element. In
        // that case the parser is left on that event rather than moved past the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Used by the readers to skip over an element and its children
     *
     * @param parser This is the XML parser
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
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
