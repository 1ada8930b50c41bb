// Stand-in for Vosk's Recognizer (offline speech recognizer whose Android build can't be had here):
// instead of audio it takes the words handed to SpeechService.testSpeak. With a grammar, a word
// outside it comes out as "[unk]", as the real recognizer does. Results are in Vosk's JSON form,
// e.g. {"partial" : "hello world"} and {"text" : "hello world"}.
package org.vosk;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class Recognizer {
    private final Set<String> grammar;
    private final StringBuilder utterance = new StringBuilder();

    public Recognizer(Model model, float sampleRate, String grammar) throws IOException {
        try {
            JSONArray words = new JSONArray(grammar);
            this.grammar = new HashSet<>();
            for (int i = 0; i < words.length(); i++) {
                this.grammar.add(words.getString(i));
            }
        } catch (JSONException e) {
            throw new IOException("Grammar is not a JSON array of words: " + grammar, e);
        }
    }

    /** Takes the spoken words of the current utterance; always true, words are taken whole. */
    public synchronized boolean acceptWords(String text) {
        for (String spoken : text.toLowerCase(Locale.ROOT).split("\\s+")) {
            String word = spoken.replaceAll("[^\\p{L}\\p{N}']", "");
            if (word.isEmpty()) continue;
            if (!grammar.isEmpty() && !grammar.contains(word)) word = "[unk]";
            if (utterance.length() > 0) utterance.append(' ');
            utterance.append(word);
        }
        return true;
    }

    public synchronized String getPartialResult() {
        return "{\n  \"partial\" : \"" + utterance + "\"\n}";
    }

    /** The utterance so far; the next words start a new one. */
    public synchronized String getResult() {
        String result = "{\n  \"text\" : \"" + utterance + "\"\n}";
        utterance.setLength(0);
        return result;
    }

    public String getFinalResult() {
        return getResult();
    }

    /** Frees the recognizer; this stand-in holds no native memory, only the current utterance. */
    public synchronized void close() {
        utterance.setLength(0);
    }
}
