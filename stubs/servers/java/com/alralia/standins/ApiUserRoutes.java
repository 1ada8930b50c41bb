// Stand-in for the app's API server, part 1 of 4 (see ApiServer): the user's own data. Languages,
// level, name, e-mail and onboarding answers; notification settings and push tokens; activity
// time, streaks, achievements, progress, recents and inbox; subscription state, personal offers,
// cancellation and winback; gift codes; feedback and issue reports; FAQ; account deletion.
package com.alralia.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.alralia.standins.ApiServer.*;

final class ApiUserRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private ApiUserRoutes() {
    }

    static void register() {
        // ---- preferences and onboarding ----
        route("GET", "/api/v1/languages", c -> Http.obj("data", list("languages")));
        route("POST", "/api/v1/users_preferences/languages", c -> {
            int id = c.json().get("language").getAsInt();
            need("languages", id);
            profile(c).addProperty("language", id);
            return OK;
        });
        route("POST", "/api/v1/users_preferences/notifications", c -> {
            JsonObject body = c.json();
            String time = str(body, "notification_time");
            if (time != null && !time.isEmpty() && !time.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) throw new ApiError(400, "notification_time must be HH:MM");
            profile(c).addProperty("notification_enabled", flag(body, "notification_enabled"));
            if (time != null && !time.isEmpty()) profile(c).addProperty("notification_time", time);
            return OK;
        });
        route("POST", "/api/v1/users_preferences/unspeakable", c -> {
            int count = c.json().get("unspeakable_words_count").getAsInt();
            if (count < 1) throw new ApiError(400, "unspeakable_words_count must be positive");
            profile(c).addProperty("unspeakable_words_count", count);
            return OK;
        });
        route("GET", "/api/v1/users_preferences/first_launch", c ->
                Http.obj("topics", list("topics"), "reviews", list("reviews")));
        route("POST", "/api/v1/users_preferences/practice_goals", c -> saveString(c, "practice_goal"));
        route("POST", "/api/v1/users_preferences/levels", c -> {
            String level = c.json().get("level").getAsString();
            if (!contains(list("english_levels"), new JsonPrimitive(level))) throw new ApiError(400, "unknown level " + level);
            profile(c).addProperty("level", level);
            return OK;
        });
        route("GET", "/api/v1/users_preferences/levels", c -> Http.obj("level", profile(c).get("level")));
        route("GET", "api/v1/struggles", c -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : list("struggles")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject video = need("watch_videos", s.get("watch_video_id").getAsInt());
                data.add(Http.obj("id", s.get("id"), "title", s.get("title"), "image", s.get("image"),
                        "watch_video", ApiLearnRoutes.tipData(video)));
            }
            return Http.obj("data", data);
        });
        route("POST", "/api/v1/users_preferences/struggles", c -> saveIds(c, "struggles", "struggles"));
        route("GET", "/api/v1/hows", c -> Http.obj("data", withSelected(c, "hows", "hows")));
        route("POST", "/api/v1/users_preferences/hows", c -> saveIds(c, "hows", "hows"));
        route("GET", "/api/v1/whys", c -> Http.obj("data", withSelected(c, "whys", "whys")));
        route("POST", "/api/v1/users_preferences/whys", c -> saveIds(c, "whys", "whys"));
        route("GET", "/api/v1/how_you_find_us", c -> Http.obj("data", Http.obj(
                "how_you_find", withSelected(c, "how_you_find", "how_you_find"),
                "age", withSelected(c, "ages", "age"))));
        route("POST", "/api/v1/users_preferences/how_you_find_us", c -> saveChoice(c, "how_you_find", "how_you_find"));
        route("POST", "/api/v1/users_preferences/how_you_find_us/age", c -> saveChoice(c, "ages", "age"));
        route("POST", "/api/v1/users_preferences/topics", c -> saveIds(c, "topics", "favorite_topics"));
        route("POST", "/api/v1/users_preferences/username", c -> saveString(c, "username"));
        route("POST", "/api/v1/users/email", c -> {
            String email = c.json().get("email").getAsString().trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "not an e-mail address");
            profile(c).addProperty("email", email);
            return OK;
        });
        route("DELETE", "api/v1/users", c -> {
            deleteUser(c.uid);
            return OK;
        });
        route("GET", "/api/v1/health_check", c -> {
            String secs = c.query("secs_from_gmt");
            if (secs == null) throw new ApiError(400, "secs_from_gmt is required");
            profile(c).addProperty("secs_from_gmt", Integer.parseInt(secs));
            return OK;
        });

        // ---- notifications, activity, streaks ----
        route("POST", "/api/v1/push_notifications", c -> {
            JsonObject body = c.json();
            JsonArray tokens = arr(c.user, "push_tokens");
            JsonObject token = Http.obj("token", body.get("token"), "device", body.get("device"));
            if (!contains(tokens, token)) tokens.add(token);
            return OK;
        });
        route("GET", "/api/v1/notifications_info", c -> {
            JsonObject n = cat().getAsJsonObject("notification");
            Streak s = streak(c.user);
            return Http.obj("id", n.get("id"), "title", n.get("title"), "type", n.get("type"),
                    "notification_time", profile(c).get("notification_time"),
                    "notification_enabled", flag(profile(c), "notification_enabled"),
                    "number_of_freezes", s.freezesLeft, "streaks", lastWeek(c.user, s));
        });
        route("POST", "/api/v1/activity_time", c -> {
            int seconds = c.json().get("time_in_seconds").getAsInt();
            if (seconds < 0) throw new ApiError(400, "time_in_seconds must not be negative");
            practised(c.user, seconds);
            setCount(c.user, "LORD_OF_TIME", totalSeconds(c.user) / 60);
            return OK;
        });
        route("POST", "api/v1/streaks_challenges", c -> {
            if (str(c.user, "challenge_started") == null) c.user.addProperty("challenge_started", today(c.user).toString());
            return OK;
        });
        route("GET", "/api/v1/shared_progresses", ApiUserRoutes::progress);
        route("GET", "/api/v2/achievements", c -> {
            JsonArray inProgress = new JsonArray(), completed = new JsonArray();
            JsonObject levels = cat().getAsJsonObject("achievements");
            for (String kind : levels.keySet()) {
                JsonArray amounts = levels.getAsJsonArray(kind);
                int have = count(c.user, kind);
                for (int level = 1; level <= amounts.size(); level++) {
                    if (have < amounts.get(level - 1).getAsInt()) {
                        inProgress.add(achievementItem(kind, level, amounts.get(level - 1).getAsInt(), have));
                        break;
                    }
                }
            }
            // Levels reached since the last look are shown once.
            for (JsonElement e : arr(c.user, "achievements_new")) {
                JsonObject a = e.getAsJsonObject();
                String kind = a.get("type").getAsString();
                int level = a.get("level").getAsInt();
                completed.add(achievementItem(kind, level, levels.getAsJsonArray(kind).get(level - 1).getAsInt(), count(c.user, kind)));
            }
            c.user.add("achievements_new", new JsonArray());
            // Today's streak day is announced once, the first time it is looked at.
            Streak s = streak(c.user);
            JsonObject currentStreak = null;
            String today = today(c.user).toString();
            if (s.todayActive && !today.equals(str(c.user, "streak_announced"))) {
                c.user.addProperty("streak_announced", today);
                currentStreak = streakProgress(c.user, s);
            }
            return Http.obj("in_progress", inProgress, "completed", completed, "current_streak", currentStreak);
        });
        route("GET", "/api/v1/recents", ApiUserRoutes::recents);
        route("GET", "/api/v1/inbox", c -> Http.obj("data", inbox(c.user)));
        route("GET", "/api/v1/faq", c -> Http.obj("data", list("faq")));

        // ---- subscription, offers, winback ----
        route("GET", "/api/v1/is_subscribed", c -> Http.obj("is_subscribed", subscribed(c.user)));
        route("POST", "/api/v1/purchases/notify", c -> {
            if (subscribed(c.user)) c.user.addProperty("cancellation_pending", false);
            return Http.obj("is_subscribed", subscribed(c.user));
        });
        route("GET", "/api/v1/personal_offers", c -> personalOffer(c.user));
        route("DELETE", "/api/v1/personal_offers", c -> {
            JsonObject offer = obj(c.user, "personal_offer");
            if (has(offer, "state")) offer.addProperty("cancelled", true);
            return personalOffer(c.user);
        });
        route("GET", "/api/v1/subscription_cancellation_state", c ->
                Http.obj("state", flag(c.user, "cancellation_pending") && !has(c.user, "winback_until")));
        route("DELETE", "/api/v1/subscription_cancellation_state", c -> {
            c.user.addProperty("cancellation_pending", false);
            if (!has(c.user, "winback_until")) c.user.addProperty("winback_until", now() + dayMs() / 6);
            return OK;
        });
        route("POST", "/api/v1/subscription_cancellation_feedback", c -> {
            keepFeedback(c, "subscription_cancellation");
            c.user.addProperty("cancellation_pending", true);
            return OK;
        });

        // ---- gifts ----
        route("GET", "/api/v1/promo/list", c -> Http.obj("promo", list("gift_promos")));
        route("GET", "/api/v1/promo/purchase/list", c -> {
            JsonArray purchases = new JsonArray();
            for (JsonElement e : arr(c.user, "gift_codes")) {
                JsonObject code = GIFT_CODES.get(e.getAsString());
                if (code != null) purchases.add(pick(code, "code", "total_month", "activated"));
            }
            return Http.obj("purchases", purchases);
        });
        route("POST", "/api/v1/promo/generate/{purchase_id}", c -> {
            JsonObject body = c.json();
            int months = body.get("total_month").getAsInt();
            if (months < 1) throw new ApiError(400, "total_month must be positive");
            Integer promo = optInteger(body, "promo_id");
            if (promo != null) need("gift_promos", promo);
            String purchase = c.param("purchase_id");
            synchronized (GIFT_CODES) {
                for (JsonObject existing : GIFT_CODES.values()) {
                    if (purchase.equals(str(existing, "purchase_id"))) {
                        if (!c.uid.equals(str(existing, "owner"))) throw new ApiError(409, "purchase belongs to another user");
                        return Http.obj("code", existing.get("code"));
                    }
                }
                String code;
                do {
                    code = newCode();
                } while (GIFT_CODES.containsKey(code));
                GIFT_CODES.put(code, Http.obj("code", code, "owner", c.uid, "purchase_id", purchase, "promo_id", promo,
                        "total_month", months, "activated", false));
                arr(c.user, "gift_codes").add(code);
                return Http.obj("code", code);
            }
        });
        route("PUT", "/api/v1/promo/activate/{code}", c -> {
            String code = c.param("code").trim().toUpperCase(Locale.ROOT);
            synchronized (GIFT_CODES) {
                JsonObject gift = GIFT_CODES.get(code);
                if (gift == null || flag(gift, "activated")) return Http.obj("result", false, "total_month", 0);
                int months = gift.get("total_month").getAsInt();
                gift.addProperty("activated", true);
                gift.addProperty("activated_by", c.uid);
                long from = Math.max(now(), lng(c.user, "subscribed_until", 0));
                c.user.addProperty("subscribed_until", from + months * 30L * dayMs());
                return Http.obj("result", true, "total_month", months);
            }
        });

        // ---- feedback and issues: kept as sent ----
        route("POST", "/api/v1/universal_feedback", c -> keepFeedback(c, "universal"));
        route("POST", "/api/v1/episode_feedback", c -> {
            need("episodes", c.json().get("episode").getAsInt());
            return keepFeedback(c, "episode");
        });
        route("POST", "/api/v1/course_feedback", c -> {
            need("courses", c.json().get("course").getAsInt());
            return keepFeedback(c, "course");
        });
        route("POST", "/api/v1/journey_item_feedback", c -> keepFeedback(c, "journey_item"));
        route("POST", "/api/v2/journey_item_feedback", c -> keepFeedback(c, "journey_item_v2"));
        route("POST", "/api/v1/unspeakable_item_feedback", c -> keepFeedback(c, "unspeakable_item"));
        route("POST", "/api/v1/chat_feedback", c -> {
            need("chats", c.json().get("chat").getAsInt());
            return keepFeedback(c, "chat");
        });
        route("POST", "/api/v1/issues", c -> {
            JsonObject body = c.json();
            if (str(body, "message") == null || str(body, "kind_of_issue") == null) throw new ApiError(400, "kind_of_issue and message are required");
            arr(c.user, "issues").add(Http.obj("at", now(), "body", body));
            return OK;
        });
    }

    static JsonObject profile(ApiServer.Call c) {
        return obj(c.user, "profile");
    }

    private static JsonObject saveString(ApiServer.Call c, String key) {
        JsonElement value = c.json().get(key);
        if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) throw new ApiError(400, key + " is required");
        profile(c).addProperty(key, value.getAsString().trim());
        return OK;
    }

    private static JsonObject saveIds(ApiServer.Call c, String catalogueKey, String key) {
        List<Integer> ids = ints(c.json().get(key));
        for (int id : ids) need(catalogueKey, id);
        profile(c).add(key, Http.arr(ids));
        return OK;
    }

    private static JsonObject saveChoice(ApiServer.Call c, String catalogueKey, String key) {
        int id = c.json().get(key).getAsInt();
        need(catalogueKey, id);
        profile(c).addProperty(key, id);
        return OK;
    }

    private static JsonArray withSelected(ApiServer.Call c, String catalogueKey, String key) {
        JsonElement chosen = profile(c).get(key);
        List<Integer> selected = chosen == null ? List.of() : chosen.isJsonArray() ? ints(chosen) : List.of(chosen.getAsInt());
        JsonArray out = new JsonArray();
        for (JsonElement e : list(catalogueKey)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("selected", selected.contains(item.get("id").getAsInt()));
            out.add(item);
        }
        return out;
    }

    private static JsonObject keepFeedback(ApiServer.Call c, String kind) {
        arr(c.user, "feedback").add(Http.obj("kind", kind, "at", now(), "body", c.json()));
        return OK;
    }

    private static String newCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 10; i++) code.append(letters.charAt(RANDOM.nextInt(letters.length())));
        return code.toString();
    }

    static int totalSeconds(JsonObject user) {
        int total = 0;
        for (String day : obj(user, "days").keySet()) total += obj(user, "days").get(day).getAsInt();
        return total;
    }

    /**
     * The offer a paywall shows: none while subscribed; WINBACK for four hours after the winback
     * timer starts; otherwise, once the user has been around for a few days, a 30% offer for a
     * day, until the paywall cancels it.
     */
    private static JsonObject personalOffer(JsonObject user) {
        boolean paid = subscribed(user);
        String state = null;
        Long expires = null;
        long winback = lng(user, "winback_until", 0);
        JsonObject offer = obj(user, "personal_offer");
        if (!paid && winback > now()) {
            state = "WINBACK";
            expires = winback / 1000;
        } else if (!paid) {
            if (!has(offer, "state") && olderThan(lng(user, "first_seen", now()), settingInt("personal_offer_after_days"))) {
                offer.addProperty("state", "OFFER_30");
                offer.addProperty("until", now() + dayMs());
            }
            if (has(offer, "state") && !flag(offer, "cancelled") && lng(offer, "until", 0) > now()) {
                state = str(offer, "state");
                expires = lng(offer, "until", 0) / 1000;
            }
        }
        return Http.obj("is_subscribed", paid, "state", state, "expiration_at", expires);
    }

    private static JsonObject achievementItem(String kind, int level, int amount, int progress) {
        return Http.obj("id", achievementId(kind, level), "amount", amount, "image", achievementImage(kind, level),
                "share_image", achievementImage(kind + "-share", level), "level", level, "progress", progress, "type", kind);
    }

    private static int achievementId(String kind, int level) {
        List<String> kinds = new ArrayList<>(cat().getAsJsonObject("achievements").keySet());
        return (kinds.indexOf(kind) + 1) * 10 + level;
    }

    private static JsonArray achievements(JsonObject user, String kind) {
        JsonArray out = new JsonArray();
        JsonArray amounts = cat().getAsJsonObject("achievements").getAsJsonArray(kind);
        int have = count(user, kind);
        boolean startedGiven = false;
        for (int level = 1; level <= amounts.size(); level++) {
            int amount = amounts.get(level - 1).getAsInt();
            String state;
            if (have >= amount) {
                state = "COMPLETED";
            } else if (!startedGiven && have > 0) {
                state = "STARTED";
                startedGiven = true;
            } else {
                state = "LOCKED";
                startedGiven = true;
            }
            out.add(Http.obj("id", achievementId(kind, level), "amount", have, "image", achievementImage(kind, level),
                    "share_image", achievementImage(kind + "-share", level), "big_image", achievementImage(kind + "-big", level),
                    "state", state, "total_amount", amount));
        }
        return out;
    }

    private static Object progress(ApiServer.Call c) {
        JsonObject user = c.user;
        Streak s = streak(user);
        JsonArray loscar = new JsonArray();
        for (JsonElement e : list("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (!flag(course, "has_loscar")) continue;
            int done = 0;
            for (JsonElement ep : course.getAsJsonArray("episodes")) {
                JsonObject p = ApiLearnRoutes.episodeProgress(user, ep.getAsInt());
                Float oscar = p == null ? null : flt(p, "oscar_quality");
                if (oscar != null && oscar >= 80) done++;
            }
            loscar.add(Http.obj("title_image", course.get("title_image"), "episodes_count", course.getAsJsonArray("episodes").size(),
                    "completed_episodes_count", done, "course_id", course.get("id")));
        }
        JsonObject stats = new JsonObject();
        for (String stat : List.of("advanced_vocabulary", "idioms", "phrasal_verbs", "slang")) {
            int amount = 0, total = 0;
            for (JsonElement e : list("courses")) {
                JsonObject course = e.getAsJsonObject();
                int value = course.getAsJsonObject("stats").get(stat).getAsInt();
                JsonArray episodes = course.getAsJsonArray("episodes");
                int done = 0;
                for (JsonElement ep : episodes) if (ApiLearnRoutes.episodeCompleted(user, ep.getAsInt())) done++;
                total += value;
                amount += Math.round((float) value * done / episodes.size());
            }
            stats.add(stat, Http.obj("amount", amount, "total_amount", total));
        }
        List<Integer> challenge = challengeDays(user, s);
        return Http.obj(
                "streaks", lastWeek(user, s),
                "max_streaks_count", s.longest,
                "current_streaks_count", s.current,
                "activity_time", totalSeconds(user) / 60,
                "total_words", ApiWordsRoutes.countWords(user, "COMPLETED"),
                "achievements", Http.obj(
                        "pronunciation_guru", achievements(user, "PRONUNCIATION_GURU"),
                        "lord_of_time", achievements(user, "LORD_OF_TIME"),
                        "speaking_master", achievements(user, "SPEAKING_MASTER"),
                        "streak_power", achievements(user, "STREAKS_POWER"),
                        "journey_progress", achievements(user, "JOURNEY_PROGRESS"),
                        "loscar_award", loscar),
                "unique_words_statistics", stats,
                "number_of_freezes", s.freezesLeft,
                // One app icon more for every full week of the longest streak (-1: none yet).
                "last_available_icon_number", s.longest / 7 - 1,
                "challenge_streaks_progress", challenge.size(),
                "challenge_streaks_days", challenge,
                "total_fav_count", arr(user, "favorites").size());
    }

    private static Object recents(ApiServer.Call c) {
        LocalDate today = today(c.user);
        JsonArray periods = new JsonArray();
        JsonObject byType = new JsonObject();
        for (JsonElement e : arr(c.user, "recents")) {
            JsonObject r = e.getAsJsonObject();
            long at = r.get("at").getAsLong();
            LocalDate day = localTime(c.user, at).toLocalDate();
            String type = day.equals(today) ? "TODAY" : day.equals(today.minusDays(1)) ? "YESTERDAY" : "EARLIER";
            JsonObject item = recentItem(c.user, r.get("kind").getAsString(), r.get("item_id").getAsInt(), at);
            if (item == null) continue;
            if (!byType.has(type)) {
                JsonObject period = Http.obj("type", type, "data", new JsonArray());
                byType.add(type, period);
                periods.add(period);
            }
            byType.getAsJsonObject(type).getAsJsonArray("data").add(item);
        }
        return Http.obj("data", periods);
    }

    private static JsonObject recentItem(JsonObject user, String kind, int id, long at) {
        String title, secondary, cover;
        boolean available;
        switch (kind) {
            case "EPISODE": {
                JsonObject ep = find("episodes", id);
                if (ep == null) return null;
                JsonObject course = need("courses", ep.get("course_id").getAsInt());
                title = str(ep, "name");
                secondary = str(course, "title");
                cover = str(ep, "cover");
                available = ApiLearnRoutes.episodeAvailable(ep, user);
                break;
            }
            case "TIP": {
                JsonObject tip = find("tips", id);
                if (tip == null) return null;
                JsonObject ep = need("episodes", tip.get("episode_id").getAsInt());
                title = str(tip, "name");
                secondary = str(ep, "name");
                cover = str(ep, "cover");
                available = ApiLearnRoutes.episodeAvailable(ep, user);
                break;
            }
            case "WATCH_VIDEO":
            case "JOURNEY_VIDEO":
            case "INBOX_VIDEO": {
                JsonObject video = find("watch_videos", id);
                if (video == null) return null;
                JsonObject pack = need("watch_packs", video.get("pack_id").getAsInt());
                title = str(video, "name");
                secondary = str(pack, "title");
                cover = str(video, "cover_image");
                available = available(pack, user);
                break;
            }
            default: {
                JsonObject pack = find("phrase_packs", id);
                if (pack == null) return null;
                title = str(pack, "title");
                secondary = str(pack, "description");
                cover = str(pack, "cover");
                available = available(pack, user);
            }
        }
        return Http.obj("kind_of_recent", kind, "cover", cover == null ? "" : cover, "title", title,
                "secondary_title", secondary == null ? "" : secondary, "item_id", id,
                "date_time", dateTime(user, at), "available", available);
    }

    static JsonArray inbox(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("inbox")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject o = pick(item, "id", "name", "cover", "description");
            o.addProperty("viewed", ApiLearnRoutes.videoStatus(user, item.get("id").getAsInt()) != null);
            out.add(o);
        }
        return out;
    }

    /** NEW while an inbox video is unwatched, VIEWED once all are, EMPTY without any. */
    static String inboxStatus(JsonObject user) {
        JsonArray items = inbox(user);
        if (items.size() == 0) return "EMPTY";
        for (JsonElement e : items) if (!e.getAsJsonObject().get("viewed").getAsBoolean()) return "NEW";
        return "VIEWED";
    }
}
