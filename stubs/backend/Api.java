/*
 * Stand-in for the app's backend (public/*.php), written for this project: the in-memory state
 * and one handler per endpoint of UserService and PDFServices. Field names follow the models'
 * @SerializedName keys; the reply literals are the ones the calling screens compare. Refusals are
 * answered with status 200, as the app expects.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import backend.BackendStandIn.Jwt;
import backend.BackendStandIn.Req;
import backend.Seed.Media;

final class Api {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d"); // reads padded days too
    static final int KEY_DAYS = 30, REFERRAL_REWARD = 5;
    static final Map<String, String> DIAL = Map.of("SG", "65", "MY", "60", "CN", "86", "HK", "852",
            "BN", "673", "TW", "886", "US", "1", "GB", "44", "AU", "61");

    /** Shape of models.User; transient fields are server-only. */
    static final class User {
        String user_id, fullname = "NIL", country = "NIL", email = "NIL", displayname = "NIL";
        int gender;
        String birthdate = "NIL", telephone = "NIL", wechat_id = "NIL", account_type, referral;
        int account_level = 1, station_level = 0, gan_level = 1, notice, verified_email, new_user = 1;
        transient String password = "", externalId = "", photo = "NIL", referredBy, recoveryCode;
        transient boolean logged, rewardPending, codePassed;
    }

    /** Shape of models.UserCurrency. */
    static final class Currency {
        String record_id, user_id;
        int xz_key, xz_gan, xz_flower, xz_treasure, xz_happy;
    }

    /** Shape of models.XingZhiTransaction: one media bought (with keys, or with money by insertPurchases). */
    static final class Purchase {
        String purchase_id, user_id, product_id, product_desc, product_type;
        Integer price;
        String pay_date;
        transient String key;
        transient Instant expiry;
        transient boolean withMoney; // not an XZ key spend, so not in retrieveXZPurchaseList
    }

    /** Shape of models.TopUpTransaction; unpaid until markOrderPaid. */
    static final class Order {
        String order_id, user_id, item_desc;
        Integer item_quantity;
        Double total_amount;
        String pay_currency, pay_method, pay_date;
        transient String status = "unpaid";
        transient boolean used; // spent on a media purchase (insertPurchases)
        transient int credited; // keys of a paid top-up already added by topUpKeys
    }

    /** A like or favourite record. */
    static final class Mark {
        String id, created, userId, mediaId;
        int active = 1;
    }

    final String base;
    final Jwt jwt = new Jwt();
    final Seed seed;
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Currency> currency = new HashMap<>();
    final Map<String, Map<String, String>> notes = new LinkedHashMap<>();   // user/note_id -> Note
    final Map<String, Map<String, String>> diaries = new LinkedHashMap<>(); // user/diary_id -> Diary
    final Map<String, Mark> likes = new LinkedHashMap<>(), favourites = new LinkedHashMap<>();
    final Map<String, Purchase> purchases = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, TreeMap<String, int[]>> gan = new HashMap<>();           // user -> date -> {pos, neg}
    final Map<String, Boolean> treasureOpened = new HashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>(), unlockRequests = new ArrayList<>(),
            logs = new ArrayList<>();

    Api(String base) {
        this.base = base;
        seed = new Seed(base);
        account();
        profile();
        onboarding();
        progress();
        notesAndDiaries();
        media();
        likesAndFavourites();
        keys();
        topUp();
        ganAndHappiness();
        feedbackAndLogs();
    }

    private void on(String name, Function<Req, Object> handler) {
        routes.put(name, handler);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> resp(String code) {
        return Seed.map("response", code);
    }

    /** The user token_jwt was issued to, if it is valid and matches the user_id sent with it. */
    private User auth(Req r) {
        String sub = jwt.verify(r.s("token_jwt"));
        if (sub == null || (r.s("user_id") != null && !sub.equals(r.s("user_id")))) return null;
        return users.get(sub);
    }

    private User find(Predicate<User> test) {
        return users.values().stream().filter(test).findFirst().orElse(null);
    }

    private String referralCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String nil(String s) {
        return s == null || s.isBlank() ? "NIL" : s;
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static JsonObject userJson(User u) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("success", true);
        o.addProperty("error", "");
        return o;
    }

    /** A refused User reply; user_id carries the reason, as loginUser2 callers read it. */
    private static Map<String, Object> fail(String reason) {
        return Seed.map("success", false, "user_id", reason, "error", reason);
    }

    /** "+CC-number" from a raw number and an ISO country, as WelcomeUserInfo and EditPhone parse it. */
    private static String phone(String number, String country) {
        if (number == null) return "NIL";
        if (number.matches("\\+\\d+-\\d+")) return number;
        String digits = number.replaceAll("\\D", "");
        String dial = country == null ? null : DIAL.get(country.toUpperCase());
        return digits.isEmpty() || dial == null ? "NIL" : "+" + dial + "-" + digits;
    }

    private static boolean inRange(String date, String start, String end) {
        try {
            LocalDate d = LocalDate.parse(date, DAY);
            return !d.isBefore(LocalDate.parse(start, DAY)) && !d.isAfter(LocalDate.parse(end, DAY));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** yyyy-MM-dd from any yyyy-M-d input, so CalendarAdapter's equals() matches. */
    private static String padded(String date) {
        try {
            return LocalDate.parse(date, DAY).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static <T> List<T> orNull(List<T> list) {
        return list.isEmpty() ? null : list;
    }

    private Media media(String id) {
        return seed.media.stream().filter(m -> m.media_id.equals(id)).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- sign-in and session

    private User newUser(String type) {
        User u = new User();
        u.user_id = String.valueOf(++nextId);
        u.account_type = type;
        do u.referral = referralCode(); while (find(x -> u.referral.equals(x.referral)) != null);
        Currency c = new Currency();
        c.record_id = "R" + u.user_id;
        c.user_id = u.user_id;
        users.put(u.user_id, u);
        currency.put(u.user_id, c);
        return u;
    }

    private void account() {
        // A RegisterRequest: XZDC sends fullname, email, password, phone and an ISO country; GOOGLE
        // and WECHAT send user_id (Google id, WeChat unionid) and displayname, plus photo or gender.
        on("registerUser.php", r -> {
            String type = r.s("account_type"), id = r.s("user_id"), email = r.s("email");
            String name = r.s("fullname", "displayname"), country = r.s("country");
            User u;
            if ("XZDC".equals(type)) {
                String password = r.s("password");
                if (email == null || password == null || find(x -> email.equalsIgnoreCase(x.email)) != null)
                    return fail("fail");
                u = newUser(type);
                u.password = password;
                u.telephone = phone(r.s("phone"), country);
            } else if ("GOOGLE".equals(type) || "WECHAT".equals(type)) {
                if (id == null) return fail("fail");
                User known = find(x -> type.equals(x.account_type) && id.equals(x.externalId));
                if (known != null) return userJson(known); // a retried request
                u = newUser(type);
                u.externalId = id;
                u.displayname = nil(r.s("displayname"));
                u.photo = nil(r.s("photo"));
                u.gender = r.i("gender", 0);
            } else return fail("fail");
            u.fullname = nil(name);
            u.email = nil(email);
            u.country = nil(country);
            return userJson(u);
        });
        on("loginUser2.php", r -> {
            String type = r.s("account_type"), id = r.s("user_id"), email = r.s("email");
            User u;
            if ("XZDC".equals(type)) {
                u = find(x -> "XZDC".equals(x.account_type) && x.email.equalsIgnoreCase(String.valueOf(email)));
                if (u == null) return fail("none");
                if (!u.password.equals(r.s("password"))) return fail("fail");
            } else if ("GOOGLE".equals(type) || "WECHAT".equals(type)) {
                u = find(x -> type.equals(x.account_type) && (x.externalId.equals(id)
                        || "GOOGLE".equals(type) && x.email.equalsIgnoreCase(String.valueOf(email))));
                if (u == null) return fail("none");
            } else return fail("error");
            u.logged = true;
            return userJson(u);
        });
        on("validateGoogleToken.php", r -> {
            JsonObject claims = Jwt.googleClaims(r.s("token_google"));
            if (claims == null) return fail("invalid");
            return Seed.map("success", true, "user_id", claims.get("sub").getAsString(), "error", "",
                    "email", claims.has("email") ? claims.get("email").getAsString() : "NIL");
        });
        on("createJWT.php", r -> {
            User u = users.get(String.valueOf(r.s("user_id")));
            String error = r.s("app_id") == null || r.s("app_key") == null ? "null_access"
                    : u == null ? "null_user" : !u.logged ? "unauthorised" : "";
            return Seed.map("success", error.isEmpty(), "error", error, "user_id", String.valueOf(r.s("user_id")),
                    "token_jwt", error.isEmpty() ? jwt.issue(u.user_id) : "");
        });
        // Serves both validateJWT (read with org.json) and verifySavedLogin (read as a User).
        on("validateJWT.php", r -> {
            String sub = jwt.verify(r.s("token_jwt"));
            return sub != null && users.containsKey(sub) ? Seed.map("success", true, "user_id", sub, "error", "")
                    : fail("invalid");
        });
        on("retrieveUser.php", r -> {
            User u = auth(r);
            return u == null ? fail("invalid") : userJson(u);
        });
        // "false" means a session is active (SplashScreen), "true" that the user is logged out.
        on("checkLoginStatus.php", r -> {
            User u = users.get(String.valueOf(r.s("user_id")));
            return u != null && u.logged ? "false" : "true";
        });
        on("updateLoginStatus.php", r -> {
            User u = users.get(String.valueOf(r.s("user_id")));
            if (u == null) return "false";
            u.logged = true;
            return "true";
        });
        on("logoutUser.php", r -> {
            User u = auth(r);
            if (u == null) return "false";
            u.logged = false;
            return "true";
        });

        // Recovery: no mail can go out, so the code is read through BackendStandIn.recoveryCode.
        on("accountRecovery.php", r -> {
            String email = r.s("email");
            if (email == null) return resp("null");
            User u = find(x -> "XZDC".equals(x.account_type) && x.email.equalsIgnoreCase(email));
            if (u == null) return resp("none");
            u.recoveryCode = String.format("%06d", random.nextInt(1_000_000));
            u.codePassed = false;
            return Seed.map("response", "success", "user_id", u.user_id);
        });
        // Accounts are active from registration, so resending activation only confirms the account.
        on("resendActivate.php", r -> {
            String email = r.s("email");
            if (email == null) return resp("null");
            User u = find(x -> "XZDC".equals(x.account_type) && x.email.equalsIgnoreCase(email));
            return u == null ? resp("none") : Seed.map("response", "success", "user_id", u.user_id);
        });
        on("checkVerificationCode.php", r -> {
            if (r.s("user_id") == null || r.s("code") == null) return resp("null");
            User u = users.get(r.s("user_id"));
            if (u == null) return resp("none");
            if (u.recoveryCode == null || !u.recoveryCode.equals(r.s("code").trim())) return resp("failed");
            u.recoveryCode = null;
            u.codePassed = true;
            return resp("success");
        });
        on("resetPass.php", r -> {
            if (r.s("user_id") == null || r.s("new") == null) return resp("error");
            User u = users.get(r.s("user_id"));
            if (u == null) return resp("none");
            if (!u.codePassed) return resp("invalid");
            u.password = r.s("new");
            u.codePassed = false;
            return resp("success");
        });
        on("verifyPass.php", r -> {
            User u = auth(r);
            if (u == null) return resp(users.containsKey(String.valueOf(r.s("user_id"))) ? "invalid" : "none");
            return resp(u.password.equals(r.s("current")) ? "success" : "incorrect");
        });
        on("updatePass.php", r -> {
            User u = auth(r);
            if (u == null) return resp("invalid");
            if (r.s("new") == null) return resp("error");
            u.password = r.s("new");
            return resp("success");
        });
        // Records every request; google/xzdc/wechat requests also end the matching account's session.
        on("unlockAccount.php", r -> {
            if (r.s("app_id") == null || r.s("app_key") == null) return "failed";
            unlockRequests.add(r.params());
            String type = String.valueOf(r.s("unlock_type"));
            User u = switch (type) {
                case "google", "xzdc" -> find(x -> x.account_type.equalsIgnoreCase(type)
                        && x.email.equalsIgnoreCase(String.valueOf(r.s("email"))));
                case "wechat" -> find(x -> "WECHAT".equals(x.account_type)
                        && x.wechat_id.equals(String.valueOf(r.s("wechat_id"))));
                default -> null;
            };
            if (u != null) u.logged = false;
            return u != null || "unknown".equals(type) ? "true" : "false";
        });
    }

    // ---------------------------------------------------------------- profile

    private void profile() {
        on("updateUserInfoFull.php", r -> {
            User u = auth(r);
            if (u == null) return resp(users.containsKey(String.valueOf(r.s("user_id"))) ? "failed" : "none");
            u.fullname = nil(r.s("fullname"));
            u.displayname = nil(r.s("displayname"));
            u.birthdate = nil(r.s("birthdate"));
            u.telephone = phone(r.s("phone"), null);
            u.country = nil(r.s("country"));
            u.wechat_id = nil(r.s("wechat_id"));
            u.gender = r.i("gender", u.gender);
            u.new_user = 0; // the first-run form ends onboarding
            return resp("success");
        });
        on("updateUserInfo.php", r -> {
            User u = auth(r);
            if (u == null) return "invalid";
            String info = nil(r.s("info"));
            switch (String.valueOf(r.s("info_type"))) {
                case "FULLNAME" -> u.fullname = info;
                case "DISPLAYNAME" -> u.displayname = info;
                case "WECHAT" -> u.wechat_id = info;
                default -> { return "failed"; }
            }
            return "true";
        });
        on("updateUserBirthdate.php", r -> {
            User u = auth(r);
            if (u == null) return resp("invalid");
            if (padded(String.valueOf(r.s("birthdate"))) == null) return resp("error");
            u.birthdate = r.s("birthdate");
            return resp("success");
        });
        on("updateUserGender.php", r -> {
            User u = auth(r);
            if (u == null) return resp("invalid");
            int g = r.i("gender", -1);
            if (g < 0 || g > 2) return resp("error");
            u.gender = g;
            return resp("success");
        });
        on("updateUserPhone.php", r -> {
            User u = auth(r);
            if (u == null) return resp("invalid");
            if (r.s("phone") == null || !r.s("phone").matches("\\+\\d+-\\d+")) return resp("error");
            u.telephone = r.s("phone");
            return resp("success");
        });
        on("updateUserCountry.php", r -> {
            User u = users.get(String.valueOf(r.s("user_id")));
            if (u == null || r.s("country") == null) return "false";
            u.country = r.s("country");
            return "true";
        });
        // No mail can be sent: the address changes at once and stays unverified.
        on("updateUserEmail.php", r -> {
            User u = auth(r);
            if (u == null) return resp("invalid");
            String email = r.s("email");
            if (email == null || !email.contains("@")) return resp("error");
            if (find(x -> x != u && x.email.equalsIgnoreCase(email)) != null) return resp("duplicate");
            u.email = email;
            u.verified_email = 0;
            return resp("success");
        });
    }

    // ---------------------------------------------------------------- onboarding, notice, referral

    private void onboarding() {
        on("retrieveWelcomeMessage.php", r -> Seed.welcome(r.zh()));
        on("retrieveNotice.php", r -> Seed.notice(r.zh()));
        on("getNoticeView.php", r -> {
            User u = auth(r);
            return u == null ? "invalid" : String.valueOf(u.notice);
        });
        on("updateNoticeView.php", r -> {
            User u = auth(r);
            if (u == null) return "invalid";
            u.notice = 1;
            return "success";
        });
        on("processReferral.php", r -> {
            User u = auth(r);
            if (u == null) return "invalid";
            String code = r.s("code");
            if (code == null) return "null";
            if (u.new_user != 1) return "not_new";
            if (u.referredBy != null) return "failed";
            User owner = find(x -> x.referral.equalsIgnoreCase(code.trim()));
            if (owner == null || owner == u) return "false";
            u.referredBy = owner.user_id;
            u.rewardPending = true;
            return "true";
        });
        on("checkUserRedeemer.php", r -> {
            User u = auth(r);
            return u == null ? "invalid" : String.valueOf(u.rewardPending);
        });
        // The reward is paid once, after the redeemer's first paid top-up.
        on("updateReferralReward.php", r -> {
            User u = auth(r);
            if (u == null) return "failed";
            if (!u.rewardPending || !hasPaidOrder(u)) return "false";
            u.rewardPending = false;
            currency.get(u.user_id).xz_key += REFERRAL_REWARD;
            return "true";
        });
    }

    // ---------------------------------------------------------------- progress map, tasks, treasure

    private void progress() {
        on("retrieveTaskList.php", r -> Seed.tasks());
        on("updateUserLevel.php", r -> {
            User u = auth(r);
            if (u == null) return resp(users.containsKey(String.valueOf(r.s("user_id"))) ? "invalid" : "null");
            int station = r.i("station_level", -1), account = r.i("account_level", -1);
            if (station < 0 || station > 9 || account < 1) return resp("failed");
            u.station_level = station;
            u.account_level = account;
            return resp("success");
        });
        on("getUserLevels.php", r -> {
            User u = auth(r);
            return u == null ? resp("invalid")
                    : Seed.map("account", u.account_level, "station", u.station_level, "gan", u.gan_level);
        });
        on("getVideoByID.php", r -> media(r.s("video_id")));
        on("retrieveQuestionSet.php", r -> auth(r) == null ? null : Seed.questions(r.s("filename")));
        // One box per station reached; it holds three pictures under app/img/treasure/<acc>-<sta>/.
        on("retrieveTreasureBox.php", r -> {
            User u = auth(r);
            if (u == null) return resp("invalid");
            String box = u.user_id + "/" + r.i("account_level", 0) + "-" + r.i("station_level", 0);
            boolean reached = r.i("account_level", 0) * 10 + r.i("station_level", 0)
                    <= u.account_level * 10 + u.station_level;
            return reached && !treasureOpened.containsKey(box)
                    ? Seed.map("response", "success", "images", List.of("1.png", "2.png", "3.png")) : resp("none");
        });
        on("updateTreasureBox.php", r -> {
            User u = auth(r);
            if (u == null) return "invalid";
            if (treasureOpened.putIfAbsent(u.user_id + "/" + u.account_level + "-" + u.station_level, true) != null)
                return "false";
            currency.get(u.user_id).xz_treasure++;
            return "true";
        });
    }

    // ---------------------------------------------------------------- notes and diaries

    /**
     * Notes and diaries alike: prefix is "note" or "diary", name "UserNote" or "UserDiary". The
     * store's keys are user/id, so a retried insert with the client-made id adds nothing twice.
     * Title and content are kept exactly as received (the app URL-encodes them itself).
     */
    private void entries(Map<String, Map<String, String>> store, String prefix, String name) {
        String idKey = prefix + "_id";
        on("add" + name + ".php", r -> {
            String user = r.s("user_id"), id = r.s(idKey), date = padded(String.valueOf(r.s("date")));
            if (user == null || !users.containsKey(user) || id == null || date == null || r.s("title") == null
                    || r.s("content") == null) return "false";
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("user_id", user);
            entry.put(idKey, id);
            entry.put(prefix + "_title", r.s("title"));
            entry.put(prefix + "_content", r.s("content"));
            entry.put(prefix + "_date", date);
            store.putIfAbsent(user + "/" + id, entry);
            return "true";
        });
        on("update" + name + ".php", r -> {
            User u = auth(r);
            Map<String, String> e = u == null ? null : store.get(u.user_id + "/" + r.s(idKey));
            if (e == null) return u == null ? "error" : "failed";
            String date = padded(String.valueOf(r.s("date")));
            if (r.s("title") == null || r.s("content") == null || date == null) return "error";
            e.put(prefix + "_title", r.s("title"));
            e.put(prefix + "_content", r.s("content"));
            e.put(prefix + "_date", date);
            return "success";
        });
        on("delete" + name + ".php", r -> {
            User u = auth(r);
            if (u == null) return "error";
            return store.remove(u.user_id + "/" + r.s(idKey)) != null ? "success" : "failed";
        });
    }

    private List<Map<String, String>> entriesOf(Map<String, Map<String, String>> store, User u,
                                                Predicate<Map<String, String>> test) {
        List<Map<String, String>> list = new ArrayList<>();
        if (u != null)
            for (Map<String, String> e : store.values()) if (e.get("user_id").equals(u.user_id) && test.test(e)) list.add(e);
        return orNull(list);
    }

    private void notesAndDiaries() {
        entries(notes, "note", "UserNote");
        entries(diaries, "diary", "UserDiary");
        on("addUserDiaryFromMedia.php", r -> "true".equals(routes.get("addUserDiary.php").apply(r)) ? "success" : "false");
        on("retrieveNotesByUser.php", r -> entriesOf(notes, auth(r), e -> true));
        on("retrieveNotes.php", r -> entriesOf(notes, auth(r),
                e -> inRange(e.get("note_date"), String.valueOf(r.s("start_date")), String.valueOf(r.s("end_date")))));
        on("retrieveNotesByDate.php", r -> entriesOf(notes, auth(r),
                e -> e.get("note_date").equals(padded(String.valueOf(r.s("date"))))));
        on("retrieveDiaryList.php", r -> entriesOf(diaries, auth(r), e -> true));
    }

    // ---------------------------------------------------------------- media

    private List<Media> ofType(String type) {
        return seed.media.stream().filter(m -> m.media_type.equals(type)).toList();
    }

    private List<Seed.Chapter> chapters(String type) {
        List<Seed.Chapter> list = new ArrayList<>();
        for (String[] row : Seed.CHAPTERS) {
            Seed.Chapter c = new Seed.Chapter();
            c.chapter_id = row[0];
            c.chapter_title = row[1];
            c.thumbnail = row[2];
            if (type != null) {
                c.media = ofType(type).stream().filter(m -> m.chapterId.equals(row[0])).toList();
                if (c.media.isEmpty()) continue;
            }
            list.add(c);
        }
        return list;
    }

    private List<Media> latest(String type, int limit) {
        List<Media> list = new ArrayList<>(ofType(type));
        list.sort((a, b) -> b.created_date.compareTo(a.created_date));
        return list.subList(0, Math.max(0, Math.min(limit, list.size())));
    }

    /** Free for short videos; other media need an unexpired key of the token's user. */
    private Map<String, Object> open(Req r, String id) {
        String sub = jwt.verify(r.s("token_jwt"));
        Media m = seed.media.stream().filter(x -> x.media_url.equals(id) || x.media_url_alt.equals(id)
                || x.media_id.equals(id)).findFirst().orElse(null);
        boolean allowed = sub != null && m != null && (m.media_type.equals("short_video") || purchases.values().stream()
                .anyMatch(p -> p.user_id.equals(sub) && p.product_id.equals(m.media_id) && p.key != null
                        && p.expiry.isAfter(Instant.now())));
        return allowed ? Seed.map("success", "true", "playurl", base + "app/media/" + m.media_id + ".wav",
                "duration", Seed.CLIP_SECONDS + ".0") : Seed.map("success", "false", "playurl", "", "duration", "0");
    }

    private void media() {
        on("getSliderImage.php", r -> Seed.sliders());
        on("retrieveChapterList.php", r -> chapters(null));
        on("retrieveVideoList.php", r -> chapters("video"));
        on("retrieveEbookList.php", r -> chapters("book"));
        on("retrieveAudioList.php", r -> chapters("audio"));
        on("retrieveShortVideoList.php", r -> ofType("short_video"));
        on("retrieveVideoListByChapter.php", r -> ofType("video").stream()
                .filter(m -> m.chapterId.equals(r.s("chapter_id"))).toList());
        on("getShortVideoListMain.php", r -> latest("short_video", r.i("limit", 4)));
        on("getVideoListMain.php", r -> latest("video", r.i("limit", 4)));
        on("getAudioListMain.php", r -> latest("audio", r.i("limit", 4)));
        on("getURLThumbnail.php", r -> media(r.s("mediaID")) == null ? "false"
                : base + "app/img/thumb/" + r.s("mediaID") + ".png");
        on("getThumbnail.php", r -> r.s("filename") == null ? resp("null")
                : new BackendStandIn.Bytes(200, "image/png", Seed.png(r.s("filename"))));
        on("updateViewCount.php", r -> {
            Media m = media(r.s("media_id"));
            if (m == null) return "false";
            m.view_count = String.valueOf(Integer.parseInt(m.view_count) + 1);
            return "true";
        });
        on("openVideo2.php", r -> open(r, r.s("videoID")));
        on("openVideo.php", r -> open(r, r.s("videoID")));
        on("openAudio.php", r -> open(r, r.s("audioID")));
        // Raw bytes have no literal to compare, so PDFHelper can only see a refusal as a non-2xx code.
        on("viewEbook.php", r -> jwt.verify(r.s("token_jwt")) == null || r.s("filename") == null
                ? new BackendStandIn.Bytes(403, "text/plain", "invalid".getBytes(StandardCharsets.UTF_8))
                : new BackendStandIn.Bytes(200, "application/pdf", Seed.pdf(r.s("filename"))));
    }

    // ---------------------------------------------------------------- likes and favourites

    private void marks(Map<String, Mark> store, String prefix, String get, String update, String list) {
        on(get, r -> {
            if (!users.containsKey(String.valueOf(r.s("user_id")))) return resp("null");
            Mark m = store.get(r.s("user_id") + "/" + r.s("media_id"));
            return resp(m == null ? "none" : m.active == 1 ? "active" : "inactive");
        });
        on(update, r -> {
            if (!users.containsKey(String.valueOf(r.s("user_id")))) return resp("null");
            Media media = media(r.s("media_id"));
            if (media == null) return resp("error");
            String key = r.s("user_id") + "/" + r.s("media_id");
            Mark m = store.get(key);
            String result;
            if (m == null) {
                m = new Mark();
                m.id = prefix.toUpperCase() + (store.size() + 1);
                m.created = now();
                m.userId = r.s("user_id");
                m.mediaId = media.media_id;
                store.put(key, m);
                result = "new";
            } else {
                m.active = 1 - m.active;
                result = m.active == 1 ? "active" : "inactive";
            }
            recount();
            return resp(result);
        });
        on(list, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (Mark m : store.values()) {
                if (!m.userId.equals(r.s("user_id")) || m.active != 1) continue;
                JsonObject o = GSON.toJsonTree(media(m.mediaId)).getAsJsonObject();
                o.addProperty(prefix + "_id", m.id);
                o.addProperty(prefix + "_created", m.created);
                o.addProperty("active", m.active);
                out.add(o);
            }
            return orNull(out);
        });
    }

    private void likesAndFavourites() {
        marks(likes, "like", "getUserLike.php", "updateUserLike.php", "getUserLikeList.php");
        marks(favourites, "fav", "getUserFavourite.php", "updateUserFavourite.php", "getUserFavouriteList.php");
    }

    /** like_count and favourite_count are the numbers of active records per media. */
    private void recount() {
        for (Media m : seed.media) {
            m.like_count = String.valueOf(likes.values().stream().filter(x -> x.mediaId.equals(m.media_id) && x.active == 1).count());
            m.favourite_count = String.valueOf(favourites.values().stream().filter(x -> x.mediaId.equals(m.media_id) && x.active == 1).count());
        }
    }

    // ---------------------------------------------------------------- XZ keys and purchases

    private Object buy(Req r, boolean replyId) {
        User u = auth(r);
        if (u == null) return "invalid";
        Media m = media(r.s("media_id"));
        int amount = r.i("amount", 0);
        if (m == null || amount < 1 || r.s("payment_date") == null) return "failed";
        // A retried request (same user, media and payment time) is not charged twice.
        Purchase p = purchases.values().stream().filter(x -> x.user_id.equals(u.user_id)
                && x.product_id.equals(m.media_id) && x.pay_date.equals(r.s("payment_date"))).findFirst().orElse(null);
        if (p == null) {
            Currency c = currency.get(u.user_id);
            if (c.xz_key < amount) return "false";
            c.xz_key -= amount;
            p = new Purchase();
            p.purchase_id = "XP" + (purchases.size() + 1001);
            p.user_id = u.user_id;
            p.product_id = m.media_id;
            p.product_desc = r.s("media_title") == null ? m.media_title : r.s("media_title");
            p.product_type = r.s("media_type") == null ? m.media_type : r.s("media_type");
            p.price = amount;
            p.pay_date = r.s("payment_date");
            purchases.put(p.purchase_id, p);
        }
        return replyId ? p.purchase_id : "true";
    }

    private static String issueKey(Purchase p) {
        if (p.key == null) {
            p.key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            p.expiry = Instant.now().plus(KEY_DAYS, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
        }
        return p.key;
    }

    private Purchase byKey(String key) {
        return key == null ? null : purchases.values().stream().filter(p -> key.equals(p.key)).findFirst().orElse(null);
    }

    private boolean hasPaidOrder(User u) {
        return orders.values().stream().anyMatch(o -> o.user_id.equals(u.user_id) && o.status.equals("paid"));
    }

    private void keys() {
        on("retrieveUserCurrency.php", r -> {
            User u = auth(r);
            return u == null ? null : currency.get(u.user_id);
        });
        on("insertXZPurchaseWithKey.php", r -> buy(r, true));
        on("insertXZPurchase.php", r -> buy(r, false));
        on("getXZPurchaseKey.php", r -> {
            if (r.s("app_id") == null || r.s("app_key") == null) return "failed";
            User u = auth(r);
            Purchase p = purchases.get(String.valueOf(r.s("purchase_id")));
            if (u == null || p == null || !p.user_id.equals(u.user_id) || !p.product_id.equals(r.s("media_id")))
                return "false";
            return issueKey(p);
        });
        on("verifyXZPurchaseKey.php", r -> {
            User u = auth(r);
            if (r.s("app_id") == null || r.s("app_key") == null || u == null) return Seed.map("valid", "failed");
            Purchase p = byKey(r.s("purchase_key"));
            if (p == null || !p.user_id.equals(u.user_id) || !p.expiry.isAfter(Instant.now()))
                return Seed.map("valid", "false");
            return Seed.map("valid", "true", "expiry", LocalDateTime.ofInstant(p.expiry, ZoneOffset.UTC).format(STAMP));
        });
        on("retrieveXZPurchaseList.php", r -> {
            User u = auth(r);
            return u == null ? null : orNull(purchases.values().stream()
                    .filter(p -> p.user_id.equals(u.user_id) && !p.withMoney).toList());
        });
        on("checkUserPurchaseRecord.php", r -> {
            User u = auth(r);
            return u == null ? "invalid" : String.valueOf(hasPaidOrder(u));
        });
        // Keys come only from this user's paid top-up orders not yet credited, oldest first, at
        // most their quantity; "false" when none is left to credit.
        on("topUpKeys.php", r -> {
            User u = auth(r);
            if (u == null) return "invalid";
            int left = r.i("amount", 0), added = 0;
            for (Order o : orders.values()) {
                if (left < 1 || !o.user_id.equals(u.user_id) || !o.status.equals("paid")) continue;
                int take = Math.min(left, o.item_quantity - o.credited);
                o.credited += take;
                added += take;
                left -= take;
            }
            currency.get(u.user_id).xz_key += added;
            return String.valueOf(added > 0);
        });
        on("deductKeys.php", r -> {
            User u = auth(r);
            if (u == null) return "invalid";
            Currency c = currency.get(u.user_id);
            int amount = r.i("amount", 0);
            if (amount < 1 || c.xz_key < amount) return "false";
            c.xz_key -= amount;
            return "true";
        });
        // PaymentDetails' flow, a media paid with money: the purchase needs a paid order of this
        // user that bought no keys, for this amount and not used before. A known purchase_id of
        // the same user and media just gets its key again.
        on("insertPurchases.php", r -> {
            User u = auth(r);
            if (u == null) return resp("invalid");
            Media m = media(r.s("media_id"));
            Purchase p = purchases.get(String.valueOf(r.s("purchase_id")));
            if (p == null && m != null) {
                double amount = r.d("amount");
                Order o = orders.values().stream().filter(x -> x.user_id.equals(u.user_id) && x.status.equals("paid")
                        && !x.used && x.item_quantity == 0 && Math.abs(x.total_amount - amount) < 0.005).findFirst().orElse(null);
                if (o == null) return resp("failed");
                o.used = true;
                p = new Purchase();
                p.purchase_id = r.s("purchase_id");
                p.user_id = u.user_id;
                p.product_id = m.media_id;
                p.product_desc = m.media_title;
                p.product_type = m.media_type;
                p.price = (int) Math.round(amount);
                p.pay_date = o.pay_date;
                p.withMoney = true;
                purchases.put(p.purchase_id, p);
            }
            if (p == null || !p.user_id.equals(u.user_id) || !p.product_id.equals(r.s("media_id"))) return resp("failed");
            return Seed.map("response", "success", "purchase_key", issueKey(p));
        });
        on("checkPurchases.php", r -> {
            User u = auth(r);
            if (u == null) return resp("invalid");
            Purchase p = byKey(r.s("purchase_key"));
            return resp(String.valueOf(p != null && p.user_id.equals(u.user_id) && p.product_id.equals(r.s("media_id"))
                    && p.expiry.isAfter(Instant.now())));
        });
    }

    // ---------------------------------------------------------------- top-up orders

    /**
     * "true" when the unpaid order is made, "false" for a missing or reused id or no amount,
     * "invalid" for the token. Quantity is the number of keys; 0 for a media paid with money.
     */
    private String createOrder(Req r, String id, String method, int cents, String currencyCode) {
        User u = auth(r);
        if (u == null) return "invalid";
        if (id == null || orders.containsKey(id) || r.i("quantity", -1) < 0 || cents < 1) return "false";
        Order o = new Order();
        o.order_id = id;
        o.user_id = u.user_id;
        o.item_desc = nil(r.s("body"));
        o.item_quantity = r.i("quantity", 0);
        o.total_amount = cents / 100.0;
        o.pay_currency = currencyCode == null ? "USD" : currencyCode;
        o.pay_method = method;
        o.pay_date = now();
        orders.put(id, o);
        return "true";
    }

    private String closeOrder(Req r) {
        User u = auth(r);
        if (u == null) return "invalid";
        Order o = orders.get(String.valueOf(r.s("out_trade_no")));
        if (o == null || !o.user_id.equals(u.user_id) || !o.status.equals("unpaid")) return "false";
        o.status = "closed";
        return "true";
    }

    /** Called by the test hook: the provider reports the order paid (its keys come by topUpKeys). */
    boolean markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.status.equals("unpaid")) return false;
        o.status = "paid";
        o.pay_date = now();
        return true;
    }

    private void topUp() {
        // Amounts arrive in cents. WeChat gets a prepay id for the app's PayReq, GKash the address
        // of its payment page (BackendStandIn serves it; it only shows the order's state).
        on("wxpay/createOrder.php", r -> {
            String made = createOrder(r, r.s("out_trade_no"), "WECHAT", r.i("total_fee", 0), r.s("pay_currency"));
            return made.equals("true") ? Seed.map("response", "success", "out_trade_no", r.s("out_trade_no"),
                    "prepay_id", "wx" + UUID.randomUUID().toString().replace("-", "")) : resp(made.equals("invalid") ? "invalid" : "failed");
        });
        on("gkash/createGKOrder.php", r -> {
            String made = createOrder(r, r.s("v_cartid"), "GKASH", r.i("v_amount", 0), r.s("v_currency"));
            return made.equals("true") ? base + "gkash/pay" : made;
        });
        on("wxpay/closeOrder.php", this::closeOrder);
        on("gkash/closeGKOrder.php", this::closeOrder);
        on("retrievePaymentPurchaseList.php", r -> {
            User u = auth(r);
            return u == null ? null : orNull(orders.values().stream()
                    .filter(o -> o.user_id.equals(u.user_id) && o.status.equals("paid")).toList());
        });
        on("retrievePaymentPurchaseRecordByOrder.php", r -> {
            User u = auth(r);
            if (u == null) return resp("invalid");
            Order o = orders.get(String.valueOf(r.s("out_trade_no")));
            if (o == null || !o.user_id.equals(u.user_id)) return resp("none");
            JsonObject out = GSON.toJsonTree(o).getAsJsonObject();
            out.addProperty("response", o.status);
            return out;
        });
        on("authWeChat.php", r -> Seed.map("success", jwt.verify(r.s("token_jwt")) != null));
    }

    // ---------------------------------------------------------------- Gan test and happiness codes

    private void ganAndHappiness() {
        // One test a day: "true" while today has no record.
        on("checkGanTestPassedRecord.php", r -> {
            User u = auth(r);
            if (u == null) return resp(users.containsKey(String.valueOf(r.s("user_id"))) ? "invalid" : "null");
            return resp(String.valueOf(!gan.computeIfAbsent(u.user_id, k -> new TreeMap<>())
                    .containsKey(LocalDate.now().toString())));
        });
        on("getGanQuestions.php", r -> auth(r) == null ? null : Seed.ganQuestions(r.zh()));
        // A pass (positive > negative) adds one sun (xz_gan); every 30 suns raise gan_level.
        on("updateDailyGanLevel.php", r -> {
            User u = auth(r);
            if (u == null) return resp(users.containsKey(String.valueOf(r.s("user_id"))) ? "invalid" : "null");
            String date = padded(String.valueOf(r.s("date")));
            int pos = r.i("positive", -1), neg = r.i("negative", -1);
            if (date == null || pos < 0 || neg < 0) return resp("failed");
            int[] before = gan.computeIfAbsent(u.user_id, k -> new TreeMap<>()).put(date, new int[]{pos, neg});
            if (pos > neg && (before == null || before[0] <= before[1])) {
                Currency c = currency.get(u.user_id);
                c.xz_gan++;
                u.gan_level = 1 + c.xz_gan / 30;
            }
            return resp("success");
        });
        on("getGanHistory.php", r -> {
            User u = auth(r);
            if (u == null) return null;
            List<Map<String, Object>> list = new ArrayList<>();
            gan.getOrDefault(u.user_id, new TreeMap<>()).forEach((date, s) -> {
                if (inRange(date, String.valueOf(r.s("start_date")), String.valueOf(r.s("end_date"))))
                    list.add(Seed.map("positive", s[0], "negative", s[1], "test_date", date));
            });
            return orNull(list);
        });
        on("getRefillEnergyList.php", r -> Seed.energyList());
        on("retrieveWisdom.php", r -> Seed.wisdom(r.s("emotion")));
        on("retrieveHappyCodeList.php", r -> {
            User u = auth(r);
            return u == null ? null : Seed.happyCodes(u.account_level);
        });
        on("retrieveHappyCode.php", r -> {
            User u = auth(r);
            int level = r.i("account_level", 0);
            if (u == null) return resp("invalid");
            return Seed.map("slides", level <= u.account_level ? Seed.happySlides(level) : List.of());
        });
    }

    // ---------------------------------------------------------------- feedback and logging

    private void feedbackAndLogs() {
        on("insertContactUs.php", r -> {
            User u = auth(r);
            // The subject is optional: left empty, the app sends none.
            if (u == null || r.s("contact_message") == null) return "false";
            feedback.add(r.params());
            return "true";
        });
        Function<Req, Object> log = r -> {
            if (r.s("app_id") == null || r.s("app_key") == null) return "false";
            logs.add(r.params());
            return "true";
        };
        on("wechatLogging.php", log);
        on("phoneLogging.php", log);
        on("retrofitLogging.php", log);
    }
}
