/*
 * Stand-in for the school's server, which can't be reached here: a small HTTP server on
 * 127.0.0.1 doing the work of the API that ifapp.com.br.ifapp.api.IFAppService calls, over a JSON
 * data file given to it (see sample-data.json), and serving the media files beside that file.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class SchoolServer {
    // Times sent without an offset are the app's local time.
    private static final ZoneId SCHOOL_ZONE = ZoneId.of("America/Sao_Paulo");
    private static final String MODIFICATIONS = "/api/modifications/";

    private final JsonObject data;
    private final Path mediaDir;
    private final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private int port;

    public SchoolServer(Path dataFile) throws IOException {
        data = new Gson().fromJson(Files.readString(dataFile), JsonObject.class);
        mediaDir = dataFile.toAbsolutePath().getParent();
    }

    /** Listens on the port of the last start, or on a free one the first time. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(MODIFICATIONS, this::modifications);
        server.createContext("/api/images", ex -> reply(ex, 200, "application/json", data.get("images").toString()));
        server.createContext("/api/cpa_suggestion", this::suggestion);
        server.createContext("/media/", this::media);
        server.start();
        port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + port;
    }

    public List<Map<String, String>> suggestions() {
        return suggestions;
    }

    /** Items of a model changed after "since"; items with a "class" only for that class. */
    private void modifications(HttpExchange ex) throws IOException {
        String model = ex.getRequestURI().getPath().substring(MODIFICATIONS.length());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if (model.equals("images") || !data.has(model)) {
            reply(ex, 404, "text/plain", "unknown model");
            return;
        }
        OffsetDateTime since = time(query.get("since"));
        JsonArray changed = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(model)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("class") && !item.get("class").getAsString().equals(query.get("class"))) {
                continue;
            }
            boolean deleted = item.has("deleted");
            if (!time(item.get(deleted ? "deleted" : "modified").getAsString()).isAfter(since)) {
                continue;
            }
            if (deleted) {
                JsonObject gone = new JsonObject();
                gone.add("id", item.get("id"));
                gone.addProperty("deleted", true);
                item = gone;
            }
            changed.add(item);
        }
        reply(ex, 200, "application/json", changed.toString());
    }

    private void suggestion(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!ex.getRequestMethod().equals("POST") || blank(fields.get("title")) || blank(fields.get("text"))) {
            reply(ex, 400, "text/plain", "title and text are required");
            return;
        }
        suggestions.add(fields);
        System.out.println("Suggestion received: " + fields);
        reply(ex, 201, "text/plain", "");
    }

    private void media(HttpExchange ex) throws IOException {
        Path file = mediaDir.resolve(ex.getRequestURI().getPath().substring(1));
        if (!Files.isRegularFile(file)) {
            reply(ex, 404, "text/plain", "not found");
            return;
        }
        String type = Objects.requireNonNullElse(Files.probeContentType(file), "application/octet-stream");
        reply(ex, 200, type, Files.readAllBytes(file));
    }

    private static OffsetDateTime time(String text) {
        try {
            return OffsetDateTime.parse(text);
        } catch (DateTimeParseException noOffset) {
            return LocalDateTime.parse(text).atZone(SCHOOL_ZONE).toOffsetDateTime();
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        reply(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
