// Stand-in for the app's API server, part 2 of 4 (see ApiServer): courses and episodes with their
// segments and progress, episode tips, watch packs and videos (and YouTube picks), and the
// journey: sections, units and items, whose states follow the user's progress.
package com.alralia.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

import static com.alralia.standins.ApiServer.*;

final class ApiLearnRoutes {
    private static final List<String> VIDEO_SOURCES = List.of("WATCH_VIDEO", "JOURNEY_VIDEO", "INBOX_VIDEO");

    private ApiLearnRoutes() {
    }

    static void register() {
        // ---- courses and episodes ----
        route("GET", "/api/v1/speaks/experiences", c -> Http.obj("courses", courses(c.user)));
        route("GET", "/api/v1/courses/{id}", c -> courseData(c.user, need("courses", c.id("id"))));
        route("GET", "/api/v1/episodes/{id}", c -> episodeData(c.user, c.id("id")));
        route("GET", "/api/v1/episodes/{id}/journey/{unitId}", c -> {
            requireUnit(c.id("unitId"));
            return episodeData(c.user, c.id("id"));
        });
        route("GET", "/api/v1/episodes_info/{episodeId}", c -> {
            JsonObject ep = need("episodes", c.id("episodeId"));
            JsonObject course = need("courses", ep.get("course_id").getAsInt());
            return Http.obj("id", ep.get("id"), "name", ep.get("name"), "course_id", course.get("id"),
                    "course_title", course.get("title"), "tips_count", ep.getAsJsonArray("tips").size(),
                    "progress", previewProgress(c.user, ep));
        });
        route("POST", "/api/v1/episode_progresses", c -> {
            JsonObject body = c.json();
            int id = body.get("episode").getAsInt();
            JsonObject ep = need("episodes", id);
            if (!episodeAvailable(ep, c.user)) throw new ApiError(403, "a subscription is required for this episode");
            Integer unit = optInteger(body, "journey_unit");
            if (unit != null) requireUnit(unit);
            JsonObject progress = obj(obj(c.user, "episodes"), String.valueOf(id));
            keepBest(progress, "training_quality", flt(body, "training_quality"));
            keepBest(progress, "oscar_quality", flt(body, "oscar_quality"));
            if (has(body, "oscar_quality")) progress.addProperty("last_oscar_quality", flt(body, "oscar_quality"));
            if (has(body, "segments_progress")) progress.add("segments_progress", body.get("segments_progress"));
            practised(c.user, 0);
            addRecent(c.user, "EPISODE", id);
            if (episodeCompleted(c.user, id)) completeContent(c.user, "EPISODES", id, unit);
            return OK;
        });
        route("GET", "/api/v1/course_completed/{courseId}", c -> {
            JsonObject course = need("courses", c.id("courseId"));
            return Http.obj("course_passed", courseCompleted(c.user, course));
        });

        // ---- tips ----
        route("GET", "/api/v1/tips/{tipId}", c -> {
            JsonObject tip = need("tips", c.id("tipId"));
            JsonObject ep = need("episodes", tip.get("episode_id").getAsInt());
            if (!episodeAvailable(ep, c.user)) throw new ApiError(403, "a subscription is required for this episode");
            JsonArray tips = new JsonArray();
            tips.add(tipData(tip));
            return Http.obj("episode_name", ep.get("name"), "tips", tips, "next_video", null);
        });
        route("GET", "/api/v1/episode_tips/{episodeId}", c -> episodeTips(c.user, c.id("episodeId")));
        route("GET", "/api/v1/episode_tips/{episodeId}/journey/{unitId}", c -> {
            requireUnit(c.id("unitId"));
            return episodeTips(c.user, c.id("episodeId"));
        });
        route("POST", "/api/v1/tips_progresses", c -> {
            JsonObject body = c.json();
            JsonObject tip = need("tips", body.get("tip").getAsInt());
            Integer unit = optInteger(body, "journey_unit");
            if (unit != null) requireUnit(unit);
            JsonObject tips = obj(c.user, "tips");
            String key = tip.get("id").getAsString();
            boolean completed = flag(body, "completed") || flag(tips, key);
            tips.addProperty(key, completed);
            practised(c.user, 0);
            addRecent(c.user, "TIP", tip.get("id").getAsInt());
            int episode = tip.get("episode_id").getAsInt();
            if (completed && tipsPassed(c.user, need("episodes", episode)) == need("episodes", episode).getAsJsonArray("tips").size()) {
                completeContent(c.user, "TIPS", episode, unit);
            }
            return OK;
        });

        // ---- watch ----
        route("GET", "/api/v2/watch_packs", c -> {
            JsonArray packs = new JsonArray(), recommended = new JsonArray();
            for (JsonElement e : list("watch_packs")) packs.add(watchPack(c.user, e.getAsJsonObject()));
            for (JsonElement e : list("watch_videos")) {
                JsonObject v = e.getAsJsonObject();
                if (!flag(v, "recommended")) continue;
                JsonObject pack = need("watch_packs", v.get("pack_id").getAsInt());
                recommended.add(Http.obj("id", v.get("id"), "name", v.get("name"), "cover_video", v.get("video"),
                        "recommend_cover_image", v.get("cover_image"), "viewed", videoStatus(c.user, v.get("id").getAsInt()) != null,
                        "pack", Http.obj("id", pack.get("id"), "title", pack.get("title")), "available", available(pack, c.user)));
            }
            return Http.obj("inbox_status", ApiUserRoutes.inboxStatus(c.user), "has_recent_activity", arr(c.user, "recents").size() > 0,
                    "watch_packs", packs, "recommend_videos", recommended,
                    "youtube_videos", list("youtube_videos"), "youtube_videos_count", list("youtube_videos").size());
        });
        route("GET", "/api/v1/watch_packs/{packId}", c -> watchPack(c.user, need("watch_packs", c.id("packId"))));
        route("GET", "/api/v1/watch_videos/{videoId}", c -> {
            JsonObject video = need("watch_videos", c.id("videoId"));
            JsonObject pack = need("watch_packs", video.get("pack_id").getAsInt());
            requireAvailable(pack, c.user);
            JsonArray ids = pack.getAsJsonArray("videos");
            JsonObject next = null;
            for (int i = 0; i + 1 < ids.size(); i++) {
                if (ids.get(i).getAsInt() == video.get("id").getAsInt()) {
                    JsonObject n = need("watch_videos", ids.get(i + 1).getAsInt());
                    next = Http.obj("id", n.get("id"), "name", n.get("name"), "pack_title", pack.get("title"), "cover_image", n.get("cover_image"));
                }
            }
            JsonArray tips = new JsonArray();
            tips.add(tipData(video));
            return Http.obj("episode_name", pack.get("title"), "tips", tips, "next_video", next);
        });
        route("POST", "/api/v1/watch_videos_progresses", c -> {
            JsonObject body = c.json();
            int id = body.get("watch_video").getAsInt();
            need("watch_videos", id);
            Integer unit = optInteger(body, "journey_unit");
            if (unit != null) requireUnit(unit);
            String source = str(body, "source");
            JsonObject videos = obj(c.user, "videos");
            boolean completed = flag(body, "completed") || "COMPLETED".equals(videoStatus(c.user, id));
            videos.addProperty(String.valueOf(id), completed ? "COMPLETED" : "VIEWED");
            practised(c.user, 0);
            addRecent(c.user, VIDEO_SOURCES.contains(source) ? source : "WATCH_VIDEO", id);
            if (completed) completeContent(c.user, "WATCH_VIDEO", id, unit);
            return OK;
        });
        route("GET", "/api/v1/youtube_videos", c -> Http.obj("data", list("youtube_videos")));

        // ---- journey ----
        route("GET", "/api/v3/journeys/flow_version", c -> Http.obj(
                "use_both_flow", flag(cat().getAsJsonObject("settings"), "journey_use_both_flows"),
                "current_flow", str(cat().getAsJsonObject("settings"), "journey_flow")));
        route("GET", "/api/v2/journeys", c -> {
            Map<Integer, String> states = journeyStates(c.user);
            JsonArray sections = new JsonArray();
            for (JsonElement e : list("journey")) sections.add(section(c.user, e.getAsJsonObject(), states));
            return journeyResponse(c.user, sections);
        });
        route("GET", "/api/v4/journeys/sections", c -> {
            Map<Integer, String> states = journeyStates(c.user);
            JsonArray out = new JsonArray();
            for (JsonElement e : list("journey")) {
                JsonObject s = e.getAsJsonObject();
                int total = 0, done = 0;
                for (JsonElement u : s.getAsJsonArray("units")) {
                    for (JsonElement i : u.getAsJsonObject().getAsJsonArray("items")) {
                        total++;
                        if (states.get(i.getAsJsonObject().get("item_id").getAsInt()).startsWith("COMPLETED")) done++;
                    }
                }
                JsonObject o = pick(s, "id", "name", "position", "image", "description");
                o.add("progress", Http.obj("total", total, "completed", done, "is_completed", total == done));
                out.add(o);
            }
            return Http.obj("journey_sections", out);
        });
        route("GET", "/api/v4/journeys", c -> journeyV4(c.user, null));
        route("GET", "/api/v4/journeys/{sectionId}", c -> journeyV4(c.user, c.id("sectionId")));
        route("POST", "/api/v3/journeys", c -> {
            completeJourneyItem(c.user, c.json().get("item_id").getAsInt());
            return OK;
        });
        route("GET", "/api/v1/journeys/updates/{unitId}/{currentItemType}/{currentItemState}", c -> {
            int unitId = c.id("unitId");
            requireUnit(unitId);
            String type = c.param("currentItemType");
            Map<Integer, String> states = journeyStates(c.user);
            List<JsonObject> items = journeyItems();
            // The unit's item of that type that is open now, else the last one of that type finished.
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i);
                if (item.get("_unit").getAsInt() != unitId || !typeMatches(item, type)) continue;
                String state = states.get(item.get("item_id").getAsInt());
                if (state.equals("CURRENT") || state.equals("LOCKED")) {
                    index = i;
                    break;
                }
                if (state.startsWith("COMPLETED")) index = i;
            }
            if (index < 0) return Http.obj("modified", false, "current", null, "next", null);
            String now = states.get(items.get(index).get("item_id").getAsInt());
            String next = null;
            if (now.startsWith("COMPLETED") && index + 1 < items.size()) next = states.get(items.get(index + 1).get("item_id").getAsInt());
            return Http.obj("modified", !now.equals(c.param("currentItemState")), "current", now, "next", next);
        });
    }

    // ---------------------------------------------------------------- courses and episodes

    static JsonObject courseOf(JsonObject episode) {
        return need("courses", episode.get("course_id").getAsInt());
    }

    /** Free courses are open; in paid ones only episodes marked free are, unless subscribed. */
    static boolean episodeAvailable(JsonObject episode, JsonObject user) {
        return available(courseOf(episode), user) || flag(episode, "free");
    }

    static JsonObject episodeProgress(JsonObject user, int episodeId) {
        JsonObject all = obj(user, "episodes");
        return all.has(String.valueOf(episodeId)) ? all.getAsJsonObject(String.valueOf(episodeId)) : null;
    }

    static boolean episodeCompleted(JsonObject user, int episodeId) {
        JsonObject p = episodeProgress(user, episodeId);
        return p != null && (has(p, "training_quality") || has(p, "oscar_quality"));
    }

    private static boolean courseCompleted(JsonObject user, JsonObject course) {
        for (JsonElement e : course.getAsJsonArray("episodes")) if (!episodeCompleted(user, e.getAsInt())) return false;
        return true;
    }

    private static void keepBest(JsonObject progress, String key, Float value) {
        if (value == null) return;
        Float old = flt(progress, key);
        if (old == null || value > old) progress.addProperty(key, value);
    }

    private static JsonArray courses(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("courses")) {
            JsonObject course = e.getAsJsonObject();
            int done = 0;
            JsonArray episodes = course.getAsJsonArray("episodes");
            for (JsonElement ep : episodes) if (episodeCompleted(user, ep.getAsInt())) done++;
            out.add(Http.obj("id", course.get("id"), "title_image", course.get("title_image"), "cover_image", course.get("cover_image"),
                    "episodes_count", episodes.size(), "completed_episodes_count", done,
                    "available_for_free", flag(course, "free"), "has_loscar", flag(course, "has_loscar"),
                    "available", available(course, user), "completed", done == episodes.size()));
        }
        return out;
    }

    static JsonArray courseList(JsonObject user) {
        return courses(user);
    }

    private static JsonObject courseData(JsonObject user, JsonObject course) {
        JsonArray episodes = new JsonArray();
        int next = -1, position = 0;
        for (JsonElement e : course.getAsJsonArray("episodes")) {
            JsonObject ep = need("episodes", e.getAsInt());
            if (next < 0 && !episodeCompleted(user, e.getAsInt())) next = position;
            position++;
            episodes.add(Http.obj("id", ep.get("id"), "name", ep.get("name"), "cover", ep.get("cover"), "duration", ep.get("duration"),
                    "available", episodeAvailable(ep, user), "tips_count", ep.getAsJsonArray("tips").size(),
                    "progress", previewProgress(user, ep)));
        }
        JsonObject stats = course.getAsJsonObject("stats");
        return Http.obj("id", course.get("id"), "title", course.get("title"), "description", course.get("description"),
                "english_level", course.get("english_level"),
                "course_title_image_190_80", course.get("title_image"),
                "overview_cover_image_375_280", course.get("overview_cover_image"),
                "overview_title_image_280_120", course.get("overview_title_image"),
                "share_image", course.get("share_image"),
                "course_stats_phrasal_verbs", stats.get("phrasal_verbs"),
                "course_stats_advanced_vocabulary", stats.get("advanced_vocabulary"),
                "course_stats_slang", stats.get("slang"),
                "course_stats_idioms", stats.get("idioms"),
                "benefits", course.get("benefits"),
                "episodes", episodes,
                "next_episode_position", Math.max(0, next));
    }

    private static JsonObject previewProgress(JsonObject user, JsonObject ep) {
        JsonObject p = episodeProgress(user, ep.get("id").getAsInt());
        int tipsPassed = tipsPassed(user, ep);
        if (p == null && tipsPassed == 0) return null;
        JsonElement segments = p == null ? null : p.get("segments_progress");
        Float pronunciation = null;
        if (segments != null && segments.isJsonArray() && segments.getAsJsonArray().size() > 0) {
            float sum = 0;
            for (JsonElement s : segments.getAsJsonArray()) sum += s.getAsJsonObject().get("quality").getAsFloat();
            pronunciation = sum / segments.getAsJsonArray().size();
        }
        return Http.obj("training_quality", p == null ? null : flt(p, "training_quality"),
                "pronunciation_quality", pronunciation,
                "oscar_quality", p == null ? null : flt(p, "oscar_quality"),
                "tips_passed", tipsPassed,
                "segments_progress", segments);
    }

    private static int tipsPassed(JsonObject user, JsonObject ep) {
        int passed = 0;
        for (JsonElement t : ep.getAsJsonArray("tips")) if (flag(obj(user, "tips"), t.getAsString())) passed++;
        return passed;
    }

    private static JsonObject episodeData(JsonObject user, int id) {
        JsonObject ep = need("episodes", id);
        if (!episodeAvailable(ep, user)) throw new ApiError(403, "a subscription is required for this episode");
        JsonObject course = courseOf(ep);
        int oscarDone = 0;
        for (JsonElement e : course.getAsJsonArray("episodes")) {
            JsonObject p = episodeProgress(user, e.getAsInt());
            Float oscar = p == null ? null : flt(p, "oscar_quality");
            if (oscar != null && oscar >= 80) oscarDone++;
        }
        JsonObject p = episodeProgress(user, id);
        return Http.obj("id", ep.get("id"), "name", ep.get("name"), "duration", ep.get("duration"), "video", ep.get("video"),
                "timeline", timeline(ep.getAsJsonArray("segments")),
                "read_and_speak_only", flag(ep, "read_and_speak_only"),
                "original_sound_track", ep.get("original_sound_track"),
                "original_sound_track_without_native", ep.get("original_sound_track_without_native"),
                "course_title", course.get("title"),
                "course_episodes_count", course.getAsJsonArray("episodes").size(),
                "course_episodes_oscar_finished_count", oscarDone,
                "last_oscar_quality", p == null ? null : flt(p, "last_oscar_quality"),
                "native_video", ep.get("native_video"));
    }

    /** Catalogue segments as SegmentData: audio per segment and word timings spread over its span. */
    static JsonArray timeline(JsonArray segments) {
        JsonArray out = new JsonArray();
        int position = 0;
        for (JsonElement e : segments) {
            JsonObject s = e.getAsJsonObject();
            int start = s.get("start_time").getAsInt(), end = s.get("end_time").getAsInt();
            double seconds = (end - start) / 1000.0;
            List<String> words = Words.split(str(s, "text"));
            JsonArray aligned = new JsonArray();
            for (int i = 0; i < words.size(); i++) {
                aligned.add(Http.obj("start", (float) (seconds * i / words.size()), "end", (float) (seconds * (i + 1) / words.size()),
                        "word", words.get(i)));
            }
            out.add(Http.obj("id", s.get("id"), "start_time", start, "end_time", end,
                    "recognition", flag(s, "recognition"), "position", position++,
                    "subtitles_source", s.get("text"),
                    "subtitles_audio", segmentAudio(s),
                    "wizard_id", "segment-" + s.get("id").getAsInt(),
                    "hidden_words", s.has("hidden_words") ? s.get("hidden_words") : new JsonArray(),
                    "listen_and_speak", s.has("listen_and_speak") ? s.get("listen_and_speak") : new JsonArray(),
                    "subtitles_target", s.get("translation"),
                    "pronunciation", Http.obj("id", s.get("id"), "text", s.get("text"), "transcription", s.get("transcription")),
                    "aligned_text", aligned));
        }
        return out;
    }

    static String segmentAudio(JsonObject segment) {
        double seconds = (segment.get("end_time").getAsInt() - segment.get("start_time").getAsInt()) / 1000.0;
        return base() + "media/audio/segment-" + segment.get("id").getAsInt() + ".wav?s=" + seconds;
    }

    /** A tip, watch video or struggle video as TipData. */
    static JsonObject tipData(JsonObject item) {
        return Http.obj("id", item.get("id"), "name", item.get("name"), "duration", item.get("duration"),
                "video", item.get("video"), "timeline", timeline(item.getAsJsonArray("segments")));
    }

    private static JsonObject episodeTips(JsonObject user, int episodeId) {
        JsonObject ep = need("episodes", episodeId);
        if (!episodeAvailable(ep, user)) throw new ApiError(403, "a subscription is required for this episode");
        JsonArray tips = new JsonArray();
        for (JsonElement t : ep.getAsJsonArray("tips")) tips.add(tipData(need("tips", t.getAsInt())));
        return Http.obj("episode_name", ep.get("name"), "tips", tips, "next_video", null);
    }

    // ---------------------------------------------------------------- watch

    static String videoStatus(JsonObject user, int videoId) {
        return str(obj(user, "videos"), String.valueOf(videoId));
    }

    private static JsonObject watchPack(JsonObject user, JsonObject pack) {
        JsonArray items = new JsonArray();
        int completed = 0;
        for (JsonElement e : pack.getAsJsonArray("videos")) {
            JsonObject v = need("watch_videos", e.getAsInt());
            String status = videoStatus(user, e.getAsInt());
            if ("COMPLETED".equals(status)) completed++;
            items.add(Http.obj("id", v.get("id"), "name", v.get("name"), "cover_image", v.get("cover_image"), "duration", v.get("duration"),
                    "status", status == null ? "NEW" : status, "available", available(pack, user)));
        }
        return Http.obj("id", pack.get("id"), "title", pack.get("title"), "cover_shape", pack.get("cover_shape"),
                "is_whole_collection", true, "items", items, "completed_count", completed, "total_count", items.size(),
                "meta", pack.get("meta"));
    }

    // ---------------------------------------------------------------- journey

    private static void requireUnit(int unitId) {
        for (JsonObject item : journeyItems()) if (item.get("_unit").getAsInt() == unitId) return;
        throw notFound("journey unit " + unitId);
    }

    /** The type names the app sends back (JourneyItem.Type) for the catalogue's item types. */
    private static boolean typeMatches(JsonObject item, String appType) {
        String type = item.get("type").getAsString();
        switch (appType) {
            case "GUIDED_SPEAKING": return type.equals("CHATS") && flag(item, "is_guided_speaking");
            case "CHATS": return type.equals("CHATS") && !flag(item, "is_guided_speaking");
            default: return type.equals(appType);
        }
    }

    private static JsonObject section(JsonObject user, JsonObject s, Map<Integer, String> states) {
        JsonArray units = new JsonArray();
        JsonArray started = arr(obj(user, "journey"), "started");
        for (JsonElement ue : s.getAsJsonArray("units")) {
            JsonObject unit = ue.getAsJsonObject();
            JsonArray items = new JsonArray();
            boolean unitDone = true;
            for (JsonElement ie : unit.getAsJsonArray("items")) {
                JsonObject i = ie.getAsJsonObject();
                int itemId = i.get("item_id").getAsInt();
                String state = states.get(itemId);
                if (!state.startsWith("COMPLETED")) unitDone = false;
                JsonObject o = pick(i, "id", "item_id", "type", "cover_image", "cover_video", "large_preview_image", "large_preview_video",
                        "is_loscar_mode", "course_id", "english_level", "is_guided_speaking", "use_read_and_speak_mode",
                        "improve_episodes_pronunciation");
                o.addProperty("state", state);
                o.addProperty("started", contains(started, new JsonPrimitive(itemId)) || chatStarted(user, i));
                items.add(o);
            }
            units.add(Http.obj("id", unit.get("id"), "name", unit.get("name"), "completed", unitDone, "items", items));
        }
        return Http.obj("id", s.get("id"), "name", s.get("name"), "position", s.get("position"), "image", s.get("image"), "units", units);
    }

    private static boolean chatStarted(JsonObject user, JsonObject item) {
        if (!item.get("type").getAsString().equals("CHATS")) return false;
        String level = flag(item, "is_guided_speaking") ? "GUIDED_SPEAKING" : has(item, "english_level") ? str(item, "english_level") : "BEGINNER";
        return ApiSpeakRoutes.chatStarted(user, item.get("id").getAsInt(), level);
    }

    private static JsonObject journeyResponse(JsonObject user, JsonElement sections) {
        JsonObject journey = obj(user, "journey");
        boolean congratulation = flag(journey, "congratulation_needed");
        journey.addProperty("congratulation_needed", false);
        int unitsPassed = 0;
        Map<Integer, String> states = journeyStates(user);
        for (JsonElement se : list("journey")) {
            for (JsonElement ue : se.getAsJsonObject().getAsJsonArray("units")) {
                boolean done = true;
                for (JsonElement ie : ue.getAsJsonObject().getAsJsonArray("items")) {
                    if (!states.get(ie.getAsJsonObject().get("item_id").getAsInt()).startsWith("COMPLETED")) done = false;
                }
                if (done) unitsPassed++;
            }
        }
        Streak s = streak(user);
        return Http.obj("journey_sections", sections, "inbox_status", ApiUserRoutes.inboxStatus(user),
                "has_recent_activity", arr(user, "recents").size() > 0, "streaks_count", s.current,
                "today_streak_activated", s.todayActive, "congratulation_needed", congratulation,
                "units_passed_count", unitsPassed);
    }

    /** The asked section, or the one holding the user's open item (the last when all is done). */
    private static JsonObject journeyV4(JsonObject user, Integer sectionId) {
        Map<Integer, String> states = journeyStates(user);
        JsonArray sections = list("journey");
        int index = -1;
        for (int i = 0; i < sections.size(); i++) {
            JsonObject s = sections.get(i).getAsJsonObject();
            if (sectionId != null) {
                if (s.get("id").getAsInt() == sectionId) index = i;
                continue;
            }
            for (JsonElement ue : s.getAsJsonArray("units")) {
                for (JsonElement ie : ue.getAsJsonObject().getAsJsonArray("items")) {
                    String state = states.get(ie.getAsJsonObject().get("item_id").getAsInt());
                    if (index < 0 && (state.equals("CURRENT") || state.equals("LOCKED"))) index = i;
                }
            }
        }
        if (sectionId != null && index < 0) throw notFound("journey section " + sectionId);
        if (index < 0) index = sections.size() - 1;
        JsonObject next = null;
        if (index + 1 < sections.size()) {
            JsonObject n = sections.get(index + 1).getAsJsonObject();
            int count = 0;
            for (JsonElement ue : n.getAsJsonArray("units")) count += ue.getAsJsonObject().getAsJsonArray("items").size();
            next = pick(n, "id", "name", "position", "image", "description");
            next.addProperty("number_of_items", count);
        }
        JsonObject data = Http.obj("current_section", section(user, sections.get(index).getAsJsonObject(), states), "next_section", next);
        return journeyResponse(user, data);
    }
}
