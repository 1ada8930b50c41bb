// Stand-in for the app's own API server (networking/NetworkApiService.kt, base URL from the
// system property alralia.api.url). It keeps each signed-in user's state in memory and reads its
// content from the catalogue in stubs/servers/resources/standins/catalogue.json. GETs answer from
// the catalogue and the user's state; POST, PUT and DELETE change the state, so what a screen
// sends shows on the next read. Requests need "Authorization: Bearer standin.<uid>" (the sign-in
// stand-in's token), else 401. The media the catalogue names (/media/image|audio|video/...) and
// the recordings users upload (/media/uploads/<id>) are served here too, without sign-in.
// This file holds the plumbing, the per-user store and the rules several screens share; the
// endpoint tables are ApiUserRoutes, ApiLearnRoutes, ApiSpeakRoutes and ApiWordsRoutes.
package com.alralia.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final List<Route> ROUTES = new ArrayList<>();
    private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();
    /** Gift codes of every user: code -> {owner, purchase_id, total_month, activated, activated_by}. */
    static final Map<String, JsonObject> GIFT_CODES = new ConcurrentHashMap<>();
    private static final Map<Integer, Upload> UPLOADS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(100000);
    private static volatile Clock clock = Clock.systemUTC();
    private static JsonObject catalogue;
    private static String base;

    private ApiServer() {
    }

    // ---------------------------------------------------------------- test and run hooks

    /** A copy of the user's whole state (null if the user never called). */
    public static JsonObject state(String uid) {
        JsonObject user = USERS.get(uid);
        if (user == null) return null;
        synchronized (user) {
            return user.deepCopy();
        }
    }

    /** The store's answer to "has this user paid": only a test's own call (or a gift code) sets it. */
    public static void setSubscribed(String uid, boolean subscribed) {
        JsonObject user = user(uid);
        synchronized (user) {
            user.addProperty("subscribed", subscribed);
        }
    }

    /** Days, streaks and offer timers follow this clock; tests may move it. */
    public static void setClock(Clock newClock) {
        clock = newClock;
    }

    /** Forgets every user, upload and gift code. */
    public static void reset() {
        USERS.clear();
        UPLOADS.clear();
        GIFT_CODES.clear();
    }

    static long now() {
        return clock.millis();
    }

    // ---------------------------------------------------------------- server

    static synchronized int start() throws IOException {
        HttpServer server = Http.loopbackServer();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        catalogue = loadCatalogue();
        ApiUserRoutes.register();
        ApiLearnRoutes.register();
        ApiSpeakRoutes.register();
        ApiWordsRoutes.register();
        server.createContext("/", ApiServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    static String base() {
        return base;
    }

    private static JsonObject loadCatalogue() throws IOException {
        String path = System.getProperty("alralia.catalogue");
        InputStream in = path != null ? Files.newInputStream(new File(path).toPath())
                : ApiServer.class.getResourceAsStream("/standins/catalogue.json");
        if (in == null) {
            File fallback = new File("stubs/servers/resources/standins/catalogue.json");
            if (!fallback.exists()) throw new IOException("catalogue.json not on the class path");
            in = Files.newInputStream(fallback.toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return absoluteMedia(com.google.gson.JsonParser.parseReader(reader)).getAsJsonObject();
        }
    }

    /** Rewrites the catalogue's "/media/..." paths into URLs of this server. */
    private static JsonElement absoluteMedia(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(absoluteMedia(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absoluteMedia(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/media/")) {
            return new JsonPrimitive(base + e.getAsString().substring(1));
        }
        return e;
    }

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    /** Registers METHOD /path/{name}/...; a template without a leading slash is taken from the root. */
    static void route(String method, String template, Handler handler) {
        String path = template.startsWith("/") ? template : "/" + template;
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        ROUTES.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    /** A request as the handlers see it. */
    static final class Call {
        final String uid;
        final JsonObject user;
        final Map<String, String> params;
        final Map<String, List<String>> query;
        final byte[] body;
        final String contentType;

        Call(String uid, JsonObject user, Map<String, String> params, Map<String, List<String>> query, byte[] body, String contentType) {
            this.uid = uid;
            this.user = user;
            this.params = params;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
        }

        int id(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "no such " + name + ": " + params.get(name));
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> queryAll(String name) {
            return query.getOrDefault(name, List.of());
        }

        JsonObject json() {
            try {
                JsonElement e = Http.parseJson(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new ApiError(400, "a JSON object body is required");
        }

        Map<String, Http.Part> form() {
            if (contentType == null || !contentType.startsWith("multipart/form-data")) {
                throw new ApiError(400, "a multipart/form-data body is required");
            }
            return Http.multipart(contentType, body);
        }
    }

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static ApiError notFound(String what) {
        return new ApiError(404, what + " not found");
    }

    static final JsonObject OK = Http.obj("ok", true);

    static String uidOf(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer standin.")) return null;
        String uid = auth.substring("Bearer standin.".length()).trim();
        return uid.isEmpty() ? null : uid;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(ex, path);
                return;
            }
            String method = ex.getRequestMethod();
            Route found = null;
            Matcher match = null;
            boolean pathKnown = false;
            for (Route r : ROUTES) {
                Matcher m = r.pattern.matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (r.method.equals(method)) {
                    found = r;
                    match = m;
                    break;
                }
            }
            if (found == null) {
                Http.json(ex, pathKnown ? 405 : 404, Http.obj("detail", pathKnown ? "method not allowed" : "not found"));
                return;
            }
            String uid = uidOf(ex);
            if (uid == null) {
                Http.json(ex, 401, Http.obj("detail", "Authentication credentials were not provided."));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < found.names.size(); i++) params.put(found.names.get(i), Http.decode(match.group(i + 1)));
            byte[] body = Http.readAll(ex.getRequestBody());
            JsonObject user = user(uid);
            JsonElement answer;
            synchronized (user) {
                user.addProperty("last_seen", now());
                Object result = found.handler.handle(new Call(uid, user, params, Http.query(ex.getRequestURI().getRawQuery()),
                        body, ex.getRequestHeaders().getFirst("Content-Type")));
                // Copied while the user is locked: answers may hold parts of the live state.
                answer = Http.tree(result == null ? OK : result).deepCopy();
            }
            Http.json(ex, 200, answer);
        } catch (ApiError e) {
            Http.json(ex, e.status, Http.obj("detail", e.getMessage()));
        } catch (IllegalStateException | NullPointerException | UnsupportedOperationException | ClassCastException e) {
            // A body without the fields (or types) the endpoint reads.
            Http.json(ex, 400, Http.obj("detail", "malformed request: " + e));
        } catch (Exception e) {
            e.printStackTrace();
            Http.json(ex, 500, Http.obj("detail", String.valueOf(e)));
        }
    }

    private static JsonObject user(String uid) {
        return USERS.computeIfAbsent(uid, k -> Http.obj("uid", k, "first_seen", now()));
    }

    /** DELETE api/v1/users: the account and everything kept for it go. */
    static void deleteUser(String uid) {
        USERS.remove(uid);
    }

    // ---------------------------------------------------------------- media

    private static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** Keeps an uploaded file and gives the URL it is served back from. */
    static String keepUpload(Http.Part part) {
        if (part == null || part.data.length == 0) return null;
        int id = nextId();
        UPLOADS.put(id, new Upload(part.contentType != null ? part.contentType : "application/octet-stream", part.data));
        return base + "media/uploads/" + id;
    }

    private static void serveMedia(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 4 || !List.of("GET", "HEAD").contains(ex.getRequestMethod())) {
            Http.json(ex, 404, Http.obj("detail", "not found"));
            return;
        }
        String kind = parts[2], name = parts[3];
        String q = Http.query(ex.getRequestURI().getRawQuery()).getOrDefault("s", List.of("2")).get(0);
        double seconds = Math.max(0.2, Math.min(120, Double.parseDouble(q)));
        byte[] data;
        String type;
        switch (kind) {
            case "image":
                data = Media.solidPng(name, 96);
                type = "image/png";
                break;
            case "audio":
                data = Media.tone(seconds, 180 + Math.floorMod(name.hashCode(), 120));
                type = "audio/wav";
                break;
            case "video":
                // No video encoder here: a "video" is its sound track only, as long as the video.
                data = Media.tone(seconds, 140 + Math.floorMod(name.hashCode(), 80));
                type = "audio/wav";
                break;
            case "uploads":
                Upload upload = UPLOADS.get(Integer.parseInt(name));
                if (upload == null) {
                    Http.json(ex, 404, Http.obj("detail", "no such upload"));
                    return;
                }
                data = upload.data;
                type = upload.contentType;
                break;
            default:
                Http.json(ex, 404, Http.obj("detail", "not found"));
                return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int start = bounds[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(bounds[1])) : Integer.parseInt(bounds[0]);
            int end = bounds[0].isEmpty() || bounds[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(bounds[1]));
            if (start >= data.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                Http.send(ex, 416, null, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            Http.send(ex, 206, type, java.util.Arrays.copyOfRange(data, start, end + 1));
            return;
        }
        Http.send(ex, 200, type, data);
    }

    // ---------------------------------------------------------------- JSON state helpers

    static int nextId() {
        return IDS.incrementAndGet();
    }

    static JsonObject obj(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            parent.add(key, e);
        }
        return e.getAsJsonObject();
    }

    static JsonArray arr(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            parent.add(key, e);
        }
        return e.getAsJsonArray();
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    static int num(JsonObject o, String key, int def) {
        return has(o, key) ? o.get(key).getAsInt() : def;
    }

    static long lng(JsonObject o, String key, long def) {
        return has(o, key) ? o.get(key).getAsLong() : def;
    }

    static Float flt(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsFloat() : null;
    }

    static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : null;
    }

    static boolean flag(JsonObject o, String key) {
        return has(o, key) && o.get(key).getAsBoolean();
    }

    static List<Integer> ints(JsonElement e) {
        List<Integer> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsInt());
        return out;
    }

    static boolean contains(JsonArray a, JsonElement value) {
        for (JsonElement e : a) if (e.equals(value)) return true;
        return false;
    }

    // ---------------------------------------------------------------- catalogue

    static JsonObject cat() {
        return catalogue;
    }

    static JsonArray list(String key) {
        return catalogue.getAsJsonArray(key);
    }

    static int settingInt(String key) {
        return catalogue.getAsJsonObject("settings").get(key).getAsInt();
    }

    static JsonObject find(String key, int id) {
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() == id) return o;
        }
        return null;
    }

    static JsonObject need(String key, int id) {
        JsonObject o = find(key, id);
        if (o == null) throw notFound(key + " " + id);
        return o;
    }

    /** Copies the named fields of a catalogue entry (missing ones as null). */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.has(k) ? from.get(k).deepCopy() : JsonNull.INSTANCE);
        return o;
    }

    // ---------------------------------------------------------------- rules shared by screens

    static boolean subscribed(JsonObject user) {
        return flag(user, "subscribed") || lng(user, "subscribed_until", 0) > now();
    }

    /** Free content is open to all; the rest needs a subscription. */
    static boolean available(JsonObject item, JsonObject user) {
        return !has(item, "free") || flag(item, "free") || subscribed(user);
    }

    static void requireAvailable(JsonObject item, JsonObject user) {
        if (!available(item, user)) throw new ApiError(403, "a subscription is required for this content");
    }

    static ZoneOffset zone(JsonObject user) {
        int secs = num(obj(user, "profile"), "secs_from_gmt", 0);
        return ZoneOffset.ofTotalSeconds(Math.max(-18 * 3600, Math.min(18 * 3600, secs)));
    }

    static LocalDate today(JsonObject user) {
        return Instant.ofEpochMilli(now()).atZone(zone(user)).toLocalDate();
    }

    static LocalDateTime localTime(JsonObject user, long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), zone(user));
    }

    /** Marks today as a practice day (streaks) and adds seconds of activity. */
    static void practised(JsonObject user, int seconds) {
        JsonObject days = obj(user, "days");
        String day = today(user).toString();
        days.addProperty(day, num(days, day, 0) + Math.max(0, seconds));
        setCount(user, "STREAKS_POWER", Math.max(count(user, "STREAKS_POWER"), streak(user).longest));
    }

    /** Counts toward an achievement kind; levels crossed are kept until the achievements screen reads them. */
    static void bump(JsonObject user, String kind, int by) {
        setCount(user, kind, num(obj(user, "counts"), kind, 0) + by);
    }

    static void setCount(JsonObject user, String kind, int value) {
        JsonObject counts = obj(user, "counts");
        int before = num(counts, kind, 0);
        counts.addProperty(kind, value);
        JsonArray levels = catalogue.getAsJsonObject("achievements").getAsJsonArray(kind);
        if (levels == null) return;
        for (int level = 1; level <= levels.size(); level++) {
            int amount = levels.get(level - 1).getAsInt();
            if (before < amount && value >= amount) {
                arr(user, "achievements_new").add(Http.obj("type", kind, "level", level));
            }
        }
    }

    static int count(JsonObject user, String kind) {
        return num(obj(user, "counts"), kind, 0);
    }

    static String achievementImage(String kind, int level) {
        return base + "media/image/achievement-" + kind.toLowerCase() + "-" + level + ".png";
    }

    /** The recents list: newest first, one entry per item. */
    static void addRecent(JsonObject user, String kind, int itemId) {
        JsonArray recents = arr(user, "recents");
        for (int i = recents.size() - 1; i >= 0; i--) {
            JsonObject r = recents.get(i).getAsJsonObject();
            if (r.get("kind").getAsString().equals(kind) && r.get("item_id").getAsInt() == itemId) recents.remove(i);
        }
        JsonArray fresh = new JsonArray();
        fresh.add(Http.obj("kind", kind, "item_id", itemId, "at", now()));
        fresh.addAll(recents);
        user.add("recents", fresh);
    }

    // ---- streaks ----

    static final class Streak {
        int current;
        int longest;
        int freezesLeft;
        boolean todayActive;
        final Set<LocalDate> frozen = new HashSet<>();
        final Set<LocalDate> active = new TreeSet<>();
    }

    /**
     * Consecutive practice days up to today (or yesterday, while today is still open). One freeze
     * is earned per 7 practice days (at most 2); a freeze bridges a single missed day.
     */
    static Streak streak(JsonObject user) {
        Streak s = new Streak();
        for (String day : obj(user, "days").keySet()) s.active.add(LocalDate.parse(day));
        LocalDate today = today(user);
        s.todayActive = s.active.contains(today);
        int earned = Math.min(2, s.active.size() / 7);
        int used = 0;
        LocalDate d = s.todayActive ? today : today.minusDays(1);
        while (true) {
            if (s.active.contains(d)) {
                s.current++;
            } else if (s.current > 0 && used < earned && s.active.contains(d.minusDays(1))) {
                s.frozen.add(d);
                used++;
            } else {
                break;
            }
            d = d.minusDays(1);
        }
        s.freezesLeft = earned - used;
        int run = 0;
        LocalDate previous = null;
        for (LocalDate day : s.active) {
            run = previous != null && previous.plusDays(1).equals(day) ? run + 1 : 1;
            s.longest = Math.max(s.longest, run);
            previous = day;
        }
        s.longest = Math.max(s.longest, s.current);
        return s;
    }

    /** Monday to Sunday of this week: ACTIVE, MISSED or FUTURE, frozen days flagged. */
    static JsonArray lastWeek(JsonObject user, Streak s) {
        LocalDate today = today(user);
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        JsonArray week = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            boolean frozen = s.frozen.contains(d);
            String state = s.active.contains(d) || frozen ? "ACTIVE" : d.isBefore(today) ? "MISSED" : "FUTURE";
            week.add(Http.obj("date", d.toString(), "state", state, "is_freeze", frozen));
        }
        return week;
    }

    /** The 7-day streak challenge started by POST streaks_challenges: days (1..7) practised so far. */
    static List<Integer> challengeDays(JsonObject user, Streak s) {
        List<Integer> days = new ArrayList<>();
        String started = str(user, "challenge_started");
        if (started == null) return days;
        LocalDate start = LocalDate.parse(started);
        for (int i = 0; i < 7; i++) if (s.active.contains(start.plusDays(i))) days.add(i + 1);
        return days;
    }

    static JsonObject streakProgress(JsonObject user, Streak s) {
        List<Integer> challenge = challengeDays(user, s);
        JsonObject reached = null;
        if (s.todayActive && s.current > 0 && s.current % 7 == 0) {
            int goal = s.current;
            String type = goal % 30 == 0 ? "VIDEOS" : goal % 14 == 0 ? "ICONS" : "FREEZES";
            // An ICONS goal names the icon it unlocks: the last one the icon selector then offers.
            reached = Http.obj("goal", goal, "type", type, "count", 1, "id", type.equals("ICONS") ? goal / 7 - 1 : null);
        }
        return Http.obj("last_week", lastWeek(user, s), "current_streaks_count", s.current,
                "challenge_streaks_progress", challenge.size(), "challenge_streaks_days", challenge,
                "reached_goal", reached);
    }

    // ---- journey ----

    /** Every journey item in order, each with its section, unit and premium flag. */
    static List<JsonObject> journeyItems() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement se : list("journey")) {
            JsonObject section = se.getAsJsonObject();
            for (JsonElement ue : section.getAsJsonArray("units")) {
                JsonObject unit = ue.getAsJsonObject();
                for (JsonElement ie : unit.getAsJsonArray("items")) {
                    JsonObject item = ie.getAsJsonObject().deepCopy();
                    item.addProperty("_section", section.get("id").getAsInt());
                    item.addProperty("_unit", unit.get("id").getAsInt());
                    item.addProperty("_premium", flag(section, "premium"));
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** item_id -> COMPLETED, CURRENT, FUTURE (LOCKED / COMPLETED_LOCKED in premium sections without subscription). */
    static Map<Integer, String> journeyStates(JsonObject user) {
        JsonArray done = arr(obj(user, "journey"), "completed");
        boolean paid = subscribed(user);
        Map<Integer, String> states = new LinkedHashMap<>();
        boolean currentGiven = false;
        for (JsonObject item : journeyItems()) {
            int id = item.get("item_id").getAsInt();
            boolean locked = flag(item, "_premium") && !paid;
            String state;
            if (contains(done, new JsonPrimitive(id))) {
                state = locked ? "COMPLETED_LOCKED" : "COMPLETED";
            } else if (!currentGiven) {
                state = locked ? "LOCKED" : "CURRENT";
                currentGiven = true;
            } else {
                state = "FUTURE";
            }
            states.put(id, state);
        }
        return states;
    }

    static void completeJourneyItem(JsonObject user, int itemId) {
        JsonObject journey = obj(user, "journey");
        JsonArray done = arr(journey, "completed");
        if (contains(done, new JsonPrimitive(itemId))) return;
        Integer unitId = null;
        for (JsonObject item : journeyItems()) if (item.get("item_id").getAsInt() == itemId) unitId = item.get("_unit").getAsInt();
        if (unitId == null) throw notFound("journey item " + itemId);
        done.add(itemId);
        practised(user, 0);
        boolean unitDone = true;
        for (JsonObject item : journeyItems()) {
            if (item.get("_unit").getAsInt() == unitId && !contains(done, item.get("item_id"))) unitDone = false;
        }
        if (unitDone) {
            journey.addProperty("congratulation_needed", true);
            bump(user, "JOURNEY_PROGRESS", 1);
        }
    }

    /**
     * Content finished elsewhere (an episode, a video, a pack, a chat) completes the journey items
     * that show it: those in the given unit, or any unit when the screen didn't come from the journey.
     */
    static void completeContent(JsonObject user, String type, int contentId, Integer unitId) {
        for (JsonObject item : journeyItems()) {
            if (!item.get("type").getAsString().equals(type) || item.get("id").getAsInt() != contentId) continue;
            if (unitId != null && item.get("_unit").getAsInt() != unitId) continue;
            completeJourneyItem(user, item.get("item_id").getAsInt());
        }
    }

    static Integer optInteger(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsInt() : null;
    }

    static String dateTime(JsonObject user, long millis) {
        return localTime(user, millis).withNano(0).toString();
    }

    static boolean olderThan(long millis, long days) {
        return now() - millis >= days * DAY_MS;
    }

    static long dayMs() {
        return DAY_MS;
    }
}
