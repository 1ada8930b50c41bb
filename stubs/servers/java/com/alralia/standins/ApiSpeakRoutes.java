// Stand-in for the app's API server, part 3 of 4 (see ApiServer): the Speak tab. Phrase packs and
// pronunciation progress, reading chats (a scripted conversation per chat and difficulty that
// advances with each answer the user sends), free-speaking topics (a partner that replies from the
// topic's lines and goals that count what the user says), hints and translations.
package com.alralia.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.alralia.standins.ApiServer.*;

final class ApiSpeakRoutes {
    private static final List<String> DIFFICULTIES = List.of("BEGINNER", "INTERMEDIATE", "ADVANCED", "GUIDED_SPEAKING");
    private static final List<String> CONTENT_FIELDS = List.of("file_source", "cover_source", "text_source", "text_localized",
            "audio_source", "listen_and_speak_words", "hidden_words", "recognition_words", "transcription", "linking_type",
            "sounds_to_evaluate", "aligned_text", "id", "preview", "duration", "name");
    private static final List<String> GRAMMAR_FIELDS = List.of("inserts", "deletions", "replaces", "equals",
            "recognized_sentence_list", "improved_sentence_list");
    private static final List<String> QUESTION_WORDS = List.of("what", "where", "when", "why", "who", "which", "how", "do",
            "does", "did", "is", "are", "can", "could", "would", "will", "have", "has", "should");

    private ApiSpeakRoutes() {
    }

