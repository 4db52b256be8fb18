/*
 * Stand-in for the station content API (api.newsdesk.example = R.string.rest_api_version + "." +
 * R.string.station_api_url). Every answer is computed from the station data set in stubs/data/station
 * in the JSON shapes the app's Gson models read (net/Api, rnet/endpoint): a category lists its
 * stories, a story is found by category and guid, the closings count is the length of the closings
 * list. Also serves the weather icons (R.string.station_weather_icon_url = <host>/weathericons/),
 * placeholder images, the web pages the app opens (radar, traffic, story links, terms) and the HLS
 * playlists of the videos it hands out (the video lists' and the stories'; any other answers 404).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

import stubs.StubServers.Received;
import stubs.StubServers.Reply;

public class StationStub implements StubServers.Handler {
    public static final String HOST = "api.newsdesk.example";
    public static final String BASE = "http://" + HOST + "/";

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("MM/dd/yyyy h:mm a", Locale.US).withZone(ZoneId.of("America/Chicago"));
    private static byte[] png;
    /** The renditions (name, bits per second, size) of every story and list video. */
    private static final String[][] VIDEO_RENDITIONS = {{"low", "800000", "640x360"}, {"high", "2500000", "1280x720"}};

    @Override
    public Reply handle(Received request) throws IOException {
        // The app builds some URLs with a doubled slash (BASE + "/radarint").
        String path = request.uri.getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        String[] p = path.split("/");
        switch (p[0]) {
            case "navigation_flat":
                return json(navigationFlat());
            case "get":
                return p.length == 2 ? json(category(p[1])) : p.length == 3 ? json(article(p[1], p[2])) : null;
            case "story_detail":
                return p.length == 3 ? json(storyDetail(p[1], p[2])) : null;
            case "breaking":
                return json(breaking());
            case "closings_alerts_count":
                return json(closingsAlertsCount());
            case "closings_alerts":
                return json(closingsAlerts());
            case "gallery":
                return p.length == 2 ? json(gallery(p[1])) : null;
            case "video_category_list":
                return p.length == 2 ? json(videoCategoryList(p[1])) : null;
            case "video_list":
                return p.length == 2 ? json(videoList(p[1])) : null;
            case "blog_list":
                return p.length == 2 ? json(blogList(p[1])) : null;
            case "contact":
                return json(station().get("contact"));
            case "locations":
                return json(locations());
            case "toolbar":
                return json(toolbar());
            case "ajax":
                return p.length == 2 && p[1].equals("sun") ? json(station().get("sun")) : null;
            case "storelink":
                return html(station().get("store").getAsString(), "Get the app from your store.");
            case "radarint":
                return radar();
            case "trafficint":
                return p.length == 2 ? traffic(p[1]) : null;
            case "story":
                return p.length == 3 ? storyPage(p[1], p[2]) : null;
            case "terms":
            case "privacy":
            case "about":
                return html(brand() + " " + p[0], "<p>" + station().getAsJsonObject("station").get("copyright").getAsString() + "</p>");
            case "weathericons":
            case "images":
                // Every weather icon and every image size (small, medium, large, max, thumb) gets
                // the same grey PNG here, whatever name the path asks for. The station instead
                // serves the picture that the path names.
                return new Reply(200, "image/png", placeholderPng());
            case "media":
                return p.length == 3 && videoIds().contains(p[1]) ? LivestreamStub.hls(p[2], VIDEO_RENDITIONS, true) : null;
            default:
                return null;
        }
    }

    // ---- the data set

    /** Changes tests make to the data set, by file name; cleared before each test (StubServerRule). */
    private static final Map<String, UnaryOperator<String>> EDITS = new ConcurrentHashMap<>();

    /**
     * Changes a data file's text (e.g. "stories.json") as the station would change it (a story
     * published, a story no longer breaking) until the next test starts. Text, not Gson trees: a
     * Robolectric test and this server load Gson in different class loaders.
     */
    public static void edit(String file, UnaryOperator<String> edit) {
        EDITS.merge(file, edit, (a, b) -> text -> b.apply(a.apply(text)));
    }

    static void clearEdits() {
        EDITS.clear();
    }

    private static JsonElement data(String file) throws IOException {
        String text = StubServers.data("station/" + file);
        UnaryOperator<String> edit = EDITS.get(file);
        return JsonParser.parseString(edit == null ? text : edit.apply(text));
    }

    static JsonObject station() throws IOException {
        return data("station.json").getAsJsonObject();
    }

    static JsonArray navigation() throws IOException {
        return data("navigation.json").getAsJsonArray();
    }

    static JsonObject menuItem(String categoryId) throws IOException {
        for (JsonElement item : navigation()) {
            if (item.getAsJsonObject().get("category_id").getAsString().equals(categoryId)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The stories of a category, newest first. */
    static List<JsonObject> stories(String categoryId) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data("stories.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("category_id").getAsString().equals(categoryId)) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort(Comparator.comparingLong((JsonObject s) -> s.get("pubepoch").getAsLong()).reversed());
        return out;
    }

    private static String brand() throws IOException {
        return station().getAsJsonObject("station").get("brand").getAsString();
    }

    private static String ntversion() throws IOException {
        return station().get("ntversion").getAsString();
    }

    // ---- answers

    private static JsonObject navigationFlat() throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("ntversion", ntversion());
        out.add("navigation", navigation());
        out.add("station", station().get("station"));
        return out;
    }

    /** get/<id>: a stream item's stream, the weather landing's forecast story, else the category's headlines. */
    private static JsonObject category(String categoryId) throws IOException {
        JsonObject item = menuItem(categoryId);
        if (item == null) {
            return null;
        }
        String type = item.get("type").getAsString();
        if (type.equals("stream")) {
            JsonObject stream = data("streams.json").getAsJsonObject().getAsJsonObject(categoryId).deepCopy();
            stream.remove("now_streaming");
            stream.addProperty("ntversion", ntversion());
            stream.addProperty("category_id", categoryId);
            stream.addProperty("type", "stream");
            stream.addProperty("name", item.get("category_name").getAsString());
            return stream;
        }
        if (type.equals("pmc")) {
            List<JsonObject> stories = stories(categoryId);
            return stories.isEmpty() ? null : storyAnswer(stories.get(0));
        }
        JsonObject out = new JsonObject();
        out.addProperty("category_id", Integer.parseInt(categoryId));
        out.addProperty("category_name", item.get("category_name").getAsString());
        out.addProperty("ntversion", ntversion());
        out.addProperty("type", type);
        JsonArray list = new JsonArray();
        for (JsonObject story : stories(categoryId)) {
            JsonObject s = story(story);
            s.addProperty("index", list.size());
            list.add(s);
        }
        out.add("stories", list);
        return out;
    }

    /** get/<cat>/<guid>: {"type":"story","story":…} or, in a blog, {"type":"blog_post","post":…}. */
    private static JsonObject article(String categoryId, String guid) throws IOException {
        JsonObject story = findStory(categoryId, guid);
        if (story != null) {
            return storyAnswer(story);
        }
        JsonObject post = findPost(categoryId, guid);
        if (post == null) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", "blog_post");
        out.add("post", post);
        return out;
    }

    private static JsonObject storyDetail(String categoryId, String guid) throws IOException {
        JsonObject story = findStory(categoryId, guid);
        if (story == null) {
            return null;
        }
        JsonObject out = storyAnswer(story);
        out.addProperty("category_id", Integer.parseInt(categoryId));
        return out;
    }

    private static JsonObject storyAnswer(JsonObject story) {
        JsonObject out = new JsonObject();
        out.addProperty("type", "story");
        out.add("story", story(story));
        return out;
    }

    private static JsonObject findStory(String categoryId, String guid) throws IOException {
        for (JsonObject story : stories(categoryId)) {
            if (story.get("guid").getAsString().equals(guid)) {
                return story;
            }
        }
        return null;
    }

    private static JsonObject findPost(String categoryId, String guid) throws IOException {
        JsonObject blog = data("blogs.json").getAsJsonObject().getAsJsonObject(categoryId);
        if (blog != null) {
            for (JsonElement e : blog.getAsJsonArray("posts")) {
                if (e.getAsJsonObject().get("guid").getAsString().equals(guid)) {
                    return post(categoryId, e.getAsJsonObject());
                }
            }
        }
        return null;
    }

    /** A story as the story models read it (MultiStoryModel in lists, SingleStoryModel alone). */
    private static JsonObject story(JsonObject data) {
        JsonObject s = data.deepCopy();
        String category = s.remove("category_id").getAsString();
        s.remove("breaking");
        String guid = s.get("guid").getAsString();
        if (!s.has("title")) {
            s.add("title", s.get("headline"));
        }
        s.addProperty("pubdate", date(s.get("pubepoch").getAsLong()));
        s.addProperty("editdate", date(s.get("editepoch").getAsLong()));
        s.addProperty("link", BASE + "story/" + category + "/" + guid);
        s.add("image", image(s.remove("image").getAsString(), s.remove("caption").getAsString()));
        if (s.has("images")) {
            JsonArray images = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("images")) {
                JsonObject i = e.getAsJsonObject();
                images.add(image(i.get("image").getAsString(), i.get("caption").getAsString()));
            }
            s.add("images", images);
        }
        if (s.has("video")) {
            String video = s.remove("video").getAsString();
            s.addProperty("video", video(video, null));
            s.addProperty("low_video", video(video, "low"));
            s.addProperty("high_video", video(video, "high"));
            s.addProperty("video_thumbnail", BASE + "images/" + video + "/thumb.png");
        }
        return s;
    }

    private static JsonObject post(String categoryId, JsonObject data) {
        JsonObject p = data.deepCopy();
        p.addProperty("link", BASE + "story/" + categoryId + "/" + p.get("guid").getAsString());
        p.addProperty("image", BASE + "images/" + p.get("image").getAsString() + "/large.png");
        return p;
    }

    private static JsonObject image(String name, String caption) {
        JsonObject i = new JsonObject();
        i.addProperty("caption", caption);
        for (String size : new String[] {"small", "medium", "large", "max"}) {
            i.addProperty(size, BASE + "images/" + name + "/" + size + ".png");
        }
        return i;
    }

    /** The ids of the videos handed out: the video lists' and the stories'. */
    private static Set<String> videoIds() throws IOException {
        Set<String> ids = new HashSet<>();
        for (var c : data("videos.json").getAsJsonObject().getAsJsonObject("categories").entrySet()) {
            for (JsonElement v : c.getValue().getAsJsonObject().getAsJsonArray("videos")) {
                ids.add(v.getAsJsonObject().get("id").getAsString());
            }
        }
        for (JsonElement s : data("stories.json").getAsJsonArray()) {
            if (s.getAsJsonObject().has("video")) {
                ids.add(s.getAsJsonObject().get("video").getAsString());
            }
        }
        return ids;
    }

    /** A video's HLS master playlist, or one of its two renditions. */
    private static String video(String name, String rendition) {
        return BASE + "media/" + name + "/" + (rendition == null ? "master" : rendition) + ".m3u8";
    }

    private static String date(long epochSeconds) {
        return DATE.format(Instant.ofEpochSecond(epochSeconds));
    }

    /** The newest story marked breaking (the station's breaking category) and the stream now on air. */
    private static JsonObject breaking() throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("ntversion", ntversion());
        out.addProperty("host", HOST);
        String category = station().getAsJsonObject("station").get("breaking_category").getAsString();
        for (JsonObject story : stories(category)) {
            if (story.has("breaking") && story.get("breaking").getAsBoolean()) {
                JsonObject b = new JsonObject();
                String link = BASE + "story/" + category + "/" + story.get("guid").getAsString();
                b.add("guid", story.get("guid"));
                b.add("headline", story.get("headline"));
                b.addProperty("lastedit", date(story.get("editepoch").getAsLong()));
                b.addProperty("link", link);
                b.addProperty("link2013", link);
                b.addProperty("resplink", link);
                out.add("breaking", b);
                break;
            }
        }
        for (var e : data("streams.json").getAsJsonObject().entrySet()) {
            JsonObject stream = e.getValue().getAsJsonObject();
            if (stream.has("now_streaming") && stream.get("now_streaming").getAsBoolean()) {
                JsonObject s = new JsonObject();
                String link = BASE + "stream/" + e.getKey();
                s.addProperty("title", menuItem(e.getKey()).get("category_name").getAsString());
                s.addProperty("link", link);
                s.addProperty("link2013", link);
                s.addProperty("resplink", link);
                out.add("now_streaming", s);
                break;
            }
        }
        return out;
    }

    private static JsonObject closingsAlerts() throws IOException {
        return data("closings.json").getAsJsonObject();
    }

    /** Counts the closings and the alerts by kind (the last word of the alert's title). */
    private static JsonObject closingsAlertsCount() throws IOException {
        JsonObject data = closingsAlerts();
        int closings = data.getAsJsonArray("closings").size();
        int warnings = 0;
        int watches = 0;
        int advisories = 0;
        JsonArray alerts = data.getAsJsonArray("alerts");
        for (JsonElement e : alerts) {
            String title = e.getAsJsonObject().get("title").getAsString();
            if (title.endsWith("Warning")) {
                warnings++;
            } else if (title.endsWith("Watch")) {
                watches++;
            } else if (title.endsWith("Advisory")) {
                advisories++;
            }
        }
        JsonObject closingCount = new JsonObject();
        closingCount.addProperty("total", closings);
        closingCount.addProperty("text", closings + (closings == 1 ? " closing" : " closings"));
        JsonObject alertsCount = new JsonObject();
        alertsCount.addProperty("total", alerts.size());
        alertsCount.addProperty("warnings", warnings);
        alertsCount.addProperty("watches", watches);
        alertsCount.addProperty("advisories", advisories);
        alertsCount.addProperty("text", alerts.size() + (alerts.size() == 1 ? " alert" : " alerts"));
        JsonObject out = new JsonObject();
        out.add("closing_count", closingCount);
        out.add("alerts_count", alertsCount);
        return out;
    }

    private static JsonObject gallery(String categoryId) throws IOException {
        JsonObject data = data("galleries.json").getAsJsonObject().getAsJsonObject(categoryId);
        if (data == null) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("category_id", categoryId);
        out.addProperty("ntversion", ntversion());
        out.addProperty("type", "gallery");
        JsonObject title = new JsonObject();
        title.add("title", data.get("title"));
        out.add("gallery", title);
        JsonArray images = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("images")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            String name = i.remove("image").getAsString();
            i.addProperty("url", BASE + "images/" + name + "/max.png");
            i.addProperty("thumb", BASE + "images/" + name + "/small.png");
            images.add(i);
        }
        out.add("images", images);
        return out;
    }

    private static JsonObject videoCategoryList(String categoryId) throws IOException {
        JsonObject data = data("videos.json").getAsJsonObject();
        JsonArray ids = data.getAsJsonObject("lists").getAsJsonArray(categoryId);
        if (ids == null) {
            return null;
        }
        JsonArray shells = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject shell = new JsonObject();
            shell.add("category_id", id);
            shell.add("name", data.getAsJsonObject("categories").getAsJsonObject(id.getAsString()).get("name"));
            shells.add(shell);
        }
        JsonObject out = new JsonObject();
        out.addProperty("category_id", categoryId);
        out.addProperty("type", "video");
        out.add("video_categories", shells);
        return out;
    }

    private static JsonObject videoList(String categoryId) throws IOException {
        JsonObject data = data("videos.json").getAsJsonObject().getAsJsonObject("categories").getAsJsonObject(categoryId);
        if (data == null) {
            return null;
        }
        JsonArray videos = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            String id = v.remove("id").getAsString();
            v.addProperty("video", video(id, null));
            v.addProperty("thumbnail", BASE + "images/" + id + "/thumb.png");
            v.add("image", image(id, v.get("title").getAsString()));
            videos.add(v);
        }
        JsonObject out = new JsonObject();
        out.addProperty("category_id", categoryId);
        out.addProperty("type", "video_list");
        out.add("videos", videos);
        return out;
    }

    private static JsonObject blogList(String categoryId) throws IOException {
        JsonObject data = data("blogs.json").getAsJsonObject().getAsJsonObject(categoryId);
        if (data == null) {
            return null;
        }
        JsonObject meta = new JsonObject();
        meta.add("title", data.get("title"));
        JsonArray posts = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("posts")) {
            posts.add(post(categoryId, e.getAsJsonObject()));
        }
        JsonObject out = new JsonObject();
        out.addProperty("category_id", Integer.parseInt(categoryId));
        out.addProperty("ntversion", ntversion());
        out.addProperty("type", "blog");
        out.add("meta", meta);
        out.add("posts", posts);
        return out;
    }

    private static JsonObject locations() throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("type", "locations");
        out.add("locations", data("locations.json"));
        return out;
    }

    private static JsonObject toolbar() throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("ntversion", ntversion());
        out.add("buttons", data("toolbar.json"));
        return out;
    }

    private static Reply radar() throws IOException {
        JsonObject s = station().getAsJsonObject("station");
        return html(brand() + " Interactive Radar", "<div id=\"radar\" data-lat=\"" + s.get("radar_default_latitude").getAsString()
                + "\" data-lon=\"" + s.get("radar_default_longitude").getAsString() + "\"></div>");
    }

    private static Reply traffic(String categoryId) throws IOException {
        JsonObject item = menuItem(categoryId);
        return item == null || !item.get("type").getAsString().equals("traffic") ? null
                : html(brand() + " " + item.get("category_name").getAsString(), "<div id=\"traffic-map\"></div>");
    }

    /** The web page a story's or a blog post's link opens. */
    private static Reply storyPage(String categoryId, String guid) throws IOException {
        JsonObject story = findStory(categoryId, guid);
        if (story != null) {
            return html(story.get("headline").getAsString(), story.get("story").getAsString());
        }
        JsonObject post = findPost(categoryId, guid);
        return post == null ? null : html(post.get("headline").getAsString(), post.get("content").getAsString());
    }

    // ---- replies

    private static Reply json(JsonElement body) {
        return body == null ? null : Reply.json(body.toString());
    }

    private static Reply html(String title, String body) {
        return Reply.text("text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    /** A 16x16 grey PNG, made once. */
    static synchronized byte[] placeholderPng() {
        if (png == null) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    image.setRGB(x, y, Color.GRAY.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            png = out.toByteArray();
        }
        return png;
    }
}
