// Stand-in for the speech servers that the app's services post to over plain http at fixed
// addresses (reached here through ProxyDispatcher, never on the network):
//   203.0.113.10:8881  POST /recognize            speech to text (GrammarService)
//   203.0.113.10:8882  POST /compare, /compare_nativeness   grammar comparison (GrammarService)
//   203.0.113.10:81    POST /                     pronunciation scoring (PronunciationService)
//   203.0.113.10:81    POST /linking              linking check (LinkingService)
//   203.0.113.1:8000   POST /intonations/         intonation picture (IntonationService)
//   203.0.113.9:8882   POST /grammar_details      grammar explanations (GrammarDetailsService)
// Speech to text can't be done here: /recognize and /linking read the transcript that a run or a
// test set for the next upload (setNextTranscript, else the system property
// alralia.speech.transcript). Everything else is computed from what the request carries: the
// sentences sent, the phrase and the uploaded recording.
package com.alralia.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class SpeechServers {
    private static final ConcurrentLinkedDeque<String> TRANSCRIPTS = new ConcurrentLinkedDeque<>();
    private static final List<JsonObject> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static final Set<Character> SKIP_SYMBOLS = new HashSet<>(Arrays.asList('.', 'ˈ', 'ˌ', '·'));
    private static final List<String> QUESTION_WORDS = Arrays.asList(
            "what", "where", "when", "why", "who", "whom", "whose", "which", "how", "do", "does", "did",
            "is", "are", "am", "was", "were", "can", "could", "will", "would", "should", "shall", "have", "has");

    private SpeechServers() {
    }

    /** The words "heard" in the next uploaded recording (recognize or linking); queued in order. */
    public static void setNextTranscript(String transcript) {
        TRANSCRIPTS.addLast(transcript);
    }

    /** Every request the speech stand-ins received: path plus the fields sent (files by size). */
    public static List<JsonObject> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    public static void clear() {
        TRANSCRIPTS.clear();
        RECEIVED.clear();
    }

    /** Starts one loopback server per address; returns "host:port" of the address to local port. */
    static Map<String, Integer> start() throws IOException {
        Map<String, Integer> routes = new LinkedHashMap<>();
        routes.put("203.0.113.10:8881", serve("/recognize", SpeechServers::recognize));
        HttpServer grammar = Http.loopbackServer();
        grammar.createContext("/compare", ex -> handle(ex, SpeechServers::compare));
        grammar.start();
        routes.put("203.0.113.10:8882", grammar.getAddress().getPort());
        HttpServer phonetics = Http.loopbackServer();
        phonetics.createContext("/linking", ex -> handle(ex, SpeechServers::linking));
        phonetics.createContext("/", ex -> handle(ex, SpeechServers::pronunciation));
        phonetics.start();
        routes.put("203.0.113.10:81", phonetics.getAddress().getPort());
        routes.put("203.0.113.1:8000", serve("/intonations/", SpeechServers::intonation));
        routes.put("203.0.113.9:8882", serve("/grammar_details", SpeechServers::grammarDetails));
        return routes;
    }

    private interface Handler {
        void handle(HttpExchange ex, byte[] body) throws IOException;
    }

    private static int serve(String path, Handler handler) throws IOException {
        HttpServer server = Http.loopbackServer();
        server.createContext(path, ex -> handle(ex, handler));
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex, Handler handler) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                Http.send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                Http.send(ex, 401, "text/plain", "basic credentials required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            handler.handle(ex, Http.readAll(ex.getRequestBody()));
        } catch (RuntimeException e) {
            Http.send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Http.Part> form(HttpExchange ex, byte[] body) {
        Map<String, Http.Part> parts = Http.multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        JsonObject log = Http.obj("path", ex.getRequestURI().getPath());
        for (Http.Part p : parts.values()) {
            log.addProperty(p.name, p.filename != null ? "file:" + p.filename + ":" + p.data.length : p.text());
        }
        RECEIVED.add(log);
        return parts;
    }

    private static JsonObject jsonBody(HttpExchange ex, byte[] body) {
        JsonObject request = Http.parseJson(body).getAsJsonObject();
        JsonObject log = request.deepCopy();
        log.addProperty("path", ex.getRequestURI().getPath());
        RECEIVED.add(log);
        return request;
    }

    private static String nextTranscript() {
        String next = TRANSCRIPTS.pollFirst();
        return next != null ? next : System.getProperty("alralia.speech.transcript", "");
    }

    // ---- speech to text ----

    private static void recognize(HttpExchange ex, byte[] body) throws IOException {
        Http.Part file = form(ex, body).get("file");
        if (file == null) throw new IllegalArgumentException("file part missing");
        Http.json(ex, 200, Http.obj("result", nextTranscript()));
    }

    // ---- grammar comparison ----

    private static void compare(HttpExchange ex, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean nativeness = path.equals("/compare_nativeness");
        if (!nativeness && !path.equals("/compare")) {
            Http.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject request = jsonBody(ex, body);
        String recognized = string(request, "recognized_sentence");
        String target = string(request, "target_sentence");
        String improvedText = target != null ? target : correct(recognized);
        List<String> a = Words.split(recognized);
        List<String> b = Words.split(improvedText);
        JsonArray inserts = new JsonArray(), deletions = new JsonArray(), replaces = new JsonArray(), equals = new JsonArray();
        for (Words.Block block : Words.diff(a, b)) {
            JsonObject rec = range(block.aStart, block.aEnd), imp = range(block.bStart, block.bEnd);
            switch (block.kind) {
                case "insert": inserts.add(Http.obj("recognized_insert_position", block.aStart, "improved", imp)); break;
                case "delete": deletions.add(Http.obj("recognized", rec)); break;
                case "replace": replaces.add(Http.obj("recognized", rec, "improved", imp)); break;
                default: equals.add(Http.obj("recognized", rec, "improved", imp)); break;
            }
        }
        JsonObject result = Http.obj(
                "similarity", (float) Words.similarity(a, b),
                "corrected_sentence", improvedText,
                "inserts", inserts, "deletions", deletions, "replaces", replaces, "equals", equals,
                "recognized_sentence_list", a,
                "improved_sentence_list", b,
                "nativeness", null,
                "task", null);
        if (nativeness) {
            boolean clean = inserts.size() == 0 && deletions.size() == 0 && replaces.size() == 0;
            result.add("nativeness", Http.obj(
                    "level", cefr(a),
                    "native", clean,
                    "native_phrase", clean ? "" : improvedText,
                    "user_phrase", recognized));
            JsonElement tasks = request.get("task");
            if (tasks != null && tasks.isJsonArray()) {
                JsonArray met = new JsonArray();
                for (JsonElement task : tasks.getAsJsonArray()) {
                    JsonObject t = task.getAsJsonObject();
                    if (meaningMatches(a, string(t, "text"))) met.add(t.get("id").getAsInt());
                }
                result.add("task", met);
            }
        }
        Http.json(ex, 200, result);
    }

    private static JsonObject range(int start, int end) {
        return Http.obj("start", start, "end", end, "length", end - start);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A few common slips put right: capital I and first letter, a/an, doubled words, be/do/have agreement. */
    static String correct(String sentence) {
        List<String> words = new ArrayList<>(Arrays.asList(sentence.trim().split("\\s+")));
        words.removeIf(String::isEmpty);
        List<String> out = new ArrayList<>();
        for (String w : words) {
            if (!out.isEmpty() && Words.norm(out.get(out.size() - 1)).equals(Words.norm(w))
                    && !w.matches(".*\\p{Punct}$") && Words.norm(w).matches("[a-z]+")
                    && !out.get(out.size() - 1).matches(".*\\p{Punct}$")) {
                continue; // "the the" -> "the"
            }
            out.add(w);
        }
        for (int i = 0; i < out.size(); i++) {
            String w = out.get(i);
            String n = Words.norm(w);
            String next = i + 1 < out.size() ? Words.norm(out.get(i + 1)) : "";
            String prev = i > 0 ? Words.norm(out.get(i - 1)) : "";
            if (n.equals("i")) w = w.replace("i", "I");
            if (n.equals("a") && next.matches("[aeio].*")) w = w.replace("a", "an").replace("A", "An");
            if (n.equals("an") && next.matches("[b-df-hj-np-tv-z].*")) w = w.replace("an", "a").replace("An", "A");
            boolean third = prev.matches("he|she|it");
            if (third && n.equals("don't")) w = w.replace("don't", "doesn't");
            if (third && n.equals("have")) w = w.replace("have", "has");
            if (third && n.equals("are")) w = w.replace("are", "is");
            if (prev.equals("i") && n.equals("is")) w = w.replace("is", "am");
            if (prev.matches("you|we|they") && n.equals("is")) w = w.replace("is", "are");
            out.set(i, w);
        }
        if (out.isEmpty()) return "";
        String first = out.get(0);
        out.set(0, first.substring(0, 1).toUpperCase(Locale.ROOT) + first.substring(1));
        String text = String.join(" ", out);
        if (!text.matches(".*[.!?]$")) {
            text += QUESTION_WORDS.contains(Words.norm(out.get(0))) ? "?" : ".";
        }
        return text;
    }

    /** A CEFR level from sentence length and the share of long words. */
    private static String cefr(List<String> words) {
        long longWords = words.stream().filter(w -> Words.norm(w).length() >= 7).count();
        int score = words.size() + (int) (longWords * 3);
        if (score < 4) return "A1";
        if (score < 7) return "A2";
        if (score < 11) return "B1";
        if (score < 16) return "B2";
        if (score < 22) return "C1";
        return "C2";
    }

    /** The meaning counts as given when most of the task's content words were said. */
    static boolean meaningMatches(List<String> said, String task) {
        if (task == null) return false;
        Set<String> saidWords = new HashSet<>();
        for (String w : said) saidWords.add(Words.norm(w));
        int content = 0, hit = 0;
        for (String w : Words.split(task)) {
            String n = Words.norm(w);
            if (n.length() <= 3) continue;
            content++;
            if (saidWords.contains(n)) hit++;
        }
        return content > 0 && hit * 10 >= content * 6;
    }

    // ---- recordings ----

    /** Indexes of 20 ms frames loud enough to be speech. */
    private static int[] voicedFrames(Media.Sound sound) {
        double[] rms = sound.frameRms(20);
        double threshold = voiceThreshold(rms);
        return java.util.stream.IntStream.range(0, rms.length).filter(i -> rms[i] > threshold).toArray();
    }

    private static double voiceThreshold(double[] rms) {
        double[] sorted = rms.clone();
        Arrays.sort(sorted);
        double floor = sorted[(int) (sorted.length * 0.1)];
        double peak = sorted[sorted.length - 1];
        // Above the background noise, but never above half the loudest frame (a steady voice).
        return Math.max(0.01, Math.min(floor * 3, peak * 0.5));
    }

    // ---- pronunciation ----

    private static void pronunciation(HttpExchange ex, byte[] body) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/")) {
            Http.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, Http.Part> parts = form(ex, body);
        Http.Part file = parts.get("file");
        Http.Part targetPart = parts.get("target");
        if (file == null || targetPart == null) throw new IllegalArgumentException("file and target are required");
        String target = targetPart.text();
        boolean beginner = parts.containsKey("beginner_model") && parts.get("beginner_model").text().equals("1");
        boolean withIntonation = parts.containsKey("calculate_intonation") && parts.get("calculate_intonation").text().equals("1");

        Media.Sound sound = Media.readSound(file.data);
        double[] rms = sound.frameRms(20);
        double threshold = voiceThreshold(rms);
        int[] voiced = voicedFrames(sound);
        int first = voiced.length == 0 ? 0 : voiced[0];
        int last = voiced.length == 0 ? -1 : voiced[voiced.length - 1];
        int spanFrames = Math.max(0, last - first + 1);

        List<Character> symbols = new ArrayList<>();
        for (char c : target.toCharArray()) if (!SKIP_SYMBOLS.contains(c)) symbols.add(c);
        long sounding = symbols.stream().filter(c -> c != ' ').count();
        List<Float> probs = new ArrayList<>();
        int k = 0;
        for (char c : symbols) {
            if (c == ' ') {
                probs.add(0f);
                continue;
            }
            float error;
            if (spanFrames == 0) {
                error = 1f;
            } else {
                // Each sound gets an equal slice of the spoken span; quiet frames in it count against it.
                int from = first + (int) (spanFrames * k / sounding);
                int to = Math.max(from + 1, first + (int) (spanFrames * (k + 1) / sounding));
                int loud = 0;
                for (int f = from; f < to && f < rms.length; f++) if (rms[f] > threshold) loud++;
                error = 1f - (float) loud / (to - from);
                if (beginner) error *= 0.8f;
            }
            probs.add(Math.round(error * 100) / 100f);
            k++;
        }

        JsonArray result = new JsonArray();
        StringBuilder pred = new StringBuilder();
        JsonArray wordProbs = new JsonArray();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < symbols.size(); i++) {
            char c = symbols.get(i);
            if (c == ' ') {
                if (word.length() > 0) result.add(Http.obj("word", word.toString(), "probs", wordProbs));
                word = new StringBuilder();
                wordProbs = new JsonArray();
                pred.append(' ');
                continue;
            }
            word.append(c);
            wordProbs.add(Http.obj("prob", probs.get(i), "symb", String.valueOf(c)));
            if (probs.get(i) < 0.5f) pred.append(c);
        }
        if (word.length() > 0) result.add(Http.obj("word", word.toString(), "probs", wordProbs));

        double seconds = spanFrames * 0.02;
        float fluency = spanFrames == 0 ? 0f : 100f * voiced.length / spanFrames;
        Http.json(ex, 200, Http.obj(
                "fluency", fluency,
                "intonation", withIntonation ? intonationScore(sound, threshold) : 0f,
                "chars_per_second", seconds == 0 ? 0f : (float) (sounding / seconds),
                "pred", pred.toString().trim(),
                "result", result,
                "char_levels_probs", probs));
    }

    /** 0..100: how much the voice's pitch moves (a flat voice scores low). */
    private static float intonationScore(Media.Sound sound, double threshold) {
        double[] pitch = sound.framePitch(40, threshold);
        double sum = 0, sq = 0;
        int n = 0;
        for (double p : pitch) {
            if (p <= 0) continue;
            sum += p;
            sq += p * p;
            n++;
        }
        if (n < 2) return 0f;
        double mean = sum / n;
        double sd = Math.sqrt(Math.max(0, sq / n - mean * mean));
        return (float) Math.min(100, 100 * sd / (0.15 * mean));
    }

    // ---- linking ----

    private static void linking(HttpExchange ex, byte[] body) throws IOException {
        Http.Part file = form(ex, body).get("file");
        if (file == null) throw new IllegalArgumentException("file part missing");
        Media.Sound sound = Media.readSound(file.data);
        int[] voiced = voicedFrames(sound);
        // Linked speech runs on without a pause: no gap of 250 ms or more between voiced frames.
        boolean linked = voiced.length > 0;
        for (int i = 1; i < voiced.length; i++) {
            if (voiced[i] - voiced[i - 1] > 12) linked = false;
        }
        Http.json(ex, 200, Http.obj("label", linkingLabel(nextTranscript()), "result", linked));
    }

    /** The kind of the first word joint that links: consonant to vowel, vowel to vowel, same consonant. */
    static String linkingLabel(String transcript) {
        List<String> words = new ArrayList<>();
        for (String w : Words.split(transcript)) words.add(Words.norm(w).replace("'", ""));
        for (int i = 0; i + 1 < words.size(); i++) {
            String a = words.get(i), b = words.get(i + 1);
            if (a.isEmpty() || b.isEmpty()) continue;
            char end = a.charAt(a.length() - 1), start = b.charAt(0);
            boolean endVowel = "aeiouy".indexOf(end) >= 0 || a.endsWith("ow") || a.endsWith("ay");
            boolean startVowel = "aeiou".indexOf(start) >= 0;
            if (!endVowel && startVowel) return "CONSONANT_TO_VOWEL";
            if (endVowel && startVowel) return "VOWEL_TO_VOWEL";
            if (!endVowel && end == start) return "SAME_CONSONANT";
        }
        return "NONE";
    }

    // ---- intonation ----

    private static void intonation(HttpExchange ex, byte[] body) throws IOException {
        Map<String, Http.Part> parts = form(ex, body);
        Http.Part file = parts.get("file");
        if (file == null) throw new IllegalArgumentException("file part missing");
        Media.Sound sound = Media.readSound(file.data);
        double threshold = voiceThreshold(sound.frameRms(20));
        double[] pitch = sound.framePitch(20, threshold);
        if (Arrays.stream(pitch).allMatch(p -> p <= 0)) {
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            Http.send(ex, 422, "text/plain", "no voice in the recording".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The voice's pitch over time: one dot column per frame, 70 Hz at the bottom, 400 Hz at the top.
        int width = Math.max(32, Math.min(640, pitch.length * 4)), height = 120;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xffffff);
        for (int x = 0; x < width; x++) pixels[(height - 10) * width + x] = 0xcccccc;
        for (int f = 0; f < pitch.length; f++) {
            if (pitch[f] <= 0) continue;
            double level = (Math.log(pitch[f]) - Math.log(70)) / (Math.log(400) - Math.log(70));
            int y = (int) Math.round((height - 12) * (1 - Math.max(0, Math.min(1, level)))) + 1;
            int x0 = f * width / pitch.length, x1 = Math.max(x0 + 1, (f + 1) * width / pitch.length);
            for (int x = x0; x < x1 && x < width; x++) {
                for (int dy = -1; dy <= 1; dy++) {
                    int yy = Math.max(0, Math.min(height - 1, y + dy));
                    pixels[yy * width + x] = 0x2f6fdf;
                }
            }
        }
        Http.send(ex, 200, "image/png", Media.png(width, height, pixels));
    }

    // ---- grammar details ----

    private static void grammarDetails(HttpExchange ex, byte[] body) throws IOException {
        JsonObject request = jsonBody(ex, body);
        // The app sends what the user said as targetSentence and the corrected text as sentence.
        List<String> said = Words.split(string(request, "targetSentence"));
        List<String> fixed = Words.split(string(request, "sentence"));
        JsonArray items = new JsonArray();
        for (Words.Block block : Words.diff(said, fixed)) {
            String wrong = Words.join(said, block.aStart, block.aEnd);
            String right = Words.join(fixed, block.bStart, block.bEnd);
            String explanation;
            switch (block.kind) {
                case "replace": explanation = "Use \"" + right + "\" instead of \"" + wrong + "\" here."; break;
                case "insert": explanation = "Add \"" + right + "\" to complete the sentence."; break;
                case "delete": explanation = "Leave out \"" + wrong + "\"; it is not needed here."; break;
                default: continue;
            }
            JsonArray corrections = new JsonArray();
            corrections.add(Http.obj("correct", right, "wrong", wrong));
            items.add(Http.obj("explanations", explanation, "corrections", corrections));
        }
        Http.json(ex, 200, items);
    }
}
