// Stand-in for the app's API server, part 4 of 4 (see ApiServer): words. Words to learn, the
// user's words in progress and learned (a word is learned after success_train_count good answers),
// packs and categories, levels (offsets), the vocabulary test, practice sets built from the user's
// words, the journey's word items, the daily-word widget, favorites and sentence-to-words.
package com.alralia.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.alralia.standins.ApiServer.*;

final class ApiWordsRoutes {
    private static final List<String> PRACTICE_KINDS = List.of("TRANSLATE_SINGLE_CHOICE", "LISTEN_SINGLE_CHOICE", "FILL_IN_BLANKS",
            "TRANSLATE_PUZZLE", "LISTEN_PUZZLE", "READ_SPEAK", "TRANSLATE_SPEAK");
    /** Words met in sentences that the catalogue doesn't list get an id here, so they can be favorites. */
    private static final Map<String, Integer> EXTRA_WORDS = new ConcurrentHashMap<>();
    private static final int PAGE = 20;

    private ApiWordsRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/get_unspeakable_data", c -> {
            JsonObject totals = totals(c.user);
            long next = nextPractice(c.user);
            JsonObject test = obj(c.user, "vocabulary_test");
            JsonObject data = Http.obj(
                    "success_train_count", settingInt("success_train_count"),
                    "words_fav_count", favorites(c.user, "word").size(),
                    "categories", categories(c.user),
                    "achievements", wordAchievements(c.user),
                    "seconds_for_next_practice", Math.max(0, next - now() / 1000),
                    "seconds_next_practice", next,
                    "practice_available", countWords(c.user, "IN_PROGRESS") > 0,
                    "is_vocabulary_test_completed", testFinished(test),
                    "is_vocabulary_test_started", arr(test, "answers").size() > 0);
            for (String key : totals.keySet()) data.add(key, totals.get(key));
            return data;
        });
        route("GET", "/api/v1/get_unspeakable_count", c -> totals(c.user));
        route("GET", "/api/v1/prepare_unspeakable", c -> {
            JsonArray batch = new JsonArray();
            for (JsonObject w : candidates(c.user)) batch.add(w.get("id"));
            c.user.add("words_batch", batch);
            return OK;
        });
        route("GET", "/api/v2/unspeakable", c -> {
            boolean fromWidget = "1".equals(c.query("use_word_from_widget"));
            List<JsonObject> words = candidates(c.user);
            JsonObject widget = widgetWord(c.user);
            if (fromWidget && widget != null) {
                words.removeIf(w -> w.get("id").equals(widget.get("id")));
                words.add(0, widget);
            }
            JsonArray data = new JsonArray();
            for (JsonObject w : words) data.add(toLearn(w));
            return Http.obj("data", data, "unspeakable_words_count", dailyCount(c.user));
        });
        route("POST", "/api/v2/unspeakable", c -> {
            JsonObject body = c.json();
            for (JsonElement e : body.getAsJsonArray("words")) {
                JsonObject answer = e.getAsJsonObject();
                int id = answer.get("word").getAsInt();
                need("words", id);
                if (wordState(c.user, id) == null) setWord(c.user, id, flag(answer, "skipped") ? "SKIPPED" : "IN_PROGRESS");
            }
            if (flag(body, "prepare_batch")) {
                JsonArray batch = new JsonArray();
                for (JsonObject w : candidates(c.user)) batch.add(w.get("id"));
                c.user.add("words_batch", batch);
            }
            return OK;
        });
        route("GET", "/api/v1/get_unspeakable_progress/in_progress", c -> Http.obj(
                "in_progress", progressItems(c.user, "IN_PROGRESS", c.query("sort_by")), "success_train_count", settingInt("success_train_count")));
        route("GET", "/api/v1/get_unspeakable_progress/completed", c -> Http.obj(
                "completed", progressItems(c.user, "COMPLETED", c.query("sort_by")), "success_train_count", settingInt("success_train_count")));
        route("POST", "/api/v1/set_unspeakable_word", c -> {
            JsonObject body = c.json();
            int id = body.get("word").getAsInt();
            need("words", id);
            JsonObject w = wordState(c.user, id);
            if (w == null || "SKIPPED".equals(str(w, "state"))) w = setWord(c.user, id, "IN_PROGRESS");
            if (has(body, "mistake_total")) {
                w.addProperty("mistake_total", num(w, "mistake_total", 0) + body.get("mistake_total").getAsInt());
            } else {
                w.addProperty("train_total", num(w, "train_total", 0) + Math.max(1, num(body, "train_total", 1)));
            }
            w.addProperty("practised", now());
            if ("IN_PROGRESS".equals(str(w, "state")) && num(w, "train_total", 0) >= settingInt("success_train_count")) {
                w.addProperty("state", "COMPLETED");
                w.addProperty("completed_at", now());
                setCount(c.user, "UNSPEAKABLE", countWords(c.user, "COMPLETED"));
            }
            practised(c.user, 0);
            return OK;
        });
        route("POST", "/api/v1/unspeakable_offsets", c -> {
            int id = c.json().get("id").getAsInt();
            need("word_offsets", id);
            c.user.addProperty("words_offset", id);
            return OK;
        });
        route("POST", "/api/v1/unspeakable_stat_retrieve", c -> {
            List<Integer> ids = ints(c.json().get("words"));
            JsonArray completed = new JsonArray(), inProgress = new JsonArray();
            for (int id : ids) {
                JsonObject w = wordState(c.user, id);
                if (w == null) continue;
                if ("COMPLETED".equals(str(w, "state"))) completed.add(progressItem(id, w));
                if ("IN_PROGRESS".equals(str(w, "state"))) inProgress.add(progressItem(id, w));
            }
            return Http.obj("completed", completed, "total_completed", completed.size(), "in_progress", inProgress,
                    "total_in_progress", inProgress.size(), "percent", ids.isEmpty() ? 0 : 100 * completed.size() / ids.size(),
                    "success_train_count", settingInt("success_train_count"),
                    "speakable_total_in_progress", countWords(c.user, "IN_PROGRESS"),
                    "speakable_total_completed", countWords(c.user, "COMPLETED"));
        });
        route("GET", "/api/v1/widgets/words", c -> {
            JsonObject word = widgetWord(c.user);
            if (word == null) throw notFound("a word still to learn");
            Streak s = streak(c.user);
            return Http.obj("word", toLearn(word), "streaks_count", s.current, "today_streak_activated", s.todayActive);
        });
        route("GET", "/api/v1/get_unspeakable_pack_words/{packId}", c -> {
            JsonObject pack = pack(c.id("packId"));
            requireAvailable(pack, c.user);
            List<JsonObject> items = new ArrayList<>();
            int position = 0;
            for (JsonElement e : pack.getAsJsonArray("words")) {
                JsonObject w = need("words", e.getAsInt());
                JsonObject state = wordState(c.user, e.getAsInt());
                items.add(Http.obj("id", w.get("id"), "word", Http.obj("id", w.get("id"), "transcription", w.get("transcription"),
                                "translation", w.get("translation"), "text", w.get("word"), "voice_over", voiceOver(w)),
                        "position", position++, "pack", pack.get("id"),
                        "mistake_total", num(state, "mistake_total", 0), "train_total", num(state, "train_total", 0),
                        "completed", state != null && "COMPLETED".equals(str(state, "state")),
                        "_added", lng(state, "added", 0), "_text", w.get("word")));
            }
            return Http.obj("data", sorted(items, c.query("sort_by")), "success_train_count", settingInt("success_train_count"));
        });

        // ---- vocabulary test ----
        route("GET", "/api/v1/unspeakable_test", c -> vocabularyTest(c.user));
        route("POST", "/api/v1/unspeakable_test", c -> {
            JsonObject body = c.json();
            JsonObject test = obj(c.user, "vocabulary_test");
            if (testFinished(test)) throw new ApiError(409, "the test is finished; DELETE it to start again");
            int word = body.get("word").getAsInt();
            if (!has(test, "asked") || test.get("asked").getAsInt() != word) throw new ApiError(400, "word " + word + " was not asked");
            boolean known = flag(body, "skipped");
            arr(test, "answers").add(Http.obj("word", word, "known", known));
            int level = num(test, "level", 0) + (known ? 1 : -1);
            test.addProperty("level", Math.max(0, Math.min(list("word_offsets").size() - 1, level)));
            test.remove("asked");
            if (testFinished(test)) {
                int vocab = vocabSize(test);
                test.addProperty("vocab_size", vocab);
                for (JsonElement o : list("word_offsets")) {
                    JsonObject offset = o.getAsJsonObject();
                    if (vocab >= offset.get("lower_offset").getAsInt()) c.user.addProperty("words_offset", offset.get("id").getAsInt());
                }
            }
            return vocabularyTest(c.user);
        });
        route("DELETE", "/api/v1/unspeakable_test", c -> {
            c.user.remove("vocabulary_test");
            return OK;
        });

        // ---- practice ----
        route("POST", "/api/v3/unspeakable_practice_retrieve", c -> {
            JsonObject body = c.json();
            List<Integer> ids = ints(body.get("words"));
            if (ids.isEmpty()) {
                String kind = has(body, "words_type") ? str(body, "words_type") : "DEFAULT";
                switch (kind) {
                    case "COMPLETED": ids = wordIds(c.user, "COMPLETED"); break;
                    case "PACKS": {
                        if (!has(body, "pack_id")) throw new ApiError(400, "pack_id is required for PACKS");
                        JsonObject pack = pack(body.get("pack_id").getAsInt());
                        requireAvailable(pack, c.user);
                        ids = ints(pack.get("words"));
                        break;
                    }
                    case "FAVORITES":
                        for (JsonElement f : favorites(c.user, "word")) {
                            int id = f.getAsJsonObject().get("item_id").getAsInt();
                            if (find("words", id) != null) ids.add(id);
                        }
                        break;
                    default: ids = wordIds(c.user, "IN_PROGRESS");
                }
            }
            return practice(c.user, ids);
        });
        route("GET", "/api/v3/journeys/words/{item_id}", c -> {
            JsonObject item = journeyWordsItem(c.id("item_id"));
            boolean started = ApiServer.contains(arr(obj(c.user, "journey"), "started"), item.get("item_id"));
            if (item.get("type").getAsString().equals("WORDS") && !started) {
                // Not started yet: the item's words still to learn (WordsToLearnData).
                JsonArray data = new JsonArray();
                for (JsonElement e : item.getAsJsonArray("words")) {
                    JsonObject w = wordState(c.user, e.getAsInt());
                    if (w == null || !"COMPLETED".equals(str(w, "state"))) data.add(toLearn(need("words", e.getAsInt())));
                }
                return Http.obj("data", data, "unspeakable_words_count", Math.min(dailyCount(c.user), data.size()));
            }
            // Started, or review: a practice set (WordsPracticeData) on the item's or the user's words.
            List<Integer> ids = item.get("type").getAsString().equals("WORDS")
                    ? ints(obj(obj(c.user, "journey"), "item_words").get(item.get("item_id").getAsString()))
                    : wordIds(c.user, "IN_PROGRESS");
            return practice(c.user, ids);
        });
        route("POST", "/api/v3/journeys/words/{item_id}", c -> {
            JsonObject item = journeyWordsItem(c.id("item_id"));
            JsonObject body = c.json();
            JsonObject journey = obj(c.user, "journey");
            switch (body.get("action").getAsString()) {
                case "started": {
                    List<Integer> words = ints(body.get("words"));
                    for (int id : words) {
                        need("words", id);
                        if (wordState(c.user, id) == null) setWord(c.user, id, "IN_PROGRESS");
                    }
                    if (!ApiServer.contains(arr(journey, "started"), item.get("item_id"))) arr(journey, "started").add(item.get("item_id"));
                    obj(journey, "item_words").add(item.get("item_id").getAsString(), Http.arr(words));
                    break;
                }
                case "completed":
                    completeJourneyItem(c.user, item.get("item_id").getAsInt());
                    break;
                default:
                    throw new ApiError(400, "action must be started or completed");
            }
            return OK;
        });

        // ---- favorites ----
        route("POST", "/api/v1/sentence_to_words", c -> {
            JsonObject body = c.json();
            String sentence = str(body, "sentence");
            Integer phraseId = optInteger(body, "phrase_id");
            if (sentence == null && phraseId != null) sentence = phraseText(phraseId)[0];
            if (sentence == null) throw new ApiError(400, "sentence or phrase_id is required");
            JsonArray data = new JsonArray();
            for (JsonObject w : sentenceWords(sentence)) {
                JsonObject fav = favorite(c.user, "word", w.get("id").getAsInt());
                JsonObject o = pick(w, "id", "word", "transcription", "translation", "description");
                o.add("voice_over", find("words", w.get("id").getAsInt()) != null ? new JsonPrimitive(voiceOver(w)) : null);
                o.add("favorite_id", fav == null ? null : fav.get("favorite_id"));
                o.addProperty("favorites", true); // every word here has an id, so it can be a favorite
                data.add(o);
            }
            JsonObject phraseFavorite = phraseId == null ? null : favorite(c.user, "phrase", phraseId);
            return Http.obj("phrase_favorite_id", phraseFavorite == null ? null : phraseFavorite.get("favorite_id"), "data", data);
        });
        route("POST", "/api/v1/favorites/{id}", c -> {
            int id = c.id("id");
            JsonObject word = find("words", id);
            String[] text = word != null ? new String[]{str(word, "word"), str(word, "translation")} : extraWord(id);
            if (text == null) throw notFound("word " + id);
            return addFavorite(c.user, "word", id, text);
        });
        route("POST", "/api/v1/favorites/{id}/phrases", c -> {
            int id = c.id("id");
            return addFavorite(c.user, "phrase", id, phraseText(id));
        });
        route("GET", "api/v1/favorites", c -> {
            String type = c.query("type");
            if (!"word".equals(type) && !"phrase".equals(type)) throw new ApiError(400, "type must be word or phrase");
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : favorites(c.user, type)) {
                JsonObject f = e.getAsJsonObject();
                items.add(Http.obj("id", f.get("item_id"), "text", f.get("text"), "translation", f.get("translation"),
                        "favorite_id", f.get("favorite_id"), "_added", f.get("added"), "_text", f.get("text")));
            }
            JsonArray all = sorted(items, c.query("sort_by"));
            String after = c.query("after_item");
            int start = 0;
            if (after != null) {
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).getAsJsonObject().get("favorite_id").getAsString().equals(after)) start = i + 1;
                }
            }
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(all.size(), start + PAGE); i++) page.add(all.get(i));
            return Http.obj("data", page, "total_count", all.size());
        });
        route("DELETE", "api/v1/favorites/{favorite_id}", c -> {
            JsonArray favorites = arr(c.user, "favorites");
            int id = c.id("favorite_id");
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).getAsJsonObject().get("favorite_id").getAsInt() == id) {
                    favorites.remove(i);
                    return OK;
                }
            }
            return Http.obj("ok", false);
        });
    }

    // ---------------------------------------------------------------- the user's words

    private static JsonObject wordState(JsonObject user, int id) {
        JsonObject words = obj(user, "words");
        return words.has(String.valueOf(id)) ? words.getAsJsonObject(String.valueOf(id)) : null;
    }

    private static JsonObject setWord(JsonObject user, int id, String state) {
        JsonObject w = Http.obj("state", state, "train_total", 0, "mistake_total", 0, "added", now());
        obj(user, "words").add(String.valueOf(id), w);
        return w;
    }

    static int countWords(JsonObject user, String state) {
        return wordIds(user, state).size();
    }

    private static List<Integer> wordIds(JsonObject user, String state) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : obj(user, "words").entrySet()) {
            if (state.equals(str(e.getValue().getAsJsonObject(), "state"))) ids.add(Integer.parseInt(e.getKey()));
        }
        return ids;
    }

    private static int dailyCount(JsonObject user) {
        return num(obj(user, "profile"), "unspeakable_words_count", settingInt("default_words_count"));
    }

    private static JsonObject totals(JsonObject user) {
        long dayStart = today(user).atStartOfDay(zone(user)).toInstant().toEpochMilli();
        int completed = 0, completedToday = 0, inProgress = 0, inProgressToday = 0;
        for (Map.Entry<String, JsonElement> e : obj(user, "words").entrySet()) {
            JsonObject w = e.getValue().getAsJsonObject();
            if ("COMPLETED".equals(str(w, "state"))) {
                completed++;
                if (lng(w, "completed_at", 0) >= dayStart) completedToday++;
            } else if ("IN_PROGRESS".equals(str(w, "state"))) {
                inProgress++;
                if (lng(w, "added", 0) >= dayStart) inProgressToday++;
            }
        }
        return Http.obj("total_completed", completed, "total_today_completed", completedToday,
                "total_in_progress", inProgress, "total_today_in_progress", inProgressToday,
                "unspeakable_words_count", dailyCount(user), "offsets", offsets(user));
    }

    /** The next practice may start now while words are in progress (Unix seconds; 0: nothing to practise). */
    private static long nextPractice(JsonObject user) {
        return countWords(user, "IN_PROGRESS") > 0 ? now() / 1000 : 0;
    }

    private static int currentOffset(JsonObject user) {
        if (has(user, "words_offset")) return user.get("words_offset").getAsInt();
        String level = str(obj(user, "profile"), "level");
        for (JsonElement e : list("word_offsets")) {
            if (e.getAsJsonObject().get("english_level").getAsString().equals(level)) return e.getAsJsonObject().get("id").getAsInt();
        }
        return list("word_offsets").get(0).getAsJsonObject().get("id").getAsInt();
    }

    private static JsonArray offsets(JsonObject user) {
        JsonArray out = new JsonArray();
        int current = currentOffset(user);
        for (JsonElement e : list("word_offsets")) {
            JsonObject o = e.getAsJsonObject();
            int id = o.get("id").getAsInt();
            JsonArray words = new JsonArray();
            int learned = 0;
            for (JsonElement we : list("words")) {
                JsonObject w = we.getAsJsonObject();
                if (w.get("offset_id").getAsInt() != id) continue;
                words.add(w.get("word"));
                JsonObject state = wordState(user, w.get("id").getAsInt());
                if (state != null && "COMPLETED".equals(str(state, "state"))) learned++;
            }
            JsonObject item = pick(o, "id", "title", "lower_offset", "upper_offset", "english_level");
            item.addProperty("is_current", id == current);
            item.add("words", words);
            item.addProperty("words_count", words.size());
            item.addProperty("learned", learned);
            item.addProperty("is_completed", words.size() > 0 && learned == words.size());
            out.add(item);
        }
        return out;
    }

    /** Words the user has not met yet: the current level first, then the others in order. */
    private static List<JsonObject> candidates(JsonObject user) {
        int current = currentOffset(user);
        List<JsonObject> first = new ArrayList<>(), rest = new ArrayList<>();
        for (JsonElement e : list("words")) {
            JsonObject w = e.getAsJsonObject();
            if (wordState(user, w.get("id").getAsInt()) != null) continue;
            (w.get("offset_id").getAsInt() == current ? first : rest).add(w);
        }
        first.addAll(rest);
        return new ArrayList<>(first.subList(0, Math.min(first.size(), settingInt("words_to_learn_batch"))));
    }

    /** The word of the day: one of the words neither learned nor skipped (the widget's skip asks for another), changing daily. */
    private static JsonObject widgetWord(JsonObject user) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement e : list("words")) {
            JsonObject state = wordState(user, e.getAsJsonObject().get("id").getAsInt());
            if (state == null || "IN_PROGRESS".equals(str(state, "state"))) open.add(e.getAsJsonObject());
        }
        if (open.isEmpty()) return null;
        return open.get((int) Math.floorMod(today(user).toEpochDay(), (long) open.size()));
    }

    static String voiceOver(JsonObject word) {
        return base() + "media/audio/word-" + word.get("id").getAsInt() + ".wav?s=1";
    }

    private static JsonObject toLearn(JsonObject w) {
        return Http.obj("id", w.get("id"), "word", w.get("word"), "transcription", w.get("transcription"),
                "translation", w.get("translation"), "description", w.get("description"), "voice_over", voiceOver(w));
    }

    private static JsonObject progressItem(int id, JsonObject state) {
        JsonObject w = need("words", id);
        return Http.obj("id", id, "word", w.get("word"), "train_total", num(state, "train_total", 0),
                "mistake_total", num(state, "mistake_total", 0), "completed", "COMPLETED".equals(str(state, "state")),
                "translation", w.get("translation"), "transcription", w.get("transcription"), "voice_over", voiceOver(w));
    }

    private static JsonArray progressItems(JsonObject user, String state, String sortBy) {
        List<JsonObject> items = new ArrayList<>();
        for (int id : wordIds(user, state)) {
            JsonObject s = wordState(user, id);
            JsonObject item = progressItem(id, s);
            item.addProperty("_added", lng(s, "added", 0));
            item.add("_text", item.get("word"));
            items.add(item);
        }
        return sorted(items, sortBy);
    }

    /** created_at / -created_at / word__word / phrase__text (a leading "-" reverses); helper keys dropped. */
    private static JsonArray sorted(List<JsonObject> items, String sortBy) {
        String by = sortBy == null ? "-created_at" : sortBy;
        Comparator<JsonObject> order = by.replace("-", "").equals("created_at")
                ? Comparator.comparingLong(o -> o.get("_added").getAsLong())
                : Comparator.comparing(o -> o.get("_text").getAsString().toLowerCase());
        if (by.startsWith("-")) order = order.reversed();
        items.sort(order);
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            o.remove("_added");
            o.remove("_text");
            out.add(o);
        }
        return out;
    }

    private static JsonObject pack(int id) {
        for (JsonElement c : list("word_categories")) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("packs")) {
                if (p.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject pack = p.getAsJsonObject().deepCopy();
                    // A pack is open when both it and its category are free, or with a subscription.
                    pack.addProperty("free", flag(pack, "free") && flag(c.getAsJsonObject(), "free"));
                    return pack;
                }
            }
        }
        throw notFound("word pack " + id);
    }

    private static JsonArray categories(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("word_categories")) {
            JsonObject category = e.getAsJsonObject();
            JsonArray packs = new JsonArray();
            for (JsonElement p : category.getAsJsonArray("packs")) {
                JsonObject pack = p.getAsJsonObject();
                int completed = 0, inProgress = 0;
                for (JsonElement w : pack.getAsJsonArray("words")) {
                    JsonObject state = wordState(user, w.getAsInt());
                    if (state == null) continue;
                    if ("COMPLETED".equals(str(state, "state"))) completed++;
                    if ("IN_PROGRESS".equals(str(state, "state"))) inProgress++;
                }
                packs.add(Http.obj("id", pack.get("id"), "title", pack.get("title"), "cover", pack.get("cover"),
                        "position", pack.get("position"), "translation", pack.get("translation"),
                        "words_count", pack.getAsJsonArray("words").size(),
                        "progress", Http.obj("total", pack.getAsJsonArray("words").size(), "completed", completed, "in_progress", inProgress),
                        "available_for_free", flag(pack, "free") && flag(category, "free"),
                        "english_level", pack.get("english_level")));
            }
            out.add(Http.obj("id", category.get("id"), "title", category.get("title"), "position", category.get("position"),
                    "translation", category.get("translation"), "available_for_free", flag(category, "free"), "packs", packs));
        }
        return out;
    }

    private static JsonArray wordAchievements(JsonObject user) {
        JsonArray out = new JsonArray();
        JsonArray amounts = cat().getAsJsonObject("achievements").getAsJsonArray("UNSPEAKABLE");
        int completed = countWords(user, "COMPLETED"), inProgress = countWords(user, "IN_PROGRESS");
        boolean startedGiven = false;
        for (int level = 1; level <= amounts.size(); level++) {
            int amount = amounts.get(level - 1).getAsInt();
            String state = completed >= amount ? "COMPLETED" : !startedGiven && completed + inProgress > 0 ? "STARTED" : "LOCKED";
            if (completed < amount) startedGiven = true;
            out.add(Http.obj("id", 900 + level, "image", achievementImage("UNSPEAKABLE", level),
                    "share_image", achievementImage("UNSPEAKABLE-share", level), "big_image", achievementImage("UNSPEAKABLE-big", level),
                    "state", state, "total_amount", amount, "in_progress_amount", inProgress, "completed_amount", completed));
        }
        return out;
    }

    // ---------------------------------------------------------------- vocabulary test

    private static boolean testFinished(JsonObject test) {
        return arr(test, "answers").size() >= settingInt("vocabulary_test_steps");
    }

    /** Known words count up to the top of their level; the estimate is the highest such level reached. */
    private static int vocabSize(JsonObject test) {
        int vocab = 0;
        for (JsonElement e : arr(test, "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (!flag(a, "known")) continue;
            JsonObject offset = need("word_offsets", need("words", a.get("word").getAsInt()).get("offset_id").getAsInt());
            int top = has(offset, "upper_offset") ? offset.get("upper_offset").getAsInt() : offset.get("lower_offset").getAsInt() + 2000;
            vocab = Math.max(vocab, top);
        }
        return vocab;
    }

    private static JsonObject vocabularyTest(JsonObject user) {
        JsonObject test = obj(user, "vocabulary_test");
        int steps = settingInt("vocabulary_test_steps");
        int answered = arr(test, "answers").size();
        if (testFinished(test)) {
            int vocab = num(test, "vocab_size", vocabSize(test));
            JsonObject milestone = null;
            for (JsonElement o : list("word_offsets")) {
                JsonObject offset = o.getAsJsonObject();
                int top = has(offset, "upper_offset") ? offset.get("upper_offset").getAsInt() : offset.get("lower_offset").getAsInt() + 2000;
                if (milestone == null && top > vocab) {
                    int perDay = Math.max(1, dailyCount(user));
                    milestone = Http.obj("vocab_size", top, "days_offset", (top - vocab + perDay - 1) / perDay);
                }
            }
            return Http.obj("next_word", null, "vocab_size", vocab, "next_milestone", milestone, "current_step", steps, "total_steps", steps);
        }
        JsonObject word = null;
        if (has(test, "asked")) {
            word = need("words", test.get("asked").getAsInt());
        } else {
            // A word from the level reached so far, else the nearest level that still has one.
            JsonArray offsets = list("word_offsets");
            int level = num(test, "level", 0);
            List<Integer> asked = new ArrayList<>();
            for (JsonElement e : arr(test, "answers")) asked.add(e.getAsJsonObject().get("word").getAsInt());
            for (int distance = 0; word == null && distance < offsets.size(); distance++) {
                for (int l : new int[]{level + distance, level - distance}) {
                    if (word != null || l < 0 || l >= offsets.size()) continue;
                    int offsetId = offsets.get(l).getAsJsonObject().get("id").getAsInt();
                    for (JsonElement e : list("words")) {
                        JsonObject w = e.getAsJsonObject();
                        if (w.get("offset_id").getAsInt() == offsetId && !asked.contains(w.get("id").getAsInt())) {
                            word = w;
                            break;
                        }
                    }
                }
            }
            if (word == null) throw new ApiError(409, "no words left for the test");
            test.addProperty("asked", word.get("id").getAsInt());
        }
        return Http.obj("next_word", toLearn(word), "vocab_size", null, "next_milestone", null, "current_step", answered, "total_steps", steps);
    }

    // ---------------------------------------------------------------- practice sets

    /**
     * One exercise per word, the kinds taking turns, then a pairs round over up to four words;
     * learned words last practised a day or more ago come back as repeat items.
     */
    private static JsonObject practice(JsonObject user, List<Integer> ids) {
        JsonArray data = new JsonArray(), repeat = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            data.add(exercise(PRACTICE_KINDS.get(i % PRACTICE_KINDS.size()), need("words", ids.get(i))));
        }
        if (ids.size() >= 2) {
            JsonArray pairs = new JsonArray();
            for (int i = 0; i < Math.min(4, ids.size()); i++) pairs.add(option(need("words", ids.get(i))));
            data.add(Http.obj("type", "TRANSLATE_PAIRS", "data", Http.obj("correct_id", ids.get(0), "options", pairs,
                    "sentence", null, "translation", null, "audio", null, "word", null)));
        }
        for (int id : wordIds(user, "COMPLETED")) {
            JsonObject state = wordState(user, id);
            if (repeat.size() < 2 && !ids.contains(id) && olderThan(lng(state, "practised", lng(state, "completed_at", 0)), 1)) {
                repeat.add(exercise("TRANSLATE_SINGLE_CHOICE", need("words", id)));
            }
        }
        return Http.obj("data", data, "repeat_data", repeat, "speakable_total_in_progress", countWords(user, "IN_PROGRESS"),
                "speakable_total_completed", countWords(user, "COMPLETED"));
    }

    private static JsonObject option(JsonObject w) {
        return Http.obj("id", w.get("id"), "word", w.get("word"), "translation", w.get("translation"), "audio", voiceOver(w));
    }

    private static JsonObject exercise(String kind, JsonObject w) {
        int id = w.get("id").getAsInt();
        JsonArray options = new JsonArray();
        String sentence = null, translation = str(w, "translation"), audio = voiceOver(w), word = str(w, "word");
        switch (kind) {
            case "TRANSLATE_SINGLE_CHOICE":
            case "LISTEN_SINGLE_CHOICE":
            case "FILL_IN_BLANKS": {
                // The word and three others, in an order that depends on the word.
                List<JsonObject> choices = new ArrayList<>();
                choices.add(w);
                JsonArray all = list("words");
                for (int k = 1; choices.size() < 4 && k < all.size(); k++) {
                    choices.add(all.get((indexOf(all, id) + k * 5) % all.size()).getAsJsonObject());
                }
                java.util.Collections.rotate(choices, id % choices.size());
                for (JsonObject c : choices) options.add(option(c));
                if (kind.equals("FILL_IN_BLANKS")) {
                    sentence = str(w, "sentence");
                    translation = str(w, "sentence_translation");
                }
                break;
            }
            case "TRANSLATE_PUZZLE":
            case "LISTEN_PUZZLE": {
                // The sentence's words to put in order (ids from the word's id), plus one stray word.
                sentence = str(w, "sentence_full");
                translation = str(w, "sentence_translation");
                audio = base() + "media/audio/sentence-" + id + ".wav?s=2";
                List<String> parts = new ArrayList<>(List.of(sentence.replaceAll("[\\p{Punct}&&[^']]", "").toLowerCase().split(" ")));
                parts.add(str(need("words", list("words").get((indexOf(list("words"), id) + 3) % list("words").size())
                        .getAsJsonObject().get("id").getAsInt()), "word").split(" ")[0]);
                java.util.Collections.reverse(parts);
                for (int k = 0; k < parts.size(); k++) options.add(Http.obj("id", id * 100 + k, "word", parts.get(k), "translation", null, "audio", null));
                break;
            }
            case "READ_SPEAK":
                sentence = str(w, "sentence_full");
                translation = str(w, "sentence_translation");
                audio = base() + "media/audio/sentence-" + id + ".wav?s=2";
                break;
            default: // TRANSLATE_SPEAK
                break;
        }
        return Http.obj("type", kind, "data", Http.obj("correct_id", id, "options", options, "sentence", sentence,
                "translation", translation, "audio", audio, "word", word));
    }

    private static int indexOf(JsonArray items, int id) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).getAsJsonObject().get("id").getAsInt() == id) return i;
        return 0;
    }

    private static JsonObject journeyWordsItem(int itemId) {
        for (JsonObject item : journeyItems()) {
            String type = item.get("type").getAsString();
            if (item.get("item_id").getAsInt() == itemId && (type.equals("WORDS") || type.equals("WORDS_IN_PROGRESS"))) return item;
        }
        throw notFound("journey words item " + itemId);
    }

    // ---------------------------------------------------------------- favorites

    private static JsonArray favorites(JsonObject user, String kind) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(user, "favorites")) if (e.getAsJsonObject().get("kind").getAsString().equals(kind)) out.add(e);
        return out;
    }

    private static JsonObject favorite(JsonObject user, String kind, int itemId) {
        for (JsonElement e : favorites(user, kind)) {
            if (e.getAsJsonObject().get("item_id").getAsInt() == itemId) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject addFavorite(JsonObject user, String kind, int itemId, String[] text) {
        JsonObject existing = favorite(user, kind, itemId);
        if (existing == null) {
            existing = Http.obj("favorite_id", nextId(), "kind", kind, "item_id", itemId, "text", text[0], "translation", text[1], "added", now());
            arr(user, "favorites").add(existing);
        }
        return Http.obj("ok", true, "favorite_id", existing.get("favorite_id"));
    }

    /** Text and translation of a phrase: a pronunciation phrase, an episode/tip/video segment or a chat line. */
    private static String[] phraseText(int id) {
        JsonObject phrase = find("phrases", id);
        if (phrase != null) return new String[]{str(phrase, "text"), str(phrase, "translation")};
        for (String key : List.of("episodes", "tips", "watch_videos")) {
            for (JsonElement e : list(key)) {
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("segments")) {
                    JsonObject seg = s.getAsJsonObject();
                    if (seg.get("id").getAsInt() == id) return new String[]{str(seg, "text"), str(seg, "translation")};
                }
            }
        }
        for (JsonElement e : list("chats")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("phrases")) {
                JsonObject content = p.getAsJsonObject().getAsJsonObject("content");
                if (p.getAsJsonObject().get("id").getAsInt() == id && has(content, "text_source")) {
                    return new String[]{str(content, "text_source"), str(content, "text_localized")};
                }
            }
        }
        throw notFound("phrase " + id);
    }

    private static String[] extraWord(int id) {
        for (Map.Entry<String, Integer> e : EXTRA_WORDS.entrySet()) {
            if (e.getValue() == id) {
                String translation = ApiSpeakRoutes.translate(e.getKey());
                return new String[]{e.getKey(), translation.equals(e.getKey()) ? null : translation};
            }
        }
        return null;
    }

    /** The sentence's words in order, catalogue words (also several-word ones) matched first. */
    private static List<JsonObject> sentenceWords(String sentence) {
        List<String> tokens = Words.split(sentence);
        List<JsonObject> out = new ArrayList<>();
        Map<String, JsonObject> seen = new LinkedHashMap<>();
        for (int i = 0; i < tokens.size(); i++) {
            JsonObject match = null;
            int used = 1;
            for (JsonElement e : list("words")) {
                JsonObject w = e.getAsJsonObject();
                List<String> key = Words.split(str(w, "word"));
                if (i + key.size() > tokens.size() || (match != null && key.size() <= used)) continue;
                boolean same = true;
                for (int k = 0; k < key.size(); k++) if (!Words.norm(tokens.get(i + k)).equals(Words.norm(key.get(k)))) same = false;
                if (same) {
                    match = w;
                    used = key.size();
                }
            }
            if (match == null) {
                String text = Words.norm(tokens.get(i));
                if (text.isEmpty()) continue;
                int id = EXTRA_WORDS.computeIfAbsent(text, k -> nextId());
                String translation = ApiSpeakRoutes.translate(text);
                match = Http.obj("id", id, "word", text, "transcription", null,
                        "translation", translation.equals(text) ? null : translation, "description", null);
            }
            i += used - 1;
            if (seen.putIfAbsent(match.get("id").getAsString(), match) == null) out.add(match);
        }
        return out;
    }
}
