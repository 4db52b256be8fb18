/*
 * Stand-in for the live-stream provider's API (api.new.livestream.com): an event's viewing info
 * (accounts/<account>/events/<event>/viewing_info, read by Api.getLivestreamRTSP under the key
 * "streamInfo" into StreamViewInfoModel), computed from stubs/data/livestream/events.json. A live event
 * gets play, HLS and RTSP URLs, and its HLS playlists and segments are served here too; an event that
 * is not live has no URL to play.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import stubs.StubServers.Received;
import stubs.StubServers.Reply;

public class LivestreamStub implements StubServers.Handler {
    public static final String HOST = "api.new.livestream.com";

    @Override
    public Reply handle(Received request) throws IOException {
        // accounts/<account>/events/<event>/<what>[/<file>]
        String[] p = request.uri.getPath().replaceAll("^/+", "").split("/");
        if (p.length < 5 || !p[0].equals("accounts") || !p[2].equals("events")) {
            return null;
        }
        JsonObject event = StubServers.json("livestream/events.json").getAsJsonObject().getAsJsonObject(p[1] + "/" + p[3]);
        if (event == null) {
            return null;
        }
        String base = "://" + HOST + "/accounts/" + p[1] + "/events/" + p[3] + "/";
        boolean live = event.get("is_live").getAsBoolean();
        if (p.length == 5 && p[4].equals("viewing_info")) {
            JsonObject info = event.deepCopy();
            info.addProperty("thumbnail_url", "http" + base + "thumbnail.png");
            if (live) {
                info.addProperty("play_url", "http" + base + "live/master.m3u8");
                info.addProperty("secure_play_url", "https" + base + "live/master.m3u8");
                info.addProperty("m3u8_url", "http" + base + "live/master.m3u8");
                info.addProperty("secure_m3u8_url", "https" + base + "live/master.m3u8");
                info.addProperty("rtsp_url", "rtsp" + base + "live");
            }
            JsonObject out = new JsonObject();
            out.add("streamInfo", info);
            return Reply.json(out.toString());
        }
        if (p.length == 5 && p[4].equals("thumbnail.png")) {
            return new Reply(200, "image/png", StationStub.placeholderPng());
        }
        if (p.length == 6 && p[4].equals("live") && live) {
            String[][] renditions = new String[event.getAsJsonArray("qualities").size()][];
            int i = 0;
            for (JsonElement e : event.getAsJsonArray("qualities")) {
                JsonObject q = e.getAsJsonObject();
                renditions[i++] = new String[] {q.get("name").getAsString(), q.get("bitrate").getAsString(),
                        q.get("width").getAsString() + "x" + q.get("height").getAsString()};
            }
            return hls(p[5], renditions, false);
        }
        return null;
    }

    /**
     * One file of an HLS stream: master.m3u8 lists the renditions (name, bits per second, size),
     * <name>.m3u8 is a rendition's media playlist of three 4-second segments <name>-<n>.ts (closed
     * with ENDLIST for a video on demand), and a segment is one MPEG-TS null packet.
     */
    static Reply hls(String file, String[][] renditions, boolean vod) {
        String type = "application/vnd.apple.mpegurl";
        if (file.equals("master.m3u8")) {
            StringBuilder m = new StringBuilder("#EXTM3U\n");
            for (String[] r : renditions) {
                m.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(r[1]).append(",RESOLUTION=").append(r[2]).append('\n')
                        .append(r[0]).append(".m3u8\n");
            }
            return Reply.text(type, m.toString());
        }
        for (String[] r : renditions) {
            if (file.equals(r[0] + ".m3u8")) {
                StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
                for (int n = 0; n < 3; n++) {
                    m.append("#EXTINF:4.0,\n").append(r[0]).append('-').append(n).append(".ts\n");
                }
                if (vod) {
                    m.append("#EXT-X-ENDLIST\n");
                }
                return Reply.text(type, m.toString());
            }
            if (file.matches(r[0] + "-[0-2]\\.ts")) {
                byte[] packet = new byte[188];
                java.util.Arrays.fill(packet, (byte) 0xFF);
                packet[0] = 0x47;
                packet[1] = 0x1F;
                packet[2] = (byte) 0xFF;
                packet[3] = 0x10;
                return new Reply(200, "video/mp2t", packet);
            }
        }
        return null;
    }
}
