/*
 * Stand-in for the weather data service (data-services.wsi.com):
 * /200904-01/930205013/Weather/Report/<zip or lat/lon>?filter=N answers the location's report as the
 * XML that net/WeatherXmlParser and net/WeatherDailyXmlParser read, built from stubs/data/weather/<zip>.json:
 * <Location><City Name StateAbbr …> holding, by filter, 1 = CurrentObservation, 3 = HourlyForecast of
 * Hour, 4 = DailyForecast of Day, 7 = CurrentObservation and DailyForecast. A "lat/lon" location is the
 * data set's location within half a degree. A location with no data answers 404, as a service with
 * no report for it would.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import stubs.StubServers.Received;
import stubs.StubServers.Reply;

public class WeatherStub implements StubServers.Handler {
    public static final String HOST = "data-services.wsi.com";
    private static final String REPORT = "/200904-01/930205013/Weather/Report/";

    @Override
    public Reply handle(Received request) throws IOException {
        String path = request.uri.getPath();
        String query = request.uri.getQuery() == null ? "" : request.uri.getQuery();
        if (!path.startsWith(REPORT) || !query.matches("filter=[1347]")) {
            return new Reply(400, "text/xml", "<Error>Bad request</Error>".getBytes());
        }
        JsonObject report = report(path.substring(REPORT.length()));
        if (report == null) {
            return new Reply(404, "text/xml", "<Error>No data for this location</Error>".getBytes());
        }
        int filter = Integer.parseInt(query.substring("filter=".length()));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Location>\n");
        element(xml, "  ", "City", report.getAsJsonObject("City"), false);
        if (filter == 1 || filter == 7) {
            element(xml, "    ", "CurrentObservation", report.getAsJsonObject("CurrentObservation"), true);
        }
        if (filter == 3) {
            list(xml, "HourlyForecast", "Hour", report);
        }
        if (filter == 4 || filter == 7) {
            list(xml, "DailyForecast", "Day", report);
        }
        xml.append("  </City>\n</Location>\n");
        return Reply.xml(xml.toString());
    }

    /** The report of a zip code or of the data set's location nearest a "lat/lon" (within half a degree). */
    private static JsonObject report(String location) throws IOException {
        if (location.matches("\\d{5}")) {
            return Files.exists(StubServers.DATA.resolve("weather/" + location + ".json"))
                    ? StubServers.json("weather/" + location + ".json").getAsJsonObject() : null;
        }
        String[] latLon = location.split("/");
        if (latLon.length != 2) {
            return null;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(latLon[0]);
            lon = Double.parseDouble(latLon[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(StubServers.DATA.resolve("weather"), "*.json")) {
            for (Path file : files) {
                JsonObject report = StubServers.json("weather/" + file.getFileName()).getAsJsonObject();
                JsonObject city = report.getAsJsonObject("City");
                if (Math.abs(city.get("Lat").getAsDouble() - lat) <= 0.5 && Math.abs(city.get("Lon").getAsDouble() - lon) <= 0.5) {
                    return report;
                }
            }
        }
        return null;
    }

    private static void list(StringBuilder xml, String name, String itemName, JsonObject report) {
        xml.append("    <").append(name).append(">\n");
        for (JsonElement item : report.getAsJsonArray(itemName)) {
            element(xml, "      ", itemName, item.getAsJsonObject(), true);
        }
        xml.append("    </").append(name).append(">\n");
    }

    /** An element whose attributes are the object's members. */
    private static void element(StringBuilder xml, String indent, String name, JsonObject attributes, boolean empty) {
        xml.append(indent).append('<').append(name);
        for (Map.Entry<String, JsonElement> a : attributes.entrySet()) {
            xml.append(' ').append(a.getKey()).append("=\"").append(a.getValue().getAsString()
                    .replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
        }
        xml.append(empty ? "/>\n" : ">\n");
    }
}
