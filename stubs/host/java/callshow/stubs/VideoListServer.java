// Stand-in for the video-list server that CallShowHttp calls (its host can't be reached here): an
// HTTP server on a loopback port that pages through catalogue.json for the POST form
// (tj=1 recommended or jx=1 featured, type, pageNum, pageSize) and serves the media files the
// entries name. Run alone: see README.md.
package callshow.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoListServer {
    public static final String LIST_PATH = "/api/video_list";
    private static final String MEDIA_PATH = "/media/";
    private static String baseUrl;

    private final Map<String, List<Map<String, Object>>> catalogue;
    private final String base;

    private VideoListServer(String base) throws IOException {
        this.base = base;
        try (InputStream in = VideoListServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        }
    }

    /** Starts the server once for this JVM on the given port (0: any free one); returns the list URL. */
    public static synchronized String start(int port) throws IOException {
        // Later calls reuse the first server and ignore their port argument, so every caller in
        // one JVM gets the same URL.
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            VideoListServer handler = new VideoListServer(base);
            server.createContext(LIST_PATH, handler::list);
            server.createContext(MEDIA_PATH, handler::media);
            server.start();
            baseUrl = base;
        }
        return baseUrl + LIST_PATH;
    }

    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        // Body fields replace query fields of the same name.
        form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        List<Map<String, Object>> videos = catalogue.get("1".equals(form.get("jx")) ? "jx" : "tj");
        int pageNum = Integer.parseInt(form.getOrDefault("pageNum", "1"));
        int pageSize = Integer.parseInt(form.getOrDefault("pageSize", "20"));
        List<Map<String, Object>> page = new ArrayList<>();
        // Page n covers indices (n-1)*size up to n*size-1, clipped to the list. For example,
        // pageNum 2 with pageSize 20 over 25 videos gives indices 20 to 24, and pageNum 0 gives a
        // negative start and so an empty page.
        for (int i = (pageNum - 1) * pageSize; i >= 0 && i < Math.min(videos.size(), pageNum * pageSize); i++) {
            Map<String, Object> video = videos.get(i);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("videoId", ((Number) video.get("videoId")).intValue());
            entry.put("videoTitle", video.get("videoTitle"));
            entry.put("describe", video.get("describe"));
            entry.put("videoUrl", base + MEDIA_PATH + video.get("video"));
            entry.put("coverUrl", base + MEDIA_PATH + video.get("cover"));
            page.add(entry);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 0);
        result.put("data", page);
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(MEDIA_PATH.length());
        // A name with a slash is answered with 404, so only files directly under the media
        // resource folder are served.
        InputStream in = name.contains("/") ? null : VideoListServer.class.getResourceAsStream("media/" + name);
        if (in == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (in) {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "video/mp4", in.readAllBytes());
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("video-list server: " + url + " (Ctrl-C stops it)");
    }
}
