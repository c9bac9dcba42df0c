// Host stand-in for the Last.fm web service: an HTTP server on loopback answering artist.getInfo, to which the
// start and the tests point lastfm-java's Caller. The answer is built from the scanned library in the media store:
// the artist's albums and song count as its bio, and a placeholder picture served by the same server.
package host;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.umass.lastfm.Caller;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

public final class LastFmServer {
    private static HttpServer server;
    private static volatile ContentResolver resolver;

    private LastFmServer() {
    }

    /** Starts the server once per JVM and points lastfm-java at it, answering from this resolver's media store. */
    public static void start(ContentResolver contentResolver) throws IOException {
        resolver = contentResolver;
        if (server == null) {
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
        Caller.getInstance().setCache(null);
        Caller.getInstance().setApiRootUrl(root() + "2.0/");
    }

    private static String root() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    private static void answer(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/image/")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, new Color(70, 110, 160).getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, "image/png", png.toByteArray());
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        String params = "&" + body + "&" + (query == null ? "" : query);
        String method = param(params, "method");
        String artist = param(params, "artist");
        String xml;
        if (!"artist.getinfo".equalsIgnoreCase(method) || artist == null) {
            xml = "<lfm status=\"failed\"><error code=\"3\">Invalid Method</error></lfm>";
        } else {
            xml = artistInfo(artist);
        }
        send(exchange, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The artist's entry, or Last.fm's "not found" error when the library holds no song of that artist. */
    private static String artistInfo(String artist) throws IOException {
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album"},
                "artist =?", new String[]{artist}, null);
        int songs = cursor == null ? 0 : cursor.getCount();
        Set<String> albums = new LinkedHashSet<>();
        while (cursor != null && cursor.moveToNext()) {
            albums.add(cursor.getString(0));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (songs == 0) {
            return "<lfm status=\"failed\"><error code=\"6\">The artist you supplied could not be found</error></lfm>";
        }
        String name = escape(artist);
        String bio = escape(artist + " has " + songs + " songs in this library, on " + String.join(", ", albums) + ".");
        String image = root() + "image/" + URLEncoder.encode(artist, "UTF-8") + ".png";
        return "<lfm status=\"ok\"><artist><name>" + name + "</name><url>" + root() + "music/" + name + "</url>"
                + "<image size=\"extralarge\">" + image + "</image>"
                // lastfm-java reads the bio's date and fails on a bio without one
                + "<bio><published>Mon, 01 Jan 2018 00:00:00 +0000</published><summary>" + bio + "</summary><content>" + bio + "</content></bio></artist></lfm>";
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

    private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
