/*
 * Stand-in for the app's backend (public/*.php), written for this project; it also stands in for
 * WeChat's OAuth endpoints (sns/oauth2/access_token, sns/userinfo) and for the hosts the app loads
 * pictures from. One small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver plus Gson) that
 * keeps its state in memory while it runs:
 *   <url>api/public/<name>.php   the endpoints (Retrofit base URL <url>api/)
 *   <url>.../img/...             PNG images (api/img/, api/img/progressmap/, app/img/, img/progressmap/)
 *   <url>app/media/<id>.wav      the playable clip openVideo2/openAudio hand out
 *   <url>sns/oauth2/access_token, <url>sns/userinfo   WeChat OAuth
 *   <url>gkash/pay               the GKash payment page createGKOrder hands out (shows the state only)
 * Tokens are HS256 JWTs signed with a random per-run secret. Start: java -cp <gson jar>:<classes>
 * backend.BackendStandIn [port]. Tests use start(0), url(), stop() and the hooks at the bottom.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendStandIn {

    /** A raw reply body (image, PDF, audio, page) and its status. */
    record Bytes(int status, String type, byte[] data) {}

    private final HttpServer server;
    private final ExecutorService pool;
    private final String url;
    private final Api api;
    private final Map<String, String> wechatTokens = new HashMap<>(); // access_token -> code
    private final Map<String, Integer> failing = new HashMap<>(); // endpoint (name.php) -> status of its next reply

    private BackendStandIn(HttpServer server) {
        this.server = server;
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        api = new Api(url);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:port; port 0 picks a free one. */
    public static BackendStandIn start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            BackendStandIn backend = new BackendStandIn(HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/"; the Retrofit base URL is url() + "api/". */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply;
            int status = 200;
            synchronized (api) {
                String name = path.startsWith("/api/public/") ? path.substring("/api/public/".length()) : "";
                if (failing.containsKey(name)) {
                    reply = Api.resp("error");
                    status = failing.remove(name);
                } else if (api.routes.containsKey(name))
                    reply = api.routes.get(name).apply(new Req(ex.getRequestHeaders().getFirst("Content-Type"), body));
                else if (path.equals("/sns/oauth2/access_token"))
                    reply = wechatToken(form(ex.getRequestURI().getRawQuery()));
                else if (path.equals("/sns/userinfo"))
                    reply = wechatUser(form(ex.getRequestURI().getRawQuery()));
                else if (path.equals("/gkash/pay"))
                    reply = gkashPage(form(ex.getRequestURI().getRawQuery()));
                else if (path.contains("/img/"))
                    reply = new Bytes(200, "image/png", Seed.png(path));
                else if (path.startsWith("/app/media/") && path.endsWith(".wav"))
                    reply = new Bytes(200, "audio/wav", Seed.wav());
                else {
                    reply = Api.resp("not_found");
                    status = 404;
                }
            }
            send(ex, status, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Api.resp("error"));
        } finally {
            ex.close();
        }
    }

    /** Strings go out as JSON string literals ("true"), null as the body null, the rest as JSON. */
    private static void send(HttpExchange ex, int status, Object reply) throws IOException {
        byte[] data;
        String type = "application/json; charset=utf-8";
        if (reply instanceof Bytes bytes) {
            data = bytes.data();
            type = bytes.type();
            status = bytes.status();
        } else {
            data = Api.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq == 0) continue;
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The fields of one request: a form body (POST or PUT) or, for registerUser, a JSON object. */
    static final class Req {
        private final Map<String, String> params = new LinkedHashMap<>();

        Req(String contentType, byte[] body) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (contentType != null && contentType.contains("json")) {
                try {
                    JsonElement json = JsonParser.parseString(text);
                    if (json.isJsonObject())
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                            if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                } catch (RuntimeException e) {
                    // not JSON: no fields
                }
            } else {
                params.putAll(form(text));
            }
        }

        /** The first of the given fields that was sent; null when none was (Retrofit omits nulls). */
        String s(String... keys) {
            for (String key : keys) if (params.get(key) != null) return params.get(key);
            return null;
        }

        int i(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        double d(String key) {
            try {
                return Double.parseDouble(params.get(key).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        /** Chinese for "zh"; English for "en" and any other device language. */
        boolean zh() {
            return "zh".equals(params.get("language"));
        }

        Map<String, String> params() {
            return new LinkedHashMap<>(params);
        }
    }

    /** HS256 JWTs with a random secret per run, and the unsigned Google ID token reader. */
    static final class Jwt {
        static final long LIFETIME_SECONDS = 30L * 24 * 3600;
        private final byte[] secret = new byte[32];

        Jwt() {
            new SecureRandom().nextBytes(secret);
        }

        String issue(String userId) {
            long now = System.currentTimeMillis() / 1000;
            String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "."
                    + b64(Api.GSON.toJson(Seed.map("sub", userId, "iat", now, "exp", now + LIFETIME_SECONDS)));
            return head + "." + sign(head);
        }

        /** The subject of a token this server issued and that has not expired, else null. */
        String verify(String token) {
            if (token == null) return null;
            String[] parts = token.split("\\.");
            if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII),
                    parts[2].getBytes(StandardCharsets.US_ASCII))) return null;
            JsonObject claims = claims(parts[1]);
            return claims != null && claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000
                    ? claims.get("sub").getAsString() : null;
        }

        /**
         * Google can't be reached, so an ID token is taken as "header.payload.signature" with a
         * base64url JSON payload; only the payload is read. It needs a non-empty "sub" and, when it
         * has "exp" (seconds), a time still to come.
         */
        static JsonObject googleClaims(String token) {
            // Google's own ID token check verifies the signature against Google's published keys
            // and also checks aud and iss. Here none of those is checked, so any three-part token
            // whose payload decodes to JSON with a non-empty sub is accepted.
            String[] parts = token == null ? new String[0] : token.split("\\.", -1);
            JsonObject claims = parts.length == 3 ? claims(parts[1]) : null;
            try {
                if (claims == null || claims.get("sub").getAsString().isEmpty()) return null;
                return !claims.has("exp") || claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000
                        ? claims : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static JsonObject claims(String part) {
            try {
                return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static String b64(String text) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        }

        private String sign(String data) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(secret, "HmacSHA256"));
                return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.US_ASCII)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---------------------------------------------------------------- WeChat OAuth

    /** Stable ids from the code, so the same code always signs in the same WeChat user. */
    private static String wechatId(String kind, String code) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((kind + ":" + code).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(kind.substring(0, 1));
            for (int i = 0; i < 14; i++) sb.append(String.format("%02x", hash[i]));
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object wechatToken(Map<String, String> query) {
        // WeChat's access_token endpoint also needs appid, secret and grant_type, and it refuses a
        // code that has already been used. This stub reads only code. Any non-empty code succeeds,
        // and sending the same code again gives a fresh token with the same openid and unionid.
        String code = query.get("code");
        if (code == null || code.isEmpty()) return Seed.map("errcode", 40029, "errmsg", "invalid code");
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens stay in wechatTokens for the whole run. Unlike WeChat's, they never lapse,
        // although expires_in says 7200 seconds. The refresh_token handed out has no route here,
        // so a call to WeChat's refresh endpoint gets the 404 not_found reply.
        wechatTokens.put(token, code);
        return Seed.map("access_token", token, "expires_in", 7200, "refresh_token", "r" + token,
                "openid", wechatId("openid", code), "scope", "snsapi_userinfo", "unionid", wechatId("unionid", code));
    }

    private Object wechatUser(Map<String, String> query) {
        // WeChat's userinfo also accepts a lang parameter that changes the language of the place
        // names. Here lang is ignored: province and city are always empty and country is always
        // "CN".
        String code = wechatTokens.get(query.get("access_token"));
        if (code == null || !wechatId("openid", code).equals(query.get("openid")))
            return Seed.map("errcode", 40001, "errmsg", "invalid credential");
        String unionId = wechatId("unionid", code);
        return Seed.map("openid", wechatId("openid", code), "nickname", "WeChat " + unionId.substring(unionId.length() - 4),
                "sex", 1, "province", "", "city", "", "country", "CN",
                "headimgurl", url + "app/img/wechat/" + unionId + ".png", "privilege", List.of(), "unionid", unionId);
    }

    /** GKash's payment page, reduced to showing the order's state; paying happens only by markOrderPaid. */
    private Bytes gkashPage(Map<String, String> query) {
        Api.Order o = api.orders.get(String.valueOf(query.get("v_cartid")));
        String state = o == null ? "unknown order" : "order " + o.order_id.replaceAll("[^A-Za-z0-9_-]", "") + ": " + o.status;
        return new Bytes(o == null ? 404 : 200, "text/html; charset=utf-8",
                ("<html><body><p>GKash stand-in, " + state + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- test hooks

    /** The payment provider's notice: the unpaid order becomes paid (the app's topUpKeys credits it). */
    public boolean markOrderPaid(String orderId) {
        synchronized (api) {
            return api.markOrderPaid(orderId);
        }
    }

    /** The unpaid top-up orders of a user, oldest first. */
    public List<String> unpaidOrders(String userId) {
        synchronized (api) {
            return api.orders.values().stream()
                    .filter(o -> o.user_id.equals(userId) && o.status.equals("unpaid")).map(o -> o.order_id).toList();
        }
    }

    /** The pending recovery code accountRecovery made for this XZDC email (no mail goes out). */
    public String recoveryCode(String email) {
        synchronized (api) {
            Api.User u = api.users.values().stream().filter(x -> "XZDC".equals(x.account_type)
                    && x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
            return u == null ? null : u.recoveryCode;
        }
    }

    /** The internal user_id for an email, a Google id or a WeChat unionid; null if unknown. */
    public String userId(String emailOrExternalId) {
        synchronized (api) {
            return api.users.values().stream().filter(x -> x.email.equalsIgnoreCase(emailOrExternalId)
                    || x.externalId.equals(emailOrExternalId)).map(x -> x.user_id).findFirst().orElse(null);
        }
    }

    /** The next call to api/public/<endpoint> (e.g. "checkjwt.php") answers this HTTP status. */
    public void failNext(String endpoint, int status) {
        synchronized (api) {
            failing.put(endpoint, status);
        }
    }

    /** The lock each reply is made under: while a test holds it, the replies wait. */
    public Object replies() {
        return api;
    }

    /** A copy of the stored profile (the User keys) plus "logged_in", "reward_pending" and "photo". */
    public Map<String, Object> user(String userId) {
        synchronized (api) {
            Api.User u = api.users.get(userId);
            if (u == null) return null;
            Map<String, Object> copy = copy(u);
            copy.put("logged_in", u.logged);
            copy.put("reward_pending", u.rewardPending);
            copy.put("photo", u.photo);
            return copy;
        }
    }

    /** A copy of the user's currency row (the UserCurrency keys). */
    public Map<String, Object> currency(String userId) {
        synchronized (api) {
            return copy(api.currency.get(userId));
        }
    }

    /** A copy of a note as stored, or null. */
    public Map<String, String> note(String userId, String noteId) {
        synchronized (api) {
            Map<String, String> n = api.notes.get(userId + "/" + noteId);
            return n == null ? null : new LinkedHashMap<>(n);
        }
    }

    /** A copy of a diary entry as stored, or null. */
    public Map<String, String> diary(String userId, String diaryId) {
        synchronized (api) {
            Map<String, String> d = api.diaries.get(userId + "/" + diaryId);
            return d == null ? null : new LinkedHashMap<>(d);
        }
    }

    public boolean liked(String userId, String mediaId) {
        synchronized (api) {
            Api.Mark m = api.likes.get(userId + "/" + mediaId);
            return m != null && m.active == 1;
        }
    }

    public boolean favourite(String userId, String mediaId) {
        synchronized (api) {
            Api.Mark m = api.favourites.get(userId + "/" + mediaId);
            return m != null && m.active == 1;
        }
    }

    /** A copy of a media item (the Media keys, with view_count, like_count and favourite_count). */
    public Map<String, Object> media(String mediaId) {
        synchronized (api) {
            return copy(api.seed.media.stream().filter(m -> m.media_id.equals(mediaId)).findFirst().orElse(null));
        }
    }

    /** The fields of each insertContactUs request, in order. */
    public List<Map<String, String>> feedback() {
        synchronized (api) {
            return new ArrayList<>(api.feedback);
        }
    }

    /** The fields of each unlockAccount request, in order. */
    public List<Map<String, String>> unlockRequests() {
        synchronized (api) {
            return new ArrayList<>(api.unlockRequests);
        }
    }

    /** The model's JSON fields as a plain map: numbers as Integer, flags as Boolean, text as String. */
    private static Map<String, Object> copy(Object model) {
        if (model == null) return null;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : Api.GSON.toJsonTree(model).getAsJsonObject().entrySet()) {
            JsonPrimitive v = e.getValue().getAsJsonPrimitive();
            map.put(e.getKey(), v.isNumber() ? (Object) v.getAsInt() : v.isBoolean() ? (Object) v.getAsBoolean() : v.getAsString());
        }
        return map;
    }
}
