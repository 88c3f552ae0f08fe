// Stands in for the music API server (https://api.music.example/DavinciAPI/ContentService/davinci), which
// cannot be had: a small working replacement. It serves the catalogue
// in catalogue.json, keeps accounts and recorded activity in memory, and computes every answer from them.
package musicapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started on 127.0.0.1 with a free port: {@code MusicApiServer server = MusicApiServer.start();
 * server.getBaseUrl(); server.stop();}. Each instance has its own state. Requests are handled one at a
 * time on the server's dispatcher thread, so the state needs no locking.
 */
public class MusicApiServer {

    private static final int BAD_REQUEST = 1;
    private static final int NO_SESSION = 2;
    private static final int UNKNOWN_ACCOUNT = 101;
    private static final int WRONG_PASSWORD = 102;
    private static final int ACCOUNT_EXISTS = 103;
    private static final int UNKNOWN_ITEM = 1722;

    /** Length of every non-image media file, large enough for download progress to show. */
    private static final int MEDIA_LENGTH = 256 * 1024;
    private static final long ACCOUNT_DAYS = 30;

    private static class Account {
        long userId;
        String passhash;
        long created = System.currentTimeMillis();
        // New accounts are active, with no credits and not unlimited; nothing here changes that.
        long credits = 0;
        boolean active = true;
        boolean unlimited = false;
        String accessToken;
    }

    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject catalogue;
    private final byte[] png;

    /** Accounts by login type and email or social id. */
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** First names by msisdn. */
    private final Map<String, String> details = new HashMap<String, String>();
    /** Activity counts by activity type and item id. */
    private final Map<String, Long> activity = new HashMap<String, Long>();
    /** Playback seconds recorded for rewards, by device id. */
    private final Map<String, Long> devicePlayback = new HashMap<String, Long>();
    /** Competition entries as competition id and user id. */
    private final Set<String> entries = new HashSet<String>();
    private long nextUserId = 1001;

    /** The device's session: the account that last logged in, and its playback seconds since. */
    private Account session;
    private long sessionPlayback;

    public static MusicApiServer start() throws IOException {
        return new MusicApiServer();
    }

    private MusicApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        catalogue = loadCatalogue(baseUrl);
        png = solidPng();
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject loadCatalogue(String baseUrl) throws IOException {
        try (InputStream in = MusicApiServer.class.getResourceAsStream("catalogue.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JSONObject(text.replace("{base}", baseUrl));
        } catch (JSONException e) {
            throw new IOException("catalogue.json does not parse", e);
        }
    }

    private static byte[] solidPng() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0x3a6ea5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                sendMedia(exchange, path.substring("/media/".length()));
                return;
            }