    static void register() {
        route("GET", "/api/v2/speaks", c -> {
            JsonArray chats = new JsonArray();
            for (JsonElement e : list("chats")) {
                JsonObject chat = e.getAsJsonObject();
                JsonObject partner = need("chat_partners", chat.get("partner_id").getAsInt());
                chats.add(Http.obj("id", chat.get("id"), "title", chat.get("title"), "theme", chat.get("theme"), "cover", chat.get("cover"),
                        "available", available(chat, c.user), "partner", pick(partner, "id", "name", "cover"),
                        "completed", chatCompletedAnyLevel(c.user, chat), "level", chat.get("level")));
            }
            return Http.obj("courses", ApiLearnRoutes.courseList(c.user), "free_speaking", freeSpeakingData(c),
                    "pronunciation", phrasePacks(c.user), "chats", chats, "position", speakOrder(c.user));
        });

        // ---- pronunciation ----
        route("GET", "/api/v1/speaks/pronunciation", c -> Http.obj("pronunciation", phrasePacks(c.user),
                "phrases_packs_categories", list("phrase_pack_categories")));
        route("GET", "/api/v1/phrases_packs/{packId}/{source}", c -> {
            if (!List.of("journey", "speak").contains(c.param("source"))) throw notFound("source " + c.param("source"));
            JsonObject pack = need("phrase_packs", c.id("packId"));
            requireAvailable(pack, c.user);
            JsonArray phrases = new JsonArray();
            for (JsonElement e : pack.getAsJsonArray("phrases")) {
                JsonObject p = need("phrases", e.getAsInt());
                JsonObject o = pick(p, "id", "text", "cover_image", "cover_video", "transcription", "audio", "translation");
                o.add("progress", phraseProgress(c.user, p.get("id").getAsInt()));
                phrases.add(o);
            }
            return Http.obj("data", phrases, "transcription_elements", transcriptionElements(phrases));
        });
        route("GET", "/api/v1/episodes_phrases/{episodeId}", c -> {
            JsonObject ep = need("episodes", c.id("episodeId"));
            if (!ApiLearnRoutes.episodeAvailable(ep, c.user)) throw new ApiError(403, "a subscription is required for this episode");
            JsonArray phrases = new JsonArray();
            for (JsonElement e : ep.getAsJsonArray("segments")) {
                JsonObject s = e.getAsJsonObject();
                if (!flag(s, "recognition")) continue;
                phrases.add(Http.obj("id", s.get("id"), "text", s.get("text"), "cover_image", ep.get("cover"), "cover_video", null,
                        "transcription", s.get("transcription"), "audio", ApiLearnRoutes.segmentAudio(s),
                        "translation", s.get("translation"), "progress", phraseProgress(c.user, s.get("id").getAsInt())));
            }
            return Http.obj("data", phrases, "transcription_elements", transcriptionElements(phrases));
        });
        route("POST", "/api/v1/phrase_progresses", c -> {
            JsonObject body = c.json();
            int phrase = body.get("phrase").getAsInt();
            if (find("phrases", phrase) == null && segment(phrase) == null) throw notFound("phrase " + phrase);
            Integer unit = optInteger(body, "journey_unit");
            JsonObject progress = Http.obj(
                    "pronunciation_quality", body.get("pronunciation_quality"),
                    "audio_file", body.get("audio_file"),
                    "results", has(body, "results") ? body.get("results") : new JsonArray(),
                    "phonemes_probabilities", has(body, "phonemes_probabilities") ? body.get("phonemes_probabilities") : new JsonArray(),
                    "english_level", body.get("english_level"),
                    "fluency_quality", body.get("fluency_quality"),
                    "intonation_quality", body.get("intonation_quality"),
                    "chars_per_second", body.get("chars_per_second"));
            JsonObject all = obj(c.user, "phrases");
            if (!all.has(String.valueOf(phrase))) bump(c.user, "PRONUNCIATION_GURU", 1);
            all.add(String.valueOf(phrase), progress);
            practised(c.user, 0);
            for (JsonElement e : list("phrase_packs")) {
                JsonObject pack = e.getAsJsonObject();
                if (!ApiServer.contains(pack.getAsJsonArray("phrases"), body.get("phrase"))) continue;
                int packId = pack.get("id").getAsInt();
                addRecent(c.user, unit != null ? "JOURNEY_PRONUNCIATION_PACK" : "SPEAK_PRONUNCIATION_PACK", packId);
                if (completedPhrases(c.user, pack) == pack.getAsJsonArray("phrases").size()) completeContent(c.user, "PHRASES", packId, unit);
            }
            return OK;
        });

        // ---- reading chats ----
        route("GET", "/api/v1/chats", c -> {
            JsonArray partners = new JsonArray();
            for (JsonElement e : list("chat_partners")) {
                JsonObject partner = e.getAsJsonObject();
                JsonArray chats = new JsonArray();
                int completed = 0;
                boolean started = false;
                for (JsonElement ce : partner.getAsJsonArray("chats")) {
                    JsonObject chat = need("chats", ce.getAsInt());
                    JsonArray progress = new JsonArray();
                    for (String level : DIFFICULTIES) {
                        JsonObject state = chatState(c.user, chat.get("id").getAsInt(), level, false);
                        if (state == null || obj(state, "answers").size() == 0) continue;
                        started = true;
                        progress.add(Http.obj("english_level", level, "is_guided_speaking", level.equals("GUIDED_SPEAKING"),
                                "quality", chatQuality(state), "completed", chatCompleted(chat, state)));
                    }
                    if (chatCompletedAnyLevel(c.user, chat)) completed++;
                    chats.add(Http.obj("id", chat.get("id"), "title", chat.get("title"), "cover", chat.get("cover"),
                            "preview", chat.get("preview"), "preview_first_frame", chat.get("preview_first_frame"),
                            "progress", progress, "available", available(chat, c.user)));
                }
                partners.add(Http.obj("id", partner.get("id"), "name", partner.get("name"), "description", partner.get("description"),
                        "cover", partner.get("cover"), "chats", chats, "completed_chats_count", completed, "started", started));
            }
            return Http.obj("data", partners);
        });
        route("GET", "/api/v1/chats/{chatId}/{chatDifficulty}", c -> {
            JsonObject chat = need("chats", c.id("chatId"));
            String level = difficulty(c);
            requireAvailable(chat, c.user);
            JsonObject state = chatState(c.user, chat.get("id").getAsInt(), level, false);
            JsonObject answers = state == null ? new JsonObject() : obj(state, "answers");
            JsonArray all = chat.getAsJsonArray("phrases");
            JsonArray shown = new JsonArray();
            JsonObject next = null;
            JsonArray userMap = new JsonArray();
            for (JsonElement e : all) {
                JsonObject p = e.getAsJsonObject();
                userMap.add(flag(p, "user"));
                if (next != null) continue;
                boolean answered = answers.has(p.get("id").getAsString());
                if (flag(p, "user") && !answered) next = chatPhrase(p, null);
                else shown.add(chatPhrase(p, answered ? answers.getAsJsonObject(p.get("id").getAsString()) : null));
            }
            JsonObject partner = need("chat_partners", chat.get("partner_id").getAsInt());
            return Http.obj("id", chat.get("id"), "title", chat.get("title"), "partner", pick(partner, "name"),
                    "started", answers.size() > 0, "next", next, "phrases", shown, "total_phrases_count", all.size(),
                    "is_user_phrase_map", userMap, "theme", chat.get("theme"));
        });
        route("DELETE", "/api/v1/chats/{chatId}/{chatDifficulty}", c -> {
            int chatId = need("chats", c.id("chatId")).get("id").getAsInt();
            obj(c.user, "chats").remove(chatId + ":" + difficulty(c));
            return OK;
        });
        route("POST", "/api/v2/chats/{phraseId}/{chatDifficulty}", c -> {
            int phraseId = c.id("phraseId");
            String level = difficulty(c);
            JsonObject chat = null;
            int index = -1;
            for (JsonElement e : list("chats")) {
                JsonArray phrases = e.getAsJsonObject().getAsJsonArray("phrases");
                for (int i = 0; i < phrases.size(); i++) {
                    if (phrases.get(i).getAsJsonObject().get("id").getAsInt() == phraseId) {
                        chat = e.getAsJsonObject();
                        index = i;
                    }
                }
            }
            if (chat == null) throw notFound("chat phrase " + phraseId);
            JsonArray phrases = chat.getAsJsonArray("phrases");
            if (!flag(phrases.get(index).getAsJsonObject(), "user")) throw new ApiError(400, "phrase " + phraseId + " is the partner's");
            requireAvailable(chat, c.user);
            Map<String, Http.Part> form = c.form();
            JsonObject state = chatState(c.user, chat.get("id").getAsInt(), level, true);
            boolean wasCompleted = chatCompleted(chat, state);
            JsonObject progress = Http.obj("phrase_id", phraseId,
                    "recognized_text", text(form, "recognized_string"),
                    "quality", number(form, "quality"),
                    "audio_source", orEmpty(keepUpload(form.get("audio"))),
                    "video_source", keepUpload(form.get("video")),
                    "preview", keepUpload(form.get("preview")),
                    "intonation", keepUpload(form.get("intonation")),
                    "created_at", dateTime(c.user, now()),
                    "pronunciation_result", json(form, "pronunciation_result"),
                    "phonemes_probabilities", json(form, "phonemes_probabilities"),
                    "challenge_id", json(form, "challenge_id"),
                    "guided_speaking_corrected_text", text(form, "guided_speaking_corrected_text"),
                    "guided_speaking_similarity", number(form, "guided_speaking_similarity"));
            for (String f : GRAMMAR_FIELDS) progress.add("guided_speaking_" + f, json(form, "guided_speaking_" + f));
            obj(state, "answers").add(String.valueOf(phraseId), progress);
            practised(c.user, 0);
            // What follows the answer: the partner's lines up to the next answer still open.
            JsonArray nextPhrases = new JsonArray();
            JsonObject nextAnswer = null;
            JsonObject answers = obj(state, "answers");
            for (int i = index + 1; i < phrases.size() && nextAnswer == null; i++) {
                JsonObject p = phrases.get(i).getAsJsonObject();
                boolean answered = answers.has(p.get("id").getAsString());
                if (flag(p, "user") && !answered) nextAnswer = chatPhrase(p, null);
                else nextPhrases.add(chatPhrase(p, answered ? answers.getAsJsonObject(p.get("id").getAsString()) : null));
            }
            boolean completed = chatCompleted(chat, state);
            if (completed && !wasCompleted) {
                bump(c.user, "SPEAKING_MASTER", 1);
                completeContent(c.user, "CHATS", chat.get("id").getAsInt(), null);
            }
            return Http.obj("next_phrases", nextPhrases, "next_answer", nextAnswer, "completed", completed, "chat_quality", chatQuality(state));
        });

        // ---- free speaking ----
        route("GET", "/api/v1/speaks/ai_chats", c -> {
            JsonArray categories = new JsonArray();
            for (JsonElement e : list("free_speaking_categories")) categories.add(category(c, e.getAsJsonObject()));
            return Http.obj("free_speaking", freeSpeakingData(c), "categories", categories);
        });
        route("GET", "/api/v3/free_speaking_category_topics/{category_id}", c -> {
            JsonObject category = need("free_speaking_categories", c.id("category_id"));
            return Http.obj("data", topics(c, category.getAsJsonArray("topics"), false));
        });
        route("GET", "/api/v5/free_speaking/{topic_id}", c -> {
            JsonObject topic = need("free_speaking_topics", c.id("topic_id"));
            JsonObject talk = talk(c.user, topic, true);
            return Http.obj("chat_id", talk.get("chat_id"), "goals", goals(topic, talk), "messages", talk.get("messages"),
                    "is_new", userMessages(talk) == 0, "completed", flag(talk, "completed"), "passed_goals", passedGoals(topic, talk),
                    "theme", topic.get("theme"), "voice_type", topic.get("voice_type"), "description", topic.get("description"),
                    "max_users_phrase_count", topic.get("max_users_phrase_count"), "smallest_image", topic.get("smallest_image"));
        });
        route("PUT", "/api/v5/free_speaking/{chat_id}", ApiSpeakRoutes::freeSpeakingAnswer);
        route("DELETE", "/api/v5/free_speaking/{topic_id}", c -> {
            JsonObject talks = obj(c.user, "free_speaking");
            int id = c.id("topic_id");
            String key = String.valueOf(id);
            for (String topic : new ArrayList<>(talks.keySet())) {
                if (topic.equals(key) || talks.getAsJsonObject(topic).get("chat_id").getAsInt() == id) {
                    talks.remove(topic);
                    return OK;
                }
            }
            throw notFound("free speaking chat " + id);
        });
        route("POST", "/api/v1/free_speaking_hint", c -> {
            JsonObject body = c.json();
            JsonObject topic = need("free_speaking_topics", body.get("topic_id").getAsInt());
            Integer goalId = optInteger(body, "goal_id");
            JsonObject talk = talk(c.user, topic, false);
            String hint = null;
            // The example of the goal asked about, else of the first goal still open.
            for (JsonElement e : topic.getAsJsonArray("goals")) {
                JsonObject goal = e.getAsJsonObject();
                boolean done = talk != null && flag(goalProgress(talk, goal), "completed");
                if ((goalId != null && goal.get("id").getAsInt() == goalId) || (goalId == null && !done && hint == null)) hint = str(goal, "example");
            }
            if (hint == null) hint = "I'd like to talk about " + topic.get("description").getAsString().toLowerCase() + ".";
            return Http.obj("result", hint);
        });
        route("POST", "/api/v1/free_speaking_translate", c -> {
            String text = c.json().get("origin_text").getAsString();
            return Http.obj("result", translate(text));
        });
    }

