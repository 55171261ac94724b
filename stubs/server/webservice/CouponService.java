/*
 * Stand-in for the app's coupon web service. This is NOT the real service: it is a small
 * replacement written from the client's code, serving invented data from
 * /webservice/data.json and placeholder images, with user state kept in memory per instance.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CouponService {
    private static final String PREFIX = "/webservices/v2.0/";
    private static final String NO_END = "0000-00-00 00:00:00";
    private static final String FAV_SETTING = "PushMessageNewFavoriteShopAction";
    private static final String WIN_SETTING = "PushMessageNewWinTypeAction";
    private static final String[] COUPON_KEYS = {"id", "title", "startDate", "endDate", "changeDate", "uri",
            "isExclusive", "isFreeDelivered", "coupon_type", "use_online", "use_offline", "app_only"};
    private static final Pattern DEVICE_ID = Pattern.compile("[A-Za-z0-9-]+");
    private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9_-]+)\\.png");

    /** Thrown while building a reply; becomes the error envelope. */
    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        ApiError(String message) { super(message); }
    }

    private static class User {
        String hash, expires, email = "", password = "", firstname = "", city, birthday;
        final Set<String> favorites = new LinkedHashSet<>();
        final Set<String> devices = new LinkedHashSet<>();
        Map<String, String> settings; // null until set
    }

    private final JSONObject data;
    private final List<User> users = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private String host; // http://127.0.0.1:<port>/

    public CouponService() throws IOException {
        try (InputStream in = CouponService.class.getResourceAsStream("/webservice/data.json")) {
            if (in == null) throw new IOException("resource /webservice/data.json not found");
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            JSONArray seed = data.getJSONArray("users");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject o = seed.getJSONObject(i);
                User u = newUser();
                u.email = o.getString("email");
                u.password = o.getString("password");
                u.firstname = o.optString("firstname", "");
                u.city = emptyToNull(o.optString("city", ""));
                u.birthday = emptyToNull(o.optString("birthday", ""));
                JSONArray fav = o.optJSONArray("favorite_shops");
                for (int j = 0; fav != null && j < fav.length(); j++) u.favorites.add(fav.getString(j));
                JSONObject s = o.optJSONObject("settings");
                if (s != null) {
                    u.settings = new HashMap<>();
                    u.settings.put(FAV_SETTING, s.optString(FAV_SETTING, "0"));
                    u.settings.put(WIN_SETTING, s.optString(WIN_SETTING, "0"));
                }
            }
        } catch (JSONException e) {
            throw new IOException("bad data.json: " + e.getMessage(), e);
        }
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return host + PREFIX.substring(1);
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            Matcher img = IMAGE.matcher(path);
            if ("GET".equals(method) && img.matches()) {
                try (InputStream in = CouponService.class.getResourceAsStream("/webservice/images/" + img.group(1) + ".png")) {
                    if (in == null) { send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
                    send(ex, 200, "image/png", readAll(in));
                }
                return;
            }
            JSONObject reply = null;
            if (path.startsWith(PREFIX)) {
                String p = path.substring(PREFIX.length());
                try {
                    synchronized (this) {
                        if ("GET".equals(method)) reply = get(p);
                        else if ("POST".equals(method)) reply = post(p, parseForm(new String(body, StandardCharsets.ISO_8859_1)));
                    }
                } catch (ApiError e) {
                    reply = new JSONObject().put("error", new JSONObject().put("message", e.getMessage()));
                }
            }
            if (reply == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length); // fixed length: Content-Length, never chunked
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            form.putIfAbsent(k, v);
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "ISO-8859-1");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- GET

    private JSONObject get(String p) throws JSONException, ApiError {
        String[] s = p.split("/", -1);
        if (p.equals("categories")) return new JSONObject().put("result", copyAll("categories", "id", "title", "uri"));
        if (p.equals("keyvisuals/keyvisual/coupons")) return slides();
        if (p.equals("winPromotion")) return winPromotion();
        if (p.equals("cities")) return cities();
        if (p.equals("coupons")) return new JSONObject().put("result", coupons(null, null, null, true));
        if (p.equals("shops")) return shops(Integer.MAX_VALUE, false);
        if (s.length == 4 && p.matches("cities/city/[^/]+/coupons")) {
            find("cities", s[2], "Deze stad bestaat niet.");
            return new JSONObject().put("coupons", coupons("cities", s[2], null, true));
        }
        if (s.length == 5 && p.matches("categories/category/[^/]+/coupons/0")) {
            find("categories", s[2], "Deze categorie bestaat niet.");
            return new JSONObject().put("coupons", coupons("categories", s[2], null, true));
        }
        if (s.length == 3 && p.matches("coupons/coupon/[^/]+")) return couponDetails(s[2]);
        if (s.length == 3 && p.matches("shops/toplist/\\d{1,9}")) return shops(Integer.parseInt(s[2]), true);
        if (s.length == 5 && p.matches("shops/shop/[^/]+/coupons/0")) {
            JSONObject shop = shopBase(find("shops", s[2], "Deze winkel bestaat niet."));
            return shop.put("coupons", coupons(null, null, s[2], false));
        }
        return null;
    }

    private JSONArray copyAll(String list, String... keys) throws JSONException {
        JSONArray in = data.getJSONArray(list), out = new JSONArray();
        for (int i = 0; i < in.length(); i++) out.put(copy(in.getJSONObject(i), keys));
        return out;
    }

    private static JSONObject copy(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) if (o.has(k)) r.put(k, o.getString(k));
        return r;
    }

    private JSONObject find(String list, String id, String error) throws JSONException, ApiError {
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
        throw new ApiError(error);
    }

    private JSONObject slides() throws JSONException {
        JSONArray out = copyAll("slides", "visual", "link_type", "link_target");
        for (int i = 0; i < out.length(); i++) {
            JSONObject s = out.getJSONObject(i);
            s.put("visual", url(s.getString("visual")));
            if ("external".equalsIgnoreCase(s.getString("link_type"))) s.put("link_target", url(s.getString("link_target")));
        }
        return new JSONObject().put("slides", out);
    }

    private JSONObject winPromotion() throws JSONException {
        JSONObject w = data.optJSONObject("winPromotion");
        String now = now(0);
        if (w == null || w.getString("start_date").compareTo(now) > 0 || w.getString("end_date").compareTo(now) < 0) return new JSONObject();
        JSONObject r = copy(w, "id", "start_date", "end_date", "winner_date", "visual");
        return r.put("visual", url(w.getString("visual")));
    }

    private JSONObject cities() throws JSONException {
        JSONArray out = copyAll("cities", "id", "title", "uri");
        for (int i = 0; i < out.length(); i++) {
            JSONObject c = out.getJSONObject(i);
            c.put("activeActionCount", String.valueOf(coupons("cities", c.getString("id"), null, false).length()));
        }
        return new JSONObject().put("result", out);
    }

    private JSONObject shops(int limit, boolean byRank) throws JSONException {
        JSONArray a = data.getJSONArray("shops");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        if (byRank) list.sort((x, y) -> Integer.compare(x.optInt("rank", Integer.MAX_VALUE), y.optInt("rank", Integer.MAX_VALUE)));
        JSONArray out = new JSONArray();
        for (JSONObject shop : list.subList(0, Math.min(limit, list.size()))) {
            JSONObject s = shopBase(shop);
            s.put("activeActionCount", String.valueOf(coupons(null, null, shop.getString("id"), false).length()));
            out.put(s);
        }
        return new JSONObject().put("result", out);
    }

    /** id, title, uri, logo. */
    private JSONObject shopBase(JSONObject shop) throws JSONException {
        JSONObject s = copy(shop, "id", "title", "uri");
        if (shop.has("logo")) s.put("logo", url(shop.getString("logo")));
        return s;
    }

    /** Active coupons, filtered by membership of a category/city list and/or by shop id. */
    private JSONArray coupons(String memberList, String memberId, String shopId, boolean withShop) throws JSONException {
        JSONArray a = data.getJSONArray("coupons"), out = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            if (!isActive(c)) continue;
            if (shopId != null && !shopId.equals(c.getString("shop"))) continue;
            if (memberList != null && !contains(c.optJSONArray(memberList), memberId)) continue;
            JSONObject item = copy(c, COUPON_KEYS);
            if (withShop) item.put("shop", embeddedShop(c.getString("shop")));
            out.put(item);
        }
        return out;
    }

    private JSONObject embeddedShop(String shopId) throws JSONException {
        try {
            return shopBase(find("shops", shopId, ""));
        } catch (ApiError e) {
            throw new JSONException("coupon names unknown shop " + shopId);
        }
    }

    private JSONObject couponDetails(String id) throws JSONException, ApiError {
        JSONObject c = find("coupons", id, "Deze actie bestaat niet (meer).");
        JSONObject r = copy(c, COUPON_KEYS);
        r.put("shop", embeddedShop(c.getString("shop")));
        if (c.has("description")) r.put("description", c.getString("description"));
        if (c.has("online_code")) r.put("online_code", c.getString("online_code"));
        if (c.has("voucher")) r.put("voucher", url(c.getString("voucher")));
        if (c.has("referer_url")) r.put("referer_url", url(c.getString("referer_url")));
        return r;
    }

    private static boolean isActive(JSONObject c) {
        String end = c.optString("endDate", NO_END);
        return NO_END.equals(end) || end.compareTo(now(0)) > 0;
    }

    private static boolean contains(JSONArray a, String v) throws JSONException {
        for (int i = 0; a != null && i < a.length(); i++) if (a.getString(i).equals(v)) return true;
        return false;
    }

    private String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return host + (path.startsWith("/") ? path.substring(1) : path);
    }

    // ---------------------------------------------------------------- POST

    private JSONObject post(String p, Map<String, String> f) throws JSONException, ApiError {
        String hash = f.getOrDefault("hash", "");
        switch (p) {
            case "user/registerDeviceId": {
                String device = f.getOrDefault("device_id", "");
                if (!DEVICE_ID.matcher(device).matches()) throw new ApiError("Ongeldig apparaat-ID");
                User u = null;
                if (!hash.isEmpty()) u = user(hash);
                else for (User x : users) if (x.email.isEmpty() && x.devices.contains(device)) u = x;
                if (u == null) u = newUser();
                u.devices.add(device);
                return loginReply(u);
            }
            case "user/login": {
                String email = f.getOrDefault("email", "").trim(), pwd = f.getOrDefault("password", "");
                for (User u : users) {
                    if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email) && !u.password.isEmpty() && u.password.equals(pwd)) {
                        String device = f.getOrDefault("device_id", "");
                        if (!device.isEmpty()) u.devices.add(device);
                        return loginReply(u);
                    }
                }
                throw new ApiError("E-mailadres of wachtwoord onjuist");
            }
            case "user/reset": {
                if (byEmail(f.getOrDefault("email", "").trim()) == null) throw new ApiError("Onbekend e-mailadres");
                return new JSONObject().put("status", "ok");
            }
            case "user/setting": {
                User u = user(hash);
                String name = f.getOrDefault("name", ""), value = f.getOrDefault("value", "");
                if (!FAV_SETTING.equals(name) && !WIN_SETTING.equals(name)) throw new ApiError("Onbekende instelling");
                if (!"1".equals(value) && !"0".equals(value)) throw new ApiError("Ongeldige waarde voor de instelling");
                if (u.settings == null) {
                    u.settings = new HashMap<>();
                    u.settings.put(FAV_SETTING, "0");
                    u.settings.put(WIN_SETTING, "0");
                }
                u.settings.put(name, value);
                return new JSONObject().put("status", "ok");
            }
            case "shops/addtofavorites":
            case "shops/removefromfavorites": {
                User u = user(hash);
                String id = find("shops", f.getOrDefault("id", ""), "Deze winkel bestaat niet.").getString("id");
                boolean add = p.endsWith("addtofavorites");
                if (add) u.favorites.add(id);
                else u.favorites.remove(id);
                return new JSONObject().put("status", add ? "added" : "removed");
            }
            case "user/register": {
                User u = user(hash);
                String email = f.getOrDefault("email", "").trim(), pwd = f.getOrDefault("password", "");
                if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError("Vul een geldig e-mailadres in");
                User other = byEmail(email);
                if (other != null && other != u) throw new ApiError("Dit e-mailadres is al in gebruik");
                if (pwd.isEmpty() && u.password.isEmpty()) throw new ApiError("Kies een wachtwoord");
                u.email = email;
                if (!pwd.isEmpty()) u.password = pwd;
                u.firstname = f.getOrDefault("firstname", "").trim();
                u.city = emptyToNull(f.getOrDefault("city", "").trim());
                u.birthday = emptyToNull(f.getOrDefault("birthday", "").trim());
                return loginReply(u);
            }
            default:
                return null;
        }
    }

    private User user(String hash) throws ApiError {
        for (User u : users) if (!hash.isEmpty() && u.hash.equals(hash)) return u;
        throw new ApiError("Onbekende gebruiker");
    }

    private User byEmail(String email) {
        for (User u : users) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User newUser() {
        User u = new User();
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        u.hash = sb.toString();
        u.expires = now(1);
        users.add(u);
        return u;
    }

    private static JSONObject loginReply(User u) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("hash", new JSONObject().put("hash", u.hash).put("expires", u.expires));
        r.put("profile", new JSONObject().put("firstname", u.firstname).put("email", u.email)
                .put("city", u.city == null ? JSONObject.NULL : u.city)
                .put("birthday", u.birthday == null ? JSONObject.NULL : u.birthday));
        JSONArray fav = new JSONArray();
        for (String id : u.favorites) fav.put(id);
        r.put("favorite_shops", fav);
        r.put("settings", u.settings == null ? new JSONArray()
                : new JSONObject().put(FAV_SETTING, u.settings.get(FAV_SETTING)).put(WIN_SETTING, u.settings.get(WIN_SETTING)));
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() || "null".equals(s) || "0000-00-00".equals(s) ? null : s;
    }

    /** Now plus the given number of years, as yyyy-MM-dd HH:mm:ss (string order = time order). */
    private static String now(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
