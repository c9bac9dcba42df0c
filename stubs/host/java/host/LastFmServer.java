// Host stand-in for the Last.fm web service: an HTTP server on loopback answering artist.getInfo as lastfm-java
// parses it, from the artists of lastfm/artists.tsv (name, biography in HTML with a link, image file beside it),
// serving those images too; an artist not in the file gets the service's "not found" error.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class LastFmServer {
    private static HttpServer server;
    /** Each artist's biography and image file, by name. */
    private static final Map<String, String[]> ARTISTS = new HashMap<>();

    private LastFmServer() {
    }

    /** Starts the server once per JVM and returns its root address. */
    public static String start() throws IOException {
        if (server == null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    LastFmServer.class.getResourceAsStream("/lastfm/artists.tsv"), StandardCharsets.UTF_8));
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] f = line.split("\t");
                ARTISTS.put(f[0], new String[]{f[1], f[2]});
            }
            reader.close();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        answer(exchange);
                    } finally {
                        exchange.close();
                    }
                }
            });
            server.start();
        }
        return root();
    }

    private static String root() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/image/")) {
            InputStream image = LastFmServer.class.getResourceAsStream("/lastfm/" + path.substring(7));
            if (image == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                send(exchange, 200, "image/png", image.readAllBytes());
                image.close();
            }
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        String params = "&" + body + "&" + (query == null ? "" : query);
        String method = param(params, "method");
        String artist = param(params, "artist");
        // Only artist.getInfo is answered here; every other method, which the real Last.fm service
        // does offer, gets error 3, and api_key is never read, whereas the real service rejects an
        // invalid key.
        if (!"artist.getinfo".equalsIgnoreCase(method) || artist == null) {
            send(exchange, 400, "text/xml; charset=utf-8", error(3, "Invalid Method - No method with that name in this package"));
        } else if (!ARTISTS.containsKey(artist)) {
            send(exchange, 400, "text/xml; charset=utf-8", error(6, "The artist you supplied could not be found"));
        } else {
            String root = root();
            String name = escape(artist);
            String bio = escape(ARTISTS.get(artist)[0]);
            // The image address points back at this loopback server rather than the service's own
            // image host, so the app fetches the picture through the /image/ branch above.
            String image = root + "image/" + URLEncoder.encode(ARTISTS.get(artist)[1], "UTF-8");
            String xml = "<lfm status=\"ok\"><artist><name>" + name + "</name><url>" + root + "music/" + name + "</url>"
                    + "<image size=\"extralarge\">" + image + "</image>"
                    // lastfm-java reads the bio's date and fails on a bio without one
                    + "<bio><published>Mon, 01 Jan 2018 00:00:00 +0000</published><summary>" + bio + "</summary>"
                    + "<content>" + bio + "</content></bio></artist></lfm>";
            send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] error(int code, String message) {
        return ("<lfm status=\"failed\"><error code=\"" + code + "\">" + message + "</error></lfm>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String param(String params, String name) throws IOException {
        for (String pair : params.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
