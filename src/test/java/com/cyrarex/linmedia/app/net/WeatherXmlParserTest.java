/*
 * Parses a minimal weather report, a city with only a current observation, through
 * WeatherXmlParser.parseForStation from a UTF-8 byte stream. It checks that the missing daily
 * forecast leaves sunrise null while temperature and sky text still come through as strings.
 */
package com.cyrarex.linmedia.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrarex.linmedia.app.model.FullConditions;

import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.StubTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(StubTestRunner.class)
public class WeatherXmlParserTest {
    @Test
    public void aReportWithoutADailyForecastStillGivesTheCurrentConditions() throws Exception {
        String report = "<?xml version=\"1.0\"?>\n<Location>\n  <City Name=\"Springfield\" StateAbbr=\"IL\">\n"
                + "    <CurrentObservation TempF=\"34\" Sky=\"Cloudy\"/>\n  </City>\n</Location>\n";

        FullConditions conditions = new WeatherXmlParser().parseForStation(
                new ByteArrayInputStream(report.getBytes(StandardCharsets.UTF_8)));

        assertEquals("34", conditions.getTemp());
        assertEquals("Cloudy", conditions.getSkyText());
        assertNull(conditions.getSunrise());
    }
}
