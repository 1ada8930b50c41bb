// Stand-in for the app's own analytics servers (services/analytics/internal at
// https://analytics.example:82 and internal_v2 at https://analytics-host.example:88; the app reads
// their base URLs from alralia.analytics.url and alralia.analytics.v2.url). It keeps every event it
// receives, with the user it came from, so a test can read them; the user-id change hands out a
// token and accepts only a token it handed out.
//   POST /api/v1/analytics      {event, properties}
//   POST /api/v1/instance_id    {instance_id}
//   GET  /api/v1/change_id      -> {token}
//   POST /api/v1/change_id      {token} -> {ok}
//   POST /api/v1/experiments    {event_name, case_key}
//   POST /api/events            {event, properties, application_info, device_info, user_info, session_id}
package com.alralia.standins;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AnalyticsServer {
    private static final List<JsonObject> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> ID_TOKENS = new ConcurrentHashMap<>();

    private AnalyticsServer() {
    }

    /** Everything received, oldest first: {path, uid, body}. */
    public static List<JsonObject> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** The bodies of events named so (field "event"), oldest first. */
    public static List<JsonObject> events(String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject e : events()) {
            JsonElement body = e.get("body");
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has("event")
                    && name.equals(body.getAsJsonObject().get("event").getAsString())) {
                result.add(body.getAsJsonObject());
            }
        }
        return result;
    }

    public static void clear() {
        EVENTS.clear();
    }

    static int start() throws IOException {
        HttpServer server = Http.loopbackServer();
        server.createContext("/", AnalyticsServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String uid = ApiServer.uidOf(ex);
        if (uid == null) {
            Http.json(ex, 401, Http.obj("detail", "sign-in token required"));
            return;
        }
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        JsonElement body = Http.parseJson(Http.readAll(ex.getRequestBody()));
        if (method.equals("GET") && path.equals("/api/v1/change_id")) {
            String token = UUID.randomUUID().toString();
            ID_TOKENS.put(token, uid);
            Http.json(ex, 200, Http.obj("token", token));
            return;
        }
        if (!method.equals("POST") || !List.of("/api/v1/analytics", "/api/v1/instance_id", "/api/v1/change_id",
                "/api/v1/experiments", "/api/events").contains(path)) {
            Http.json(ex, 404, Http.obj("detail", "not found"));
            return;
        }
        if (!body.isJsonObject()) {
            Http.json(ex, 400, Http.obj("detail", "JSON object expected"));
            return;
        }
        if (path.equals("/api/v1/change_id")) {
            JsonElement token = body.getAsJsonObject().get("token");
            if (token == null || ID_TOKENS.remove(token.getAsString()) == null) {
                Http.json(ex, 400, Http.obj("ok", false));
                return;
            }
        }
        EVENTS.add(Http.obj("path", path, "uid", uid, "body", body));
        Http.json(ex, 200, Http.obj("ok", true));
    }
}
