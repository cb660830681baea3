/*
 * Stand-in for Nuntio's news server, which cannot be reached from here. A small HTTP server that
 * answers the app's calls from the data file news-data.json beside it:
 * - POSTed form fields <key>=<value>, language, Page, as Database.getJson sends them;
 * - replies as Base64 of AES/ECB/PKCS5Padding of the JSON text, keyed with Database.Key, as
 *   Security2.decrypt reads them;
 * - Android_Search_Station.php without "words" is Database.CheckMaintenance: plain JSON
 *   {"SERVER_MESSAGE": "..."}, the text of the system property newsserver.maintenance (empty: none);
 * - site lists come PAGE_SIZE at a time, page 0 first, an empty list past the end;
 * - /sites/CODE serves a small page for each site, which the app's viewers open.
 * Start: mvn -q compile exec:java (port: -Dnewsserver.port, default 18089).
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NewsServer {

    /** Database.Key, the key both sides of the exchange use. */
    static final String KEY = "<ENCRYPTION_KEY>";
    static final int PAGE_SIZE = 5;
    static final String[] SITE_FIELDS = {"code", "city", "city_code", "countryCode", "mobileUrl", "name", "description",
            "normalUrl", "type", "category", "state", "twitterUrl", "LogoUrl"};

    final HttpServer server;
    final JsonObject data;
    final String base;

    NewsServer(int port, File dataFile) throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port, new File(System.getProperty("newsserver.data", "stubs/newsserver/news-data.json")));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("newsserver.port", 18089);
        start(port);
        System.out.println("News server stand-in on http://127.0.0.1:" + port + " (run the app with -Dnuntio.server=http://127.0.0.1:" + port + " -Dnuntio.port=" + port + ")");
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/sites/")) {
                JsonObject site = findSite(path.split("/")[2]);
                if (site == null) {
                    reply(exchange, 404, "text/plain", "no such site");
                } else {
                    reply(exchange, 200, "text/html", page(site));
                }
                return;
            }
            Map<String, String> form = readForm(exchange);
            int page = form.containsKey("Page") ? Integer.parseInt(form.get("Page")) : 0;
            JsonObject result = new JsonObject();
            switch (path) {
                case "/Android_country.php":
                    result.add("Countries", listOf("countries", form.get("continent")));
                    break;
                case "/Android_region.php":
                    result.add("regions", listOf("regions", form.get("Country_id")));
                    break;
                case "/Android_city.php":
                    result.add("cities", listOf("cities", form.get("region_id")));
                    break;
                case "/Android_Station_by_country.php":
                    result.add("Station", sites("countryCode", form.get("Country_iso"), page));
                    break;
                case "/Android_Station_by_region.php":
                    result.add("Station", sites("state", form.get("regionCode"), page));
                    break;
                case "/Android_Station_by_city.php":
                    result.add("Station", sites("city", form.get("CityCode"), page));
                    break;
                case "/Android_Station_by_web_news.php":
                    result.add("Station", sites("category", form.get("ref_id"), page));
                    break;
                case "/Android_Search_Station.php":
                    if (!form.containsKey("words")) {
                        JsonObject maintenance = new JsonObject();
                        maintenance.addProperty("SERVER_MESSAGE", System.getProperty("newsserver.maintenance", ""));
                        reply(exchange, 200, "application/json", maintenance.toString());
                        return;
                    }
                    result.add("Station", sites(null, form.get("words"), page));
                    break;
                default:
                    reply(exchange, 404, "text/plain", "unknown call " + path);
                    return;
            }
            reply(exchange, 200, "text/plain", encrypt(result.toString().replace("{server}", base)));
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    JsonArray listOf(String table, String key) {
        JsonObject byKey = data.getAsJsonObject(table);
        return key != null && byKey.has(key) ? byKey.getAsJsonArray(key) : new JsonArray();
    }

    /** Sites whose field equals value, or, with no field, whose name or description holds value. */
    JsonArray sites(String field, String value, int page) {
        JsonArray found = new JsonArray();
        String words = String.valueOf(value).toLowerCase(Locale.ROOT);
        for (JsonElement e : data.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            boolean match = field != null ? text(site, field).equals(value)
                    : (text(site, "name") + " " + text(site, "description")).toLowerCase(Locale.ROOT).contains(words);
            if (match) {
                found.add(site);
            }
        }
        JsonArray slice = new JsonArray();
        for (int i = page * PAGE_SIZE; i < found.size() && i < (page + 1) * PAGE_SIZE; i++) {
            JsonObject site = found.get(i).getAsJsonObject();
            JsonObject station = new JsonObject();
            station.addProperty("id", site.get("id").getAsInt());
            for (String f : SITE_FIELDS) {
                // Missing columns come as the text "null", as the server's database gives them.
                station.addProperty(f, text(site, f));
            }
            slice.add(station);
        }
        return slice;
    }

    JsonObject findSite(String code) {
        for (JsonElement e : data.getAsJsonArray("sites")) {
            if (text(e.getAsJsonObject(), "code").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String text(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "null";
    }

    static String page(JsonObject site) {
        String name = text(site, "name");
        return "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><p>"
                + text(site, "description") + "</p><p>" + text(site, "article") + "</p></body></html>";
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String encrypt(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