    // ---------------------------------------------------------------- pronunciation

    private static JsonObject segment(int id) {
        for (JsonElement e : list("episodes")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("segments")) {
                if (s.getAsJsonObject().get("id").getAsInt() == id) return s.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject phraseProgress(JsonObject user, int phraseId) {
        JsonObject all = obj(user, "phrases");
        if (!all.has(String.valueOf(phraseId))) return null;
        return pick(all.getAsJsonObject(String.valueOf(phraseId)), "pronunciation_quality", "audio_file", "results",
                "phonemes_probabilities", "english_level");
    }

    private static int completedPhrases(JsonObject user, JsonObject pack) {
        int done = 0;
        for (JsonElement p : pack.getAsJsonArray("phrases")) if (obj(user, "phrases").has(p.getAsString())) done++;
        return done;
    }

    private static JsonArray phrasePacks(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("phrase_packs")) {
            JsonObject pack = e.getAsJsonObject();
            int total = pack.getAsJsonArray("phrases").size();
            int done = completedPhrases(user, pack);
            out.add(Http.obj("id", pack.get("id"), "title", pack.get("title"), "description", pack.get("description"),
                    "cover", pack.get("cover"), "categories", pack.get("categories"), "level", pack.get("level"),
                    "phrases_count", total, "completed_phrases_count", done, "available", available(pack, user),
                    "completed", done == total));
        }
        return out;
    }

    /** The sound elements (with their example videos) that occur in the phrases' transcriptions. */
    private static JsonArray transcriptionElements(JsonArray phrases) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("transcription_elements")) {
            String symbol = e.getAsJsonObject().get("symb").getAsString();
            for (JsonElement p : phrases) {
                if (p.getAsJsonObject().get("transcription").getAsString().contains(symbol)) {
                    out.add(e);
                    break;
                }
            }
        }
        return out;
    }

    /** Speak sections, the kind practised most recently first. */
    private static JsonArray speakOrder(JsonObject user) {
        List<String> order = new ArrayList<>(List.of("courses", "free_speaking", "chats", "pronunciation"));
        Map<String, Long> last = new HashMap<>();
        for (JsonElement e : arr(user, "recents")) {
            JsonObject r = e.getAsJsonObject();
            String kind = r.get("kind").getAsString();
            String section = kind.equals("EPISODE") ? "courses" : kind.endsWith("PRONUNCIATION_PACK") ? "pronunciation" : null;
            if (section != null) last.merge(section, r.get("at").getAsLong(), Math::max);
        }
        for (Map.Entry<String, JsonElement> e : obj(user, "chats").entrySet()) {
            last.merge("chats", lng(e.getValue().getAsJsonObject(), "updated", 0), Math::max);
        }
        for (Map.Entry<String, JsonElement> e : obj(user, "free_speaking").entrySet()) {
            last.merge("free_speaking", lng(e.getValue().getAsJsonObject(), "updated", 0), Math::max);
        }
        order.sort((a, b) -> Long.compare(last.getOrDefault(b, 0L), last.getOrDefault(a, 0L)));
        return Http.arr(order);
    }

    // ---------------------------------------------------------------- reading chats

    private static String difficulty(ApiServer.Call c) {
        String level = c.param("chatDifficulty");
        if (!DIFFICULTIES.contains(level)) throw notFound("chat difficulty " + level);
        return level;
    }

    private static JsonObject chatState(JsonObject user, int chatId, String level, boolean create) {
        JsonObject chats = obj(user, "chats");
        String key = chatId + ":" + level;
        if (!chats.has(key)) {
            if (!create) return null;
            chats.add(key, Http.obj("answers", new JsonObject()));
        }
        JsonObject state = chats.getAsJsonObject(key);
        if (create) state.addProperty("updated", now());
        return state;
    }

    static boolean chatStarted(JsonObject user, int chatId, String level) {
        JsonObject state = chatState(user, chatId, level, false);
        return state != null && obj(state, "answers").size() > 0;
    }

    private static boolean chatCompleted(JsonObject chat, JsonObject state) {
        if (state == null) return false;
        for (JsonElement e : chat.getAsJsonArray("phrases")) {
            JsonObject p = e.getAsJsonObject();
            if (flag(p, "user") && !obj(state, "answers").has(p.get("id").getAsString())) return false;
        }
        return true;
    }

    private static boolean chatCompletedAnyLevel(JsonObject user, JsonObject chat) {
        for (String level : DIFFICULTIES) {
            if (chatCompleted(chat, chatState(user, chat.get("id").getAsInt(), level, false))) return true;
        }
        return false;
    }

    private static float chatQuality(JsonObject state) {
        JsonObject answers = obj(state, "answers");
        if (answers.size() == 0) return 0f;
        float sum = 0;
        for (Map.Entry<String, JsonElement> e : answers.entrySet()) {
            Float q = flt(e.getValue().getAsJsonObject(), "quality");
            sum += q == null ? 0 : q;
        }
        return sum / answers.size();
    }

    private static JsonObject chatPhrase(JsonObject p, JsonObject progress) {
        JsonObject content = new JsonObject();
        JsonObject source = p.getAsJsonObject("content");
        for (String f : CONTENT_FIELDS) content.add(f, source.has(f) ? source.get(f) : JsonNull.INSTANCE);
        JsonObject shownProgress = null;
        if (progress != null) {
            shownProgress = progress.deepCopy();
            shownProgress.remove("intonation");
            shownProgress.remove("challenge_id");
        }
        return Http.obj("id", p.get("id"), "is_users_phrase", flag(p, "user"), "content_type", p.get("content_type"),
                "content", content, "progress", shownProgress, "pronunciation", Http.obj("id", p.get("id")),
                "max_microphone_duration_millis", null);
    }

    private static String text(Map<String, Http.Part> form, String key) {
        return form.containsKey(key) ? form.get(key).text() : null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static Float number(Map<String, Http.Part> form, String key) {
        String t = text(form, key);
        if (t == null) return null;
        try {
            return Float.parseFloat(t.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " is not a number");
        }
    }

    private static JsonElement json(Map<String, Http.Part> form, String key) {
        String t = text(form, key);
        if (t == null) return JsonNull.INSTANCE;
        try {
            return JsonParser.parseString(t);
        } catch (RuntimeException e) {
            throw new ApiError(400, key + " is not JSON");
        }
    }

    // ---------------------------------------------------------------- free speaking

    /** Topics whose goals the app can show (all goal types among the goals it sent), or all without a list. */
    private static JsonArray topics(ApiServer.Call c, JsonArray ids, boolean firstOnly) {
        List<String> supported = c.queryAll("goals");
        JsonArray out = new JsonArray();
        for (JsonElement e : ids) {
            JsonObject topic = need("free_speaking_topics", e.getAsInt());
            if (firstOnly && !flag(topic, "show_first")) continue;
            boolean shown = true;
            for (JsonElement g : topic.getAsJsonArray("goals")) {
                if (!supported.isEmpty() && !supported.contains(g.getAsJsonObject().get("goal_type").getAsString())) shown = false;
            }
            if (shown) out.add(topicItem(c.user, topic));
        }
        return out;
    }

    private static JsonObject topicItem(JsonObject user, JsonObject topic) {
        JsonObject talk = talk(user, topic, false);
        JsonObject progress = null;
        if (talk != null && userMessages(talk) > 0) {
            Summary s = summary(talk);
            progress = Http.obj("goals_passed", passedGoals(topic, talk), "quality_avg", s.quality, "completed", flag(talk, "completed"),
                    "avg_cefr", s.cefr, "nativeness_percent", s.nativeness);
        }
        return Http.obj("id", topic.get("id"), "image", topic.get("image"), "small_image", topic.get("small_image"),
                "smallest_image", topic.get("smallest_image"), "description", topic.get("description"),
                "max_users_phrase_count", topic.get("max_users_phrase_count"), "goals_count", topic.getAsJsonArray("goals").size(),
                "show_first", flag(topic, "show_first"), "progress", progress);
    }

    private static JsonObject freeSpeakingData(ApiServer.Call c) {
        JsonArray all = new JsonArray();
        boolean anyOpen = false;
        for (JsonElement e : list("free_speaking_topics")) {
            all.add(e.getAsJsonObject().get("id"));
            anyOpen |= available(e.getAsJsonObject(), c.user);
        }
        return Http.obj("data", topics(c, all, true), "available", anyOpen);
    }

    private static JsonObject category(ApiServer.Call c, JsonObject category) {
        JsonArray topics = topics(c, category.getAsJsonArray("topics"), false);
        int completed = 0;
        for (JsonElement t : topics) {
            JsonElement p = t.getAsJsonObject().get("progress");
            if (p != null && p.isJsonObject() && p.getAsJsonObject().get("completed").getAsBoolean()) completed++;
        }
        return Http.obj("id", category.get("id"), "name", category.get("name"), "position", category.get("position"),
                "image", category.get("image"), "small_image", category.get("small_image"), "topics", topics,
                "progress", Http.obj("total", topics.size(), "completed", completed));
    }

    /** The user's conversation on a topic, opened with the partner's first line. */
    private static JsonObject talk(JsonObject user, JsonObject topic, boolean create) {
        JsonObject talks = obj(user, "free_speaking");
        String key = topic.get("id").getAsString();
        if (!talks.has(key)) {
            if (!create) return null;
            JsonArray messages = new JsonArray();
            messages.add(message(false, topic.get("opening").getAsString()));
            talks.add(key, Http.obj("chat_id", nextId(), "messages", messages, "goals", new JsonObject(), "completed", false, "updated", now()));
        }
        return talks.getAsJsonObject(key);
    }

    private static JsonObject message(boolean user, String text) {
        JsonObject m = Http.obj("id", nextId(), "is_user_phrase", user, "audio", null, "video", null, "preview", null, "message", text,
                "corrected_text", null, "similarity", null);
        for (String f : GRAMMAR_FIELDS) m.add(f, JsonNull.INSTANCE);
        m.add("quality", JsonNull.INSTANCE);
        m.add("nativeness", JsonNull.INSTANCE);
        return m;
    }

    private static int userMessages(JsonObject talk) {
        int n = 0;
        for (JsonElement m : talk.getAsJsonArray("messages")) if (m.getAsJsonObject().get("is_user_phrase").getAsBoolean()) n++;
        return n;
    }

    private static JsonObject goalProgress(JsonObject talk, JsonObject goal) {
        JsonObject all = obj(talk, "goals");
        String key = goal.get("id").getAsString();
        if (!all.has(key)) all.add(key, Http.obj("completed", false, "progress", 0));
        return all.getAsJsonObject(key);
    }

    private static JsonArray goals(JsonObject topic, JsonObject talk) {
        JsonArray out = new JsonArray();
        for (JsonElement e : topic.getAsJsonArray("goals")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject o = pick(g, "id", "goal_type", "text", "translate", "count");
            o.add("progress", goalProgress(talk, g).deepCopy());
            out.add(o);
        }
        return out;
    }

    private static int passedGoals(JsonObject topic, JsonObject talk) {
        int passed = 0;
        for (JsonElement e : topic.getAsJsonArray("goals")) if (flag(goalProgress(talk, e.getAsJsonObject()), "completed")) passed++;
        return passed;
    }

    private static final class Summary {
        Float quality;
        Float nativeness;
        String cefr;
        int words;
    }

    private static Summary summary(JsonObject talk) {
        Summary s = new Summary();
        float quality = 0;
        int n = 0, natives = 0, rated = 0;
        Map<String, Integer> levels = new LinkedHashMap<>();
        for (JsonElement e : talk.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("is_user_phrase").getAsBoolean()) continue;
            n++;
            Float q = flt(m, "quality");
            quality += q == null ? 0 : q;
            s.words += Words.split(m.get("message").getAsString()).size();
            if (has(m, "nativeness") && m.get("nativeness").isJsonObject()) {
                JsonObject nat = m.getAsJsonObject("nativeness");
                rated++;
                if (flag(nat, "native")) natives++;
                String level = str(nat, "level");
                if (level != null && !level.isEmpty()) levels.merge(level, 1, Integer::sum);
            }
        }
        s.quality = n == 0 ? null : quality / n;
        s.nativeness = rated == 0 ? null : 100f * natives / rated;
        s.cefr = levels.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
        return s;
    }

    private static Object freeSpeakingAnswer(ApiServer.Call c) {
        int chatId = c.id("chat_id");
        JsonObject topic = null, talk = null;
        JsonObject talks = obj(c.user, "free_speaking");
        for (String key : talks.keySet()) {
            if (talks.getAsJsonObject(key).get("chat_id").getAsInt() == chatId) {
                topic = need("free_speaking_topics", Integer.parseInt(key));
                talk = talks.getAsJsonObject(key);
            }
        }
        if (talk == null) throw notFound("free speaking chat " + chatId);
        if (!available(topic, c.user) || flag(talk, "completed")) {
            return Http.obj("completed", flag(talk, "completed"), "goals", goals(topic, talk), "passed_goals", passedGoals(topic, talk),
                    "all_goals_achieved", passedGoals(topic, talk) == topic.getAsJsonArray("goals").size(),
                    "quality_avg", null, "words_spoken", null, "message", null, "available", available(topic, c.user),
                    "nativeness_percent", null, "avg_cefr", null);
        }
        Map<String, Http.Part> form = c.form();
        String said = text(form, "message");
        if (said == null || said.trim().isEmpty()) throw new ApiError(400, "message is required");
        JsonObject mine = message(true, said.trim());
        mine.addProperty("audio", keepUpload(form.get("audio")));
        mine.addProperty("video", keepUpload(form.get("video")));
        mine.addProperty("preview", keepUpload(form.get("preview")));
        mine.addProperty("corrected_text", text(form, "corrected_text"));
        mine.addProperty("similarity", number(form, "similarity"));
        for (String f : GRAMMAR_FIELDS) mine.add(f, json(form, f));
        mine.addProperty("quality", number(form, "quality"));
        JsonElement nativeness = json(form, "nativeness");
        mine.add("nativeness", nativeness.isJsonObject() ? nativeness : JsonNull.INSTANCE);
        JsonArray messages = talk.getAsJsonArray("messages");
        messages.add(mine);
        talk.addProperty("updated", now());
        practised(c.user, 0);

        // Goals count what was said; only the goals the app lists as active take part.
        JsonElement activeJson = json(form, "active_goals");
        List<Integer> active = activeJson.isJsonArray() ? ints(activeJson) : null;
        List<Integer> tasks = ints(json(form, "task"));
        List<String> words = new ArrayList<>();
        for (String w : Words.split(said)) words.add(Words.norm(w));
        for (JsonElement e : topic.getAsJsonArray("goals")) {
            JsonObject goal = e.getAsJsonObject();
            int id = goal.get("id").getAsInt();
            if (active != null && !active.contains(id)) continue;
            JsonObject progress = goalProgress(talk, goal);
            if (flag(progress, "completed")) continue;
            String target = has(goal, "text") ? goal.get("text").getAsString().toLowerCase() : "";
            int gained = 0;
            switch (goal.get("goal_type").getAsString()) {
                case "USER_WORD":
                    for (String w : words) if (w.equals(target)) gained++;
                    break;
                case "USE_WORD_STARTS_WITH_LETTER":
                    for (String w : words) if (!target.isEmpty() && w.startsWith(target)) gained++;
                    break;
                case "USE_WORD_ENDS_WITH":
                    for (String w : words) if (!target.isEmpty() && w.endsWith(target) && !w.equals(target)) gained++;
                    break;
                case "SAY_PHRASE_COUNT":
                    gained = 1;
                    break;
                case "ASK_QUESTION":
                    if (said.trim().endsWith("?") || (!words.isEmpty() && QUESTION_WORDS.contains(words.get(0)))) gained = 1;
                    break;
                case "USER_PHRASE_MEANING":
                    if (tasks.contains(id) || SpeechServers.meaningMatches(Words.split(said), str(goal, "text"))) gained = 1;
                    break;
                default:
                    break;
            }
            int count = goal.get("count").getAsInt();
            int value = Math.min(count, progress.get("progress").getAsInt() + gained);
            progress.addProperty("progress", value);
            progress.addProperty("completed", value >= count);
        }
        int passed = passedGoals(topic, talk);
        boolean allGoals = passed == topic.getAsJsonArray("goals").size();
        int spoken = userMessages(talk);
        boolean completed = allGoals || spoken >= num(topic, "max_users_phrase_count", Integer.MAX_VALUE);
        // The partner answers with the topic's next line; the last line closes the talk.
        JsonArray replies = topic.getAsJsonArray("replies");
        String reply = completed ? replies.get(replies.size() - 1).getAsString()
                : replies.get(Math.max(0, Math.min(spoken - 1, replies.size() - 2))).getAsString();
        JsonObject partner = message(false, reply);
        messages.add(partner);
        if (completed) {
            talk.addProperty("completed", true);
            bump(c.user, "SPEAKING_MASTER", 1);
            completeContent(c.user, "FREE_SPEAKING", topic.get("id").getAsInt(), null);
        }
        Summary s = summary(talk);
        return Http.obj("completed", completed, "goals", goals(topic, talk), "passed_goals", passed, "all_goals_achieved", allGoals,
                "quality_avg", s.quality, "words_spoken", s.words, "message", partner, "available", true,
                "nativeness_percent", s.nativeness, "avg_cefr", s.cefr);
    }

    /**
     * Word by word from what the catalogue knows (whole sentences of episodes, phrases and chats
     * first, then words); unknown words stay as they are.
     */
    static String translate(String text) {
        String wanted = Words.norm(text.trim());
        for (String[] pair : glossary(true)) if (Words.norm(pair[0]).equals(wanted)) return pair[1];
        List<String[]> words = glossary(false);
        List<String> tokens = Words.split(text);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            String found = null;
            int used = 1;
            for (String[] pair : words) {
                List<String> key = Words.split(pair[0]);
                if (i + key.size() > tokens.size() || key.size() < used) continue;
                boolean match = true;
                for (int k = 0; k < key.size(); k++) if (!Words.norm(tokens.get(i + k)).equals(Words.norm(key.get(k)))) match = false;
                if (match && (found == null || key.size() > used)) {
                    found = pair[1];
                    used = key.size();
                }
            }
            out.add(found != null ? found : tokens.get(i));
            i += used - 1;
        }
        return String.join(" ", out);
    }

    private static List<String[]> glossary(boolean sentences) {
        List<String[]> pairs = new ArrayList<>();
        if (!sentences) {
            for (JsonElement e : list("words")) {
                JsonObject w = e.getAsJsonObject();
                pairs.add(new String[]{w.get("word").getAsString(), w.get("translation").getAsString()});
            }
            return pairs;
        }
        for (JsonElement e : list("phrases")) {
            JsonObject p = e.getAsJsonObject();
            pairs.add(new String[]{p.get("text").getAsString(), p.get("translation").getAsString()});
        }
        for (String key : List.of("episodes", "tips", "watch_videos")) {
            for (JsonElement e : list(key)) {
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("segments")) {
                    pairs.add(new String[]{str(s.getAsJsonObject(), "text"), str(s.getAsJsonObject(), "translation")});
                }
            }
        }
        for (JsonElement e : list("chats")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("phrases")) {
                JsonObject content = p.getAsJsonObject().getAsJsonObject("content");
                if (has(content, "text_source") && has(content, "text_localized")) {
                    pairs.add(new String[]{str(content, "text_source"), str(content, "text_localized")});
                }
            }
        }
        for (JsonElement e : list("free_speaking_topics")) {
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("goals")) {
                JsonObject goal = g.getAsJsonObject();
                if (has(goal, "text") && has(goal, "translate")) pairs.add(new String[]{str(goal, "text"), str(goal, "translate")});
            }
        }
        return pairs;
    }
}