            JSONObject reply;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = answerPost(path, new JSONObject(body));
            } else {
                reply = answerGet(path, parseQuery(exchange.getRequestURI().getRawQuery()));
            }

            if (reply == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, message("No such path: " + path));
            } else {
                send(exchange, HttpURLConnection.HTTP_OK, reply.toString());
            }
        } catch (JSONException | NumberFormatException e) {
            send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, message("Bad request: " + e.getMessage()));
        }
    }

    /** Null for a path it does not serve. */
    private JSONObject answerGet(String path, Map<String, String> query) throws JSONException {
        switch (path) {
            case "/home":
                return new JSONObject()
                        .put("albums", catalogue.getJSONArray("albums"))
                        .put("charts", first(catalogue.getJSONArray("charts"), number(query, "end")))
                        .put("diaries", catalogue.getJSONArray("diaries"))
                        .put("playlists", first(catalogue.getJSONArray("playlists"), number(query, "start")));
            case "/content":
                return content();
            case "/albums":
            case "/charts":
            case "/localcharts":
            case "/diaries":
            case "/news":
            case "/heroplaylists":
            case "/territories":
                String key = path.substring(1);
                return new JSONObject().put(key, catalogue.getJSONArray(key));
            case "/playlists":
                return new JSONObject().put("playlists",
                        first(catalogue.getJSONArray("playlists"), number(query, "psz")));
            case "/album":
                JSONObject album = find("albums", number(query, "id"));
                return album != null ? album : error(UNKNOWN_ITEM, "No such album");
            case "/chart":
                return detail("chart", find("charts", number(query, "id")));
            case "/newsitem":
                return detail("newsitem", find("news", number(query, "id")));
            case "/rewards":
                if (session == null) {
                    return error(NO_SESSION, "No session");
                }
                return new JSONObject().put("playlists", stillLocked(playbackOf(String.valueOf(session.userId))));
            case "/value":
                return value(query.get("name"), query.get("id"));
            default:
                return null;
        }
    }

    /** Null for a path it does not serve. */
    private JSONObject answerPost(String path, JSONObject body) throws JSONException {
        switch (path) {
            case "/user/create":
                return createUser(body.getJSONObject("createuser"));
            case "/user/login":
                return login(body);
            case "/user/details":
                String msisdn = body.getString("msisdn");
                details.put(msisdn, body.optString("firstname"));
                return new JSONObject().put("name", details.get(msisdn)).put("value", msisdn);
            case "/competition/enter":
                return enterCompetition(body.getLong("competitionid"), body.optString("userid"));
            case "/activitytracking":
                return trackActivity(body);
            case "/recordactivity":
                return recordActivity(body.getString("deviceid"), body.getLong("activitycount"));
            default:
                return null;
        }
    }

    private JSONObject createUser(JSONObject data) throws JSONException {
        String key = accountKey(data);
        if (accounts.containsKey(key)) {
            return error(ACCOUNT_EXISTS, "Account exists");
        }
        Account account = new Account();
        account.userId = nextUserId++;
        account.passhash = data.getString("passhash");
        accounts.put(key, account);
        return new JSONObject().put("user", new JSONObject().put("userid", account.userId));
    }

    private JSONObject login(JSONObject data) throws JSONException {
        Account account = accounts.get(accountKey(data));
        if (account == null) {
            return error(UNKNOWN_ACCOUNT, "Unknown account");
        }
        if (!account.passhash.equals(data.optString("passhash"))) {
            return error(WRONG_PASSWORD, "Wrong password");
        }
        account.accessToken = UUID.randomUUID().toString();
        session = account;
        sessionPlayback = 0;
        return new JSONObject().put("user", new JSONObject()
                .put("userid", account.userId)
                .put("accesstoken", account.accessToken)
                .put("credits", account.credits)
                .put("active", account.active)
                .put("unlimited", account.unlimited));
    }

    /** Local accounts are keyed by email, social ones by their social id. */
    private static String accountKey(JSONObject data) throws JSONException {
        String type = data.getString("logintype");
        switch (type) {
            case "local":
                return type + ":" + data.getString("email");
            case "fb":
                return type + ":" + data.getString("fbid");
            case "twitter":
                return type + ":" + data.getString("twitterid");
            default:
                throw new JSONException("Unknown login type " + type);
        }
    }

    private JSONObject content() throws JSONException {
        if (session == null) {
            return error(NO_SESSION, "No session");
        }
        return new JSONObject().put("competition", competition(session.userId));
    }

    private JSONObject enterCompetition(long competitionId, String userIdText) throws JSONException {
        if (competitionId != catalogue.getJSONObject("competition").getLong("id")) {
            return error(UNKNOWN_ITEM, "No such competition");
        }
        Account account = accountById(userIdText);
        if (account == null) {
            return error(UNKNOWN_ACCOUNT, "Unknown account");
        }
        entries.add(competitionId + ":" + account.userId);
        return new JSONObject().put("competition", competition(account.userId));
    }

    /** The competition, marked entered when the user entered it. */
    private JSONObject competition(long userId) throws JSONException {
        JSONObject competition = new JSONObject(catalogue.getJSONObject("competition").toString());
        return competition.put("entered", entries.contains(competition.getLong("id") + ":" + userId));
    }

    private JSONObject trackActivity(JSONObject body) throws JSONException {
        String type = body.getString("activitytype");
        long count = body.getLong("activitycount");
        activity.merge(type + ":" + body.optLong("id"), count, Long::sum);

        JSONObject reply = new JSONObject();
        if (type.equals("playbacktime")) {
            sessionPlayback += count;
            long credits = session != null ? session.credits : 0;
            reply.put("remainingactivitycount", Math.max(0, credits - sessionPlayback));
        }
        return reply;
    }

    private JSONObject recordActivity(String deviceId, long count) throws JSONException {
        long total = devicePlayback.merge(deviceId, count, Long::sum);
        JSONArray locked = stillLocked(total);
        return new JSONObject()
                .put("totalactivitycount", total)
                .put("lockstatus", locked.length() > 0 ? "A" : "N")
                .put("playlists", locked);
    }

    private long playbackOf(String deviceId) {
        return devicePlayback.getOrDefault(deviceId, 0L);
    }

    /** The locked playlists that need more playback seconds than the given total. */
    private JSONArray stillLocked(long playback) throws JSONException {
        JSONArray locked = new JSONArray();
        JSONArray all = catalogue.getJSONArray("lockedplaylists");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("unlockseconds") > playback) {
                locked.put(all.getJSONObject(i));
            }
        }
        return locked;
    }

    private JSONObject value(String name, String id) throws JSONException {
        if (name == null || id == null) {
            return error(BAD_REQUEST, "name and id are required");
        }
        long value;
        switch (name) {
            case "servertime":
                value = System.currentTimeMillis();
                break;
            case "trackcredits":
            case "expirytime": {
                Account account = accountById(id);
                if (account == null) {
                    return error(UNKNOWN_ACCOUNT, "Unknown account");
                }
                value = name.equals("trackcredits") ? account.credits
                        : account.created + ACCOUNT_DAYS * 24 * 60 * 60 * 1000;
                break;
            }
            case "trackplaycount":
                if (!trackExists(Long.parseLong(id))) {
                    return error(UNKNOWN_ITEM, "No such track");
                }
                value = activity.getOrDefault("trackplayed:" + id, 0L);
                break;
            case "chartcount":
            case "diarycount":
            case "playlistcount": {
                String kind = name.equals("chartcount") ? "charts" : name.equals("diarycount") ? "diaries" : "playlists";
                JSONObject collection = find(kind, Long.parseLong(id));
                if (collection == null) {
                    return error(UNKNOWN_ITEM, "No such collection");
                }
                value = collection.getJSONArray("tracks").length();
                break;
            }
            case "rewardcount": {
                JSONObject locked = find("lockedplaylists", Long.parseLong(id));
                if (locked == null) {
                    return error(UNKNOWN_ITEM, "No such locked playlist");
                }
                long playback = session != null ? playbackOf(String.valueOf(session.userId)) : 0;
                value = Math.max(0, locked.getLong("unlockseconds") - playback);
                break;
            }
            case "streamcount":
                if (find("playlists", Long.parseLong(id)) == null) {
                    return error(UNKNOWN_ITEM, "No such playlist");
                }
                value = activity.getOrDefault("playlistplayed:" + id, 0L);
                break;
            default:
                return error(BAD_REQUEST, "Unknown value " + name);
        }
        return new JSONObject().put("value", value);
    }

    private Account accountById(String userIdText) {
        for (Account account : accounts.values()) {
            if (String.valueOf(account.userId).equals(userIdText)) {
                return account;
            }
        }
        return null;
    }

    private boolean trackExists(long trackId) throws JSONException {
        for (String kind : new String[] {"albums", "charts", "localcharts", "diaries", "playlists", "heroplaylists", "lockedplaylists"}) {
            JSONArray collections = catalogue.getJSONArray(kind);
            for (int i = 0; i < collections.length(); i++) {
                JSONArray tracks = collections.getJSONObject(i).getJSONArray("tracks");
                for (int j = 0; j < tracks.length(); j++) {
                    if (tracks.getJSONObject(j).getLong("id") == trackId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The item of the named catalogue list with that id, or null. */
    private JSONObject find(String kind, long id) throws JSONException {
        JSONArray items = catalogue.getJSONArray(kind);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject detail(String key, JSONObject item) throws JSONException {
        return item != null ? new JSONObject().put(key, item) : error(UNKNOWN_ITEM, "No such " + key);
    }

    private static JSONArray first(JSONArray items, long count) throws JSONException {
        JSONArray head = new JSONArray();
        for (int i = 0; i < items.length() && i < count; i++) {
            head.put(items.get(i));
        }
        return head;
    }

    private static long number(Map<String, String> query, String name) {
        String text = query.get(name);
        if (text == null) {
            throw new NumberFormatException(name + " is required");
        }
        return Long.parseLong(text);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errorcode", code).put("errormessage", message);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private void sendMedia(HttpExchange exchange, String name) throws IOException {
        boolean image = name.endsWith(".png");
        byte[] bytes = image ? png : new byte[MEDIA_LENGTH];
        exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The body of a reply that is not 200. */
    private static String message(String text) {
        return "{\"errormessage\":" + JSONObject.quote(text) + "}";
    }

    private static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
