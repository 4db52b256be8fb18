/*
 * Stand-in for the video platform the video SDK (com.jalvilix.androidsdk) talks to, on
 * videoplatform.example, plus the collectors its config and code name (realtime-reports.example,
 * test.heartbeat.com), from the data in stubs/data/videoplatform:
 *   GET  /config/<anvack>.json   the backend config JalvilixConfig downloads (config/<anvack>.json)
 *   GET  /api/time               {"server_time": now, in seconds}
 *   POST /api/video/<id>         the video info of <id> (videos/<id>.json); the request must carry
 *                                the SDK's signature (api.anvstk = md5 of anvack|anvrid|anvts|secret,
 *                                the secret of the anvack in accounts.json, anvts within 5 minutes),
 *                                else, like an unknown id, the answer is an "exception" object;
 *                                for id "xurl" the info plays the posted content.xurl
 *   GET  /play/<id>              the play info of a platform VOD ({"master_m3u8": ...}, play/<id>.json)
 *   GET  /hls/..., /vast/...     playlists and ad documents, as files
 *   GET  /track/...              ad tracking pings, answered with 200
 * The collectors answer every request with 200 and an empty body; StubServers keeps what they get.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class VideoPlatformStub implements StubServers.Handler {
    public static final String HOST = "videoplatform.example";
    public static final String[] COLLECTORS = {"realtime-reports.example", "test.heartbeat.com"};
    private static final String DIR = "videoplatform/";

    /** Registers the platform and its collectors with StubServers. */
    public static void register() {
        StubServers.register(HOST, new VideoPlatformStub());
        for (String collector : COLLECTORS) {
            StubServers.register(collector, request -> new StubServers.Reply(200, "text/plain", new byte[0]));
        }
    }

    @Override
    public StubServers.Reply handle(StubServers.Received request) throws IOException {
        String path = request.uri.getPath();
        if (path.startsWith("/config/") || path.startsWith("/hls/") || path.startsWith("/vast/")) {
            return file(path.substring(1));
        }
        if (path.startsWith("/play/")) {
            return file("play/" + path.substring("/play/".length()) + ".json");
        }
        if (path.startsWith("/track/")) {
            return new StubServers.Reply(200, "text/plain", new byte[0]);
        }
        if (path.equals("/api/time")) {
            return StubServers.Reply.json("{\"server_time\":\"" + System.currentTimeMillis() / 1000 + "\"}");
        }
        if (path.startsWith("/api/video/") && "POST".equals(request.method)) {
            return StubServers.Reply.json(videoInfo(path.substring("/api/video/".length()),
                    query(request, "anvack"), request.body).toString());
        }
        return StubServers.Reply.notFound();
    }

    private static StubServers.Reply file(String relative) throws IOException {
        if (relative.contains("..") || !Files.isRegularFile(StubServers.DATA.resolve(DIR + relative))) {
            return StubServers.Reply.notFound();
        }
        String contentType = relative.endsWith(".json") ? "application/json"
                : relative.endsWith(".m3u8") ? "application/x-mpegURL" : "text/xml";
        return StubServers.Reply.text(contentType, StubServers.data(DIR + relative));
    }

    private static JsonObject videoInfo(String id, String anvack, String body) throws IOException {
        try {
            JsonObject post = JsonParser.parseString(body).getAsJsonObject();
            if (!signed(anvack, post.getAsJsonObject("api"))) {
                return exception(401, "Invalid request signature");
            }
            if (id.equals("xurl")) {
                JsonObject content = post.getAsJsonObject("content");
                JsonObject url = new JsonObject();
                url.addProperty("format", content.get("video_format").getAsString());
                url.addProperty("embed_url", content.get("xurl").getAsString());
                JsonArray urls = new JsonArray();
                urls.add(url);
                JsonObject info = new JsonObject();
                info.addProperty("video_type", "0".equals(content.get("video_type").getAsString()) ? 0 : 2);
                info.add("published_urls", urls);
                return info;
            }
            if (!id.matches("[A-Za-z0-9-]+") || !Files.isRegularFile(StubServers.DATA.resolve(DIR + "videos/" + id + ".json"))) {
                return exception(404, "Video not found");
            }
            return JsonParser.parseString(StubServers.data(DIR + "videos/" + id + ".json")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            return exception(400, "Bad request");
        }
    }

    /** Checks api.anvstk against md5(anvack|anvrid|anvts|secret) and the time stamp's age. */
    static boolean signed(String anvack, JsonObject api) throws IOException {
        if (anvack == null || api == null || !api.has("anvts") || !api.has("anvrid") || !api.has("anvstk")) {
            return false;
        }
        JsonObject accounts = JsonParser.parseString(StubServers.data(DIR + "accounts.json")).getAsJsonObject();
        long ts = api.get("anvts").getAsLong();
        if (!accounts.has(anvack) || Math.abs(System.currentTimeMillis() / 1000 - ts) > 300) {
            return false;
        }
        String secret = accounts.get(anvack).getAsString();
        return md5(anvack + "|" + api.get("anvrid").getAsString() + "|" + ts + "|" + secret)
                .equals(api.get("anvstk").getAsString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject exception(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("user_msg", message);
        JsonObject reply = new JsonObject();
        reply.add("exception", error);
        return reply;
    }

    private static String query(StubServers.Received request, String name) {
        String query = request.uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
