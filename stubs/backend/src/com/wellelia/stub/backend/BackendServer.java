/*
 * Stand-in for the app's backend: it replaces the remote service behind every path of
 * IWelleLiaRequestService, including the /mobileapp/ login that AccountsController sends. It
 * answers over TLS on the loopback address, port 443, for the hosts in stubs/hosts, from the JSON
 * files under the stub.data folder (default stubs/backend/data), and any /images/ path and the
 * video thumbnails' /vi/ paths with a placeholder picture. In those files a string
 * "D-3 09:30" becomes the server start date shifted by -3 days at 09:30:00, and "D+2" the shifted
 * date alone.
 */
package com.wellelia.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final String[] TIMEFRAMES = {"m1", "m5", "m15", "m30", "h1", "h4", "d1"};
    private static final String[] INDICATORS = {"ma10", "ma20", "ma50", "ma100", "macd", "bbands", "ichimoku", "stochastic", "williams", "zigzag"};
    private static final Pattern RELATIVE_DATE = Pattern.compile("D([+-]\\d+)( \\d\\d:\\d\\d)?");
    private static final LocalDateTime STARTED = LocalDateTime.now().withNano(0);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NOW = STARTED.format(DATE_TIME);
    private static final Gson GSON = new Gson();

    /**
     * Starts the server once per JVM; later calls do nothing, also from another class loader (each
     * Robolectric sandbox loads this class anew), so the running server and the test hooks keep
     * their state in system properties. The key comes from the PKCS12 file
     * named by stub.keystore (password stub.keystore.password).
     */
    public static synchronized void start() {
        if (System.getProperty("stub.running") != null) return;
        try {
            char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);

            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // Each request gets its own daemon thread, so a delayed answer holds up no other.
            https.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "StubBackend");
                thread.setDaemon(true);
                return thread;
            }));
            https.createContext("/", BackendServer::handle);
            https.start();
            System.setProperty("stub.running", "true");
        } catch (Exception e) {
            throw new IllegalStateException("Stub backend did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub backend on https port 443, data in " + System.getProperty("stub.data", "stubs/backend/data"));
        Thread.currentThread().join();
    }

    /**
     * Test hook: 0 answers normally, a positive value answers every request with that HTTP
     * status, a negative one closes the connection without an answer.
     */
    public static void setStatus(int status) {
        System.setProperty("stub.status", String.valueOf(status));
    }

    /**
     * Test hook: every answer waits this long first; past the app's 15 s read timeout it times out.
     */
    public static void setDelayMillis(long delayMillis) {
        System.setProperty("stub.delay", String.valueOf(delayMillis));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map.Entry<Integer, JsonElement> answer;
        int status = Integer.getInteger("stub.status", 0);
        long delayMillis = Long.getLong("stub.delay", 0);
        try {
            if (delayMillis > 0) Thread.sleep(delayMillis);
            if (status < 0) {
                exchange.close();
                return;
            }
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            if (status == 0 && (path[0].equals("images") || path[0].equals("vi"))) {
                byte[] png = image();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
                return;
            }
            answer = status > 0 ? error(status, "Status set by the test") : path.length > 2 ? null : route(path[0], path.length > 1 ? path[1] : null, query(exchange.getRequestURI().getRawQuery()));
            if (answer == null) answer = error(404, "Not found");
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        byte[] body = GSON.toJson(answer.getValue()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.getKey(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The picture for any /images/ or /vi/ path: one solid blue rectangle.
     */
    private static byte[] image() throws IOException {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x1565C0));
        graphics.fillRect(0, 0, 400, 300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Returns null for an unknown path or id, which is answered with 404.
     */
    private static Map.Entry<Integer, JsonElement> route(String endpoint, String id, Map<String, String> q) throws IOException {
        switch (endpoint) {
            case "mobileapp": return login(q);
            case "analytics": return id != null ? byId("analytics", id) : ok(paged(sorted(shifted(select("analytics", q, "created_at"), q.get("timezone")), q.get("order"), q.get("order_type"), "created_at"), q, true));
            case "video": return id != null ? byId("video", id) : ok(paged(sorted(select("video", q, "created_at"), null, null, "created_at"), q, true));
            case "videocourses": return ok(wrap("items", array(load("videocourses"), null)));
            case "signals": return ok(signals(q));
            case "market": return ok(market());
            case "calendar": return id != null ? calendarDetail(id, q.get("fields")) : ok(paged(sorted(released(select("calendar", q, "time")), q.get("order"), q.get("order_type"), "time"), q, true));
            case "holidays": return ok(wrap("items", array(sorted(select("holidays", q, "date"), "date", "asc", null), q.get("fields"))));
            case "interest": return ok(wrap("items", array(interest(), null)));
            case "dividend": return ok(paged(sorted(select("dividend", q, "DATE"), q.get("order"), null, "DATE"), q, false));
            case "strategies": return id != null ? byId("strategies", id) : ok(paged(sorted(select("strategies", q, "created_at"), q.get("order_by"), q.get("sort_by"), "created_at"), q, false));
            case "yahooquotes": return ok(wrap("items", array(load("yahooquotes"), null)));
            case "licenseservers": return ok(wrap("servers", array(load("licenseservers"), null)));
            default: return null;
        }
    }

    /**
     * A known login with its password gets a fresh token and the account's role; anything else
     * gets 403, which AccountsController reports as a rejected login.
     */
    private static Map.Entry<Integer, JsonElement> login(Map<String, String> q) throws IOException {
        for (JsonObject account : load("accounts")) {
            if (value(account, "login").equalsIgnoreCase(q.getOrDefault("login", "")) && value(account, "password").equals(q.get("password"))) {
                JsonObject items = new JsonObject();
                items.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                items.addProperty("role", value(account, "role"));
                return ok(wrap("items", items));
            }
        }
        return error(403, "Wrong login or password");
    }

    private static Map.Entry<Integer, JsonElement> byId(String name, String id) throws IOException {
        for (JsonObject item : load(name)) {
            if (value(item, "id").equals(id)) return ok(item);
        }
        return null;
    }

    /**
     * The item plus "events": every released occurrence of the same event in the same country up
     * to this one, newest first.
     */
    private static Map.Entry<Integer, JsonElement> calendarDetail(String id, String fields) throws IOException {
        List<JsonObject> all = sorted(released(load("calendar")), "time", "desc", null);
        for (JsonObject item : all) {
            if (!value(item, "id").equals(id)) continue;
            JsonArray events = new JsonArray();
            for (JsonObject other : all) {
                if (value(other, "country_code").equals(value(item, "country_code")) && value(other, "event").equals(value(item, "event"))
                        && other.has("actual") && value(other, "time").compareTo(value(item, "time")) <= 0) {
                    JsonObject event = new JsonObject();
                    event.addProperty("time_value", value(other, "time").substring(0, 10));
                    event.addProperty("actual_value", value(other, "actual"));
                    event.addProperty("forecast_value", value(other, "forecast"));
                    event.addProperty("previous_value", value(other, "previous"));
                    events.add(event);
                }
            }
            item.add("events", events);
            return ok(pick(item, fields));
        }
        return null;
    }

    /**
     * Moves each created_at by the request's time zone, in minutes, as the backend answers in the
     * user's time.
     */
    private static List<JsonObject> shifted(List<JsonObject> items, String minutes) {
        for (JsonObject item : items) item.addProperty("created_at", LocalDateTime.parse(value(item, "created_at"), DATE_TIME).plusMinutes(number(minutes, 0)).format(DATE_TIME));
        return items;
    }

    /**
     * Events of a day after the server start's day have no actual value yet, so what a day shows
     * does not change with the hour.
     */
    private static List<JsonObject> released(List<JsonObject> items) {
        for (JsonObject item : items) {
            if (value(item, "time").substring(0, 10).compareTo(NOW.substring(0, 10)) > 0) item.remove("actual");
        }
        return items;
    }

    /**
     * Each rate and its modification date are those of the latest history entry.
     */
    private static List<JsonObject> interest() throws IOException {
        List<JsonObject> items = load("interest");
        for (JsonObject item : items) {
            List<JsonObject> history = new ArrayList<>();
            item.getAsJsonArray("history").forEach(entry -> history.add(entry.getAsJsonObject()));
            JsonObject latest = sorted(history, "date", "desc", null).get(0);
            item.addProperty("rate", value(latest, "rate"));
            item.addProperty("modification_date", value(latest, "date"));
        }
        return items;
    }

    private static JsonObject market() throws IOException {
        JsonObject items = new JsonObject();
        for (JsonObject pair : load("market")) items.add(value(pair, "pairName"), pair);
        return wrap("items", items);
    }

    /**
     * One row per pair and timeframe, its ten indicator signals taken from the data and its
     * recommendation computed from them: up adds and down subtracts its level.
     */
    private static JsonObject signals(Map<String, String> q) throws IOException {
        String filter = "all".equals(q.get("signals")) ? null : q.get("signals");
        List<JsonObject> pairs = load("signals");
        List<JsonObject> rows = new ArrayList<>();
        for (int p = 0; p < pairs.size(); p++) {
            JsonObject pair = pairs.get(p);
            if (!oneOf(filter, values(pair, "pair"))) continue;
            for (int t = 0; t < TIMEFRAMES.length; t++) {
                String[] words = value(pair, TIMEFRAMES[t]).split(" ");
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(p * TIMEFRAMES.length + t + 1));
                row.addProperty("pair", value(pair, "pair"));
                row.addProperty("pair_", value(pair, "pair_"));
                row.addProperty("group_name", TIMEFRAMES[t]);
                row.addProperty("date", NOW);
                int score = 0;
                for (int i = 0; i < INDICATORS.length; i++) {
                    row.addProperty(INDICATORS[i], words[i]);
                    score += words[i].startsWith("up") ? words[i].charAt(2) - '0' : words[i].startsWith("down") ? '0' - words[i].charAt(4) : 0;
                }
                row.addProperty("recommendation_text", score >= 12 ? "Active Buy" : score > 2 ? "Buy" : score <= -12 ? "Active Sell" : score < -2 ? "Sell" : "Neutral");
                rows.add(row);
            }
        }
        return paged(sorted(rows, q.get("order"), q.get("order_type"), null), q, true);
    }

    /**
     * Keeps the items matching every filter the query sets; a missing or empty value sets none.
     * List filters take comma-separated values and ignore case. Items without a lang suit any.
     */
    private static List<JsonObject> select(String name, Map<String, String> q, String dateKey) throws IOException {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : load(name)) {
            String date = value(item, dateKey);
            if (oneOf(q.get("type"), values(item, "type"))
                    && (!item.has("lang") || oneOf(q.get("lang"), values(item, "lang")))
                    && oneOf(q.get("pair_like"), Collections.singletonList(value(item, "pair_").replaceAll("[^A-Za-z0-9]", "")))
                    && oneOf(q.get("countries"), values(item, "country_code"))
                    && oneOf(q.get("priority"), values(item, "priority"))
                    && oneOf(q.get("timeframe"), values(item, "timeframe"))
                    && oneOf(q.get("indicators_name"), values(item, "indicators"))
                    && value(item, "title").toLowerCase().contains(q.getOrDefault("search", "").toLowerCase())
                    && value(item, "COMPANY").toLowerCase().contains(q.getOrDefault("company", "").toLowerCase())
                    && date.startsWith(q.getOrDefault("date", ""))
                    && inRange(date, q.get("date_from"), q.get("date_to"))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * order is a key or "key:direction"; without one the items go newest first by defaultKey.
     * Numbers compare as numbers. A key missing in lower case is looked up in upper case.
     */
    private static List<JsonObject> sorted(List<JsonObject> items, String order, String direction, String defaultKey) {
        if (order == null || order.isEmpty()) {
            if (defaultKey == null) return items;
            order = defaultKey + ":desc";
        }
        String[] parts = order.split(":");
        String key = items.isEmpty() || items.get(0).has(parts[0]) ? parts[0] : parts[0].toUpperCase();
        Comparator<JsonObject> comparator = (a, b) -> compare(value(a, key), value(b, key));
        items.sort("asc".equalsIgnoreCase(parts.length > 1 ? parts[1] : direction) ? comparator : comparator.reversed());
        return items;
    }

    /**
     * One page of items with pagination.pageCount, which is 0 when nothing matches. The items go
     * out keyed by id or as an array, cut to the query's fields.
     */
    private static JsonObject paged(List<JsonObject> items, Map<String, String> q, boolean keyed) {
        int count = items.size();
        int perPage = Math.max(1, number(q.get("per_page"), count));
        int page = Math.max(1, number(q.get("page"), 1));
        List<JsonObject> slice = items.subList(Math.min(count, (page - 1) * perPage), Math.min(count, page * perPage));
        JsonObject result;
        if (keyed) {
            JsonObject byId = new JsonObject();
            for (JsonObject item : slice) byId.add(value(item, "id"), pick(item, q.get("fields")));
            result = wrap("items", byId);
        } else {
            result = wrap("items", array(slice, q.get("fields")));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", page);
        pagination.addProperty("perPage", perPage);
        pagination.addProperty("pageCount", (count + perPage - 1) / perPage);
        pagination.addProperty("totalCount", count);
        result.add("pagination", pagination);
        return result;
    }

    /**
     * The "items" of data file name.json, with its relative dates resolved.
     */
    private static List<JsonObject> load(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/backend/data"), name + ".json")), StandardCharsets.UTF_8);
        List<JsonObject> items = new ArrayList<>();
        JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("items").forEach(item -> items.add(resolve(item).getAsJsonObject()));
        return items;
    }

    private static JsonElement resolve(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) entry.setValue(resolve(entry.getValue()));
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, resolve(array.get(i)));
        } else if (element.getAsJsonPrimitive().isString()) {
            Matcher matcher = RELATIVE_DATE.matcher(element.getAsString());
            if (matcher.matches()) {
                LocalDate date = STARTED.toLocalDate().plusDays(Long.parseLong(matcher.group(1)));
                return new JsonPrimitive(matcher.group(2) == null ? date.toString() : date + matcher.group(2) + ":00");
            }
        }
        return element;
    }

    private static JsonObject pick(JsonObject item, String fields) {
        if (fields == null || fields.isEmpty()) return item;
        JsonObject result = new JsonObject();
        for (String field : fields.split(",")) {
            if (item.has(field)) result.add(field, item.get(field));
        }
        return result;
    }

    private static JsonArray array(List<JsonObject> items, String fields) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(pick(item, fields));
        return array;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(key, value);
        return result;
    }

    private static Map.Entry<Integer, JsonElement> ok(JsonElement body) {
        return new AbstractMap.SimpleEntry<>(200, body);
    }

    private static Map.Entry<Integer, JsonElement> error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new AbstractMap.SimpleEntry<>(code, body);
    }

    private static String value(JsonObject item, String key) {
        return key != null && item.has(key) && item.get(key).isJsonPrimitive() ? item.get(key).getAsString() : "";
    }

    private static List<String> values(JsonObject item, String key) {
        List<String> result = new ArrayList<>();
        if (item.has(key) && item.get(key).isJsonArray()) item.getAsJsonArray(key).forEach(element -> result.add(element.getAsString()));
        else if (item.has(key)) result.add(value(item, key));
        return result;
    }

    private static boolean oneOf(String filter, List<String> values) {
        if (filter == null || filter.isEmpty()) return true;
        for (String wanted : filter.split(",")) {
            for (String value : values) if (wanted.trim().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /**
     * Compares only as many characters as both sides have, so "2026-12-05" lies within
     * "2026-12-05 00:00:00" to "2026-12-05 23:59:59". A bound that is not a date sets no limit.
     */
    private static boolean inRange(String value, String from, String to) {
        return (from == null || !from.matches("\\d{4}-.*") || comparePrefix(value, from) >= 0)
                && (to == null || !to.matches("\\d{4}-.*") || comparePrefix(value, to) <= 0);
    }

    private static int comparePrefix(String a, String b) {
        int length = Math.min(a.length(), b.length());
        return a.substring(0, length).compareTo(b.substring(0, length));
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
