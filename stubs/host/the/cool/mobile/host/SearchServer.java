// Stand-in for the three web services the app searches (DuckDuckGo's /i.js JSON, Last.fm's
// album.search XML and Picasa's feed JSON): an HTTP server on 127.0.0.1 that answers from a small
// catalogue of albums (search/catalogue.tsv: artist, title, cover) filtered by the query, and
// serves the covers under /covers/. pointServicesHere() sets the app's base-URL settings to it.
package the.cool.mobile.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchServer implements AutoCloseable {
    private static final String[] SETTINGS = {"duckduckgo.base.url", "lastfm.base.url", "picasa.base.url"};

    private final HttpServer server;
    private final String baseUrl;
    /** Each album: artist, title, cover. */
    private final List<String[]> albums = new ArrayList<>();
    private final ObjectMapper json = new ObjectMapper();

    public SearchServer() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                resource("catalogue.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    albums.add(line.split("\t"));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/i.js", this::duckDuckGo);
        server.createContext("/2.0/", this::lastFm);
        server.createContext("/data/feed/api/all", this::picasa);
        server.createContext("/covers/", this::cover);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Points the app's three base-URL settings at this server. */
    public SearchServer pointServicesHere() {
        for (String setting : SETTINGS) {
            System.setProperty(setting, baseUrl);
        }
        return this;
    }

    @Override
    public void close() {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
        server.stop(0);
    }

    private static InputStream resource(String name) {
        return SearchServer.class.getResourceAsStream("/search/" + name);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** The albums whose artist or title is in the query, or holds it. */
    private List<String[]> find(String query) {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        List<String[]> found = new ArrayList<>();
        for (String[] album : albums) {
            for (int i = 0; i < 2; i++) {
                String field = album[i].toLowerCase(Locale.ROOT);
                // Matching is a plain lower-case substring test in either direction, in catalogue
                // order, with none of the real services' relevance ranking.
                if (q.contains(field) || field.contains(q)) {
                    found.add(album);
                    break;
                }
            }
        }
        return found;
    }

    private String coverUrl(String[] album) {
        return album[2].contains("://") ? album[2] : baseUrl + "/covers/" + album[2];
    }

    /** The cover's width and height, read from its PNG header; 0 for a cover served elsewhere. */
    private int[] coverSize(String[] album) throws IOException {
        InputStream in = album[2].contains("://") ? null : resource(album[2]);
        if (in == null) {
            return new int[] {0, 0};
        }
        try (in) {
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(24));
            return new int[] {header.getInt(16), header.getInt(20)};
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void duckDuckGo(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        List<String[]> found = find(params.get("q"));
        int start = Integer.parseInt(params.getOrDefault("s", "0"));
        List<Map<String, Object>> results = new ArrayList<>();
        for (String[] album : found.subList(Math.min(start, found.size()), found.size())) {
            int[] size = coverSize(album);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("width", size[0]);
            result.put("height", size[1]);
            result.put("url", baseUrl + "/albums/" + albums.indexOf(album));
            result.put("source", "catalogue");
            result.put("title", album[1]);
            result.put("image", coverUrl(album));
            result.put("thumbnail", coverUrl(album));
            results.add(result);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("query", params.get("q"));
        response.put("results", results);
        send(exchange, 200, "application/json", json.writeValueAsBytes(response));
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void lastFm(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        // Every request under /2.0/ is answered as an album search, whatever its method parameter,
        // and no api_key is checked, unlike Last.fm.
        List<String[]> found = find(params.get("album"));
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">\n")
                .append("<results for=\"").append(xml(params.getOrDefault("album", ""))).append("\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">\n")
                .append("<opensearch:totalResults>").append(found.size()).append("</opensearch:totalResults>\n<albummatches>\n");
        for (String[] album : found) {
            body.append("<album><name>").append(xml(album[1])).append("</name><artist>").append(xml(album[0])).append("</artist>");
            for (String size : new String[] {"small", "medium", "large", "extralarge"}) {
                String url = coverUrl(album) + (size.equals("large") ? "" : "?size=" + size);
                body.append("<image size=\"").append(size).append("\">").append(xml(url)).append("</image>");
            }
            body.append("</album>\n");
        }
        body.append("</albummatches>\n</results>\n</lfm>\n");
        send(exchange, 200, "text/xml; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void picasa(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        List<String[]> found = find(params.get("q"));
        int max = Integer.parseInt(params.getOrDefault("max-results", String.valueOf(found.size())));
        List<Map<String, Object>> entries = new ArrayList<>();
        for (String[] album : found.subList(0, Math.min(max, found.size()))) {
            int[] size = coverSize(album);
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("url", coverUrl(album));
            content.put("width", size[0]);
            content.put("height", size[1]);
            content.put("type", "image/png");
            content.put("medium", "image");
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("media$content", List.of(content));
            group.put("media$title", Map.of("type", "plain", "$t", album[1]));
            entries.add(Map.of("media$group", group));
        }
        Map<String, Object> feed = new LinkedHashMap<>();
        // Like the real feed, one without matches has no entry list.
        if (!entries.isEmpty()) {
            feed.put("entry", entries);
        }
        feed.put("openSearch$itemsPerPage", Map.of("$t", String.valueOf(entries.size())));
        // Fixed at 1, whatever start index the request asks for.
        feed.put("openSearch$startIndex", Map.of("$t", "1"));
        send(exchange, 200, "application/json", json.writeValueAsBytes(Map.of("version", "1.0", "encoding", "UTF-8", "feed", feed)));
    }

    private void cover(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/covers/".length());
        InputStream in = name.contains("/") ? null : resource(name);
        if (in == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try (in) {
            send(exchange, 200, "image/png", in.readAllBytes());
        }
    }
}
