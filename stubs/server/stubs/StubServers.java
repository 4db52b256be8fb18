/*
 * Stand-in for the servers the app and its SDKs talk to (station API, weather, live stream, video
 * platform, banner-ad SDK server, collectors). One HTTP server on port 80 of 127.0.0.1 (and HTTPS on
 * port 443, certificate in stubs/tls) dispatches on the Host header to the handler registered for
 * that host; stubs/hosts maps every host the code names to 127.0.0.1, so the code's own URLs reach
 * it unchanged. Each request is kept, so that a test can read
 * what a collector received. Started by StubServerRule (tests) and by the start command.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    /** The data set the handlers compute their answers from. */
    public static final Path DATA = Paths.get("stubs", "data");

    /** A request as a handler or collector saw it. */
    public static final class Received {
        public final String method;
        public final String host;
        public final URI uri;
        public final String body;
        /** Whether it came over TLS (port 443). */
        public final boolean secure;

        Received(String method, String host, URI uri, String body, boolean secure) {
            this.method = method;
            this.host = host;
            this.uri = uri;
            this.body = body;
            this.secure = secure;
        }

        @Override
        public String toString() {
            return method + (secure ? " https://" : " http://") + host + uri;
        }
    }

    /** What a handler answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String contentType, String text) {
            return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the requests of one host. */
    public interface Handler {
        Reply handle(Received request) throws IOException;
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer http;
    /** HTTPS on port 443 with the same dispatcher; its certificate (stubs/tls/stubs.p12, password
     *  "stubtls") names every host of stubs/hosts, and the test JVM trusts it (pom.xml argLine). */
    private static HttpsServer https;
    public static final Path KEYSTORE = Paths.get("stubs", "tls", "stubs.p12");

    private StubServers() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(address(), 80), 50);
        http.createContext("/", new Dispatcher());
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", new Dispatcher());
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        // The stand-ins, one line each.
        register(StationStub.HOST, new StationStub());
        register(WeatherStub.HOST, new WeatherStub());
        register(LivestreamStub.HOST, new LivestreamStub());
        BannerAdStub.register();
        MailStub.start(address());
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stubtls".toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            managers.init(keys, "stubtls".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The address the servers listen on: the one stubs/hosts gives the station's host (127.0.0.1).
     * Another hosts file (-Dstubs.hosts, see pom.xml) can move them to another loopback address.
     */
    public static InetAddress address() throws IOException {
        return InetAddress.getByName("api.newsdesk.example");
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            MailStub.stop();
            https.stop(0);
            https = null;
        }
    }

    /** Sets the handler of a host (lower case, no port); a later call replaces it. */
    public static void register(String host, Handler handler) {
        HANDLERS.put(host.toLowerCase(Locale.ROOT), handler);
    }

    /** The requests received for a host since the last clear, in order. */
    public static List<Received> received(String host) {
        List<Received> out = new ArrayList<>();
        synchronized (RECEIVED) {
            for (Received r : RECEIVED) {
                if (r.host.equalsIgnoreCase(host)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public static void clearReceived() {
        RECEIVED.clear();
        MailStub.clear();
    }

    /** A file of the data set, as text. */
    public static String data(String relative) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(relative)), StandardCharsets.UTF_8);
    }

    /** A JSON file of the data set. */
    public static JsonElement json(String relative) throws IOException {
        return JsonParser.parseString(data(relative));
    }

    private static final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                URI uri = exchange.getRequestURI();
                if (uri.getRawAuthority() != null) {
                    // A path with a doubled leading slash ("//get/3421": the app joins its base URL
                    // and "/get/…") is read as the authority "get" and the path "/3421".
                    uri = URI.create("/" + uri.getRawAuthority() + uri.getRawPath()
                            + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
                }
                Received request = new Received(exchange.getRequestMethod(), host, uri,
                        readAll(exchange.getRequestBody()), exchange instanceof HttpsExchange);
                RECEIVED.add(request);
                Handler handler = HANDLERS.get(host);
                Reply reply = handler == null ? Reply.notFound() : handler.handle(request);
                if (reply == null) {
                    reply = Reply.notFound();
                }
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
                if (!head) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(reply.body);
                    }
                }
            } catch (RuntimeException | IOException e) {
                byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, message.length);
                exchange.getResponseBody().write(message);
            } finally {
                exchange.close();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
