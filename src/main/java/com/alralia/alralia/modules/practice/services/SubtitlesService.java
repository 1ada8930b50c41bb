/*
 * Holds the current phrase's subtitles and works out what the screen should show from the practice
 * mode and two user settings, pushing the result to the callback. setSubtitles, setMode and the
 * two settings setters each recompute through getVisibleSubtitles and then notify. setSubtitles
 * skips the notification when the new subtitles equal the stored ones. Every visible result is a
 * new Subtitles object built from the stored fields.
 */
package com.alralia.alralia.modules.practice.services;

import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.networking.model.practice.WordIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class SubtitlesService {

    public static class Subtitles {
        public String original = "";
        public String translation = "";
        public String audioTrack = "";
        public boolean isInteractive = false;

        public List<WordIndex> hiddenIndexes = new ArrayList<>();

        public Subtitles(String original, String translation, boolean isInteractive, String audioTrack, List<WordIndex> hiddenWords) {
            this.original = original;
            this.translation = translation;
            this.isInteractive = isInteractive;
            this.audioTrack = audioTrack;
            this.hiddenIndexes = hiddenWords;
        }

        public static Subtitles empty() {
            return new Subtitles("", "", false, "", new ArrayList<>());
        }

        /**
         * Equality ignores audioTrack and hiddenIndexes, so subtitles that differ only in those
         * count as equal and setSubtitles does not notify for them. original and translation must
         * be non-null for this comparison.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Subtitles object = (Subtitles) obj;
            return isInteractive == object.isInteractive &&
                    original.equals(object.original) &&
                    translation.equals(object.translation);
        }
    }

    public interface Callback {
        void onVisibleSubtitlesUpdate(Subtitles subtitles);
    }
    
    private Subtitles subtitles;
    private PracticeMode practiceMode;
    private boolean subtitlesEnabled = false;
    private boolean translationSubtitlesEnabled = false;
    private final Callback callback;
    private final String language;

    public SubtitlesService(String language, Callback callback) {
        practiceMode = PracticeMode.READ_SPEAK;
        subtitles = Subtitles.empty();
        this.callback = callback;
        this.language = language;
    }

    /**
     * Builds character ranges in original for words of the phrase by matching punctuation-free
     * words against the space-split tokens. A token that ends before the end of the text gets its
     * range widened by one to cover the following space.
     */
    @Deprecated
    private List<WordIndex> getFullPhraseIndices() {
        List<WordIndex> indexes = new ArrayList<>();

        String[] words = subtitles.original
                .toLowerCase()
                .replaceAll(",", "")
                .replaceAll("\\.", "")
                .replaceAll("!", "")
                .replaceAll("’", "'")
                .replaceAll("\\?", "")
                .replaceAll("\\(", "")
                .replaceAll("\\)", "")
                .split(" ");

        String[] wordsWithPunctuation = subtitles.original.toLowerCase()
                .replaceAll("’", "'")
                .split(" ");

        int wordIndex = 0;
        int start = 0;

        for (String word : words) {
            wordIndex = 0;
            start = 0;

            Pattern pattern = Pattern.compile("(\\W|^)(" + word.trim() + ")(\\W|$)");

            for (String current : wordsWithPunctuation) {
                if (pattern.matcher(current).matches()) {
                    if (subtitles.original.length() > start + current.length()) {
                        indexes.add(new WordIndex(start, start + current.length() + 1));
                    }
                    else if (subtitles.original.length() == start + current.length()){
                        indexes.add(new WordIndex(start, start + current.length()));
                    }
                }
                start += wordIndex ==  0 ? current.length() : current.length() + 1;
                wordIndex++;
            }
        }
        return indexes;
    }

    public void setSubtitles(Subtitles subtitles) {
        if (subtitles.equals(this.subtitles)) {
            return;
        }

        this.subtitles = subtitles;
        callback.onVisibleSubtitlesUpdate(getVisibleSubtitles());
    }

    public Subtitles getVisibleSubtitles() {
        // The translation is shown only when its setting is on and the language is not "en";
        // otherwise it is an empty string in every mode.
        String translationSubtitle = (translationSubtitlesEnabled && !Objects.equals(language, "en")) ? subtitles.translation : "";

        // HIDDEN_WORDS and READ_SPEAK show the original only for interactive phrases or when actor
        // subtitles are enabled, and only HIDDEN_WORDS keeps the hidden-word ranges. LISTEN_SPEAK
        // always shows the original and is the only mode that carries audioTrack.
        switch (practiceMode) {
            case HIDDEN_WORDS:
                if (subtitles.isInteractive || subtitlesEnabled) {
                    return new Subtitles(subtitles.original, translationSubtitle, subtitles.isInteractive, "", subtitles.hiddenIndexes);
                }
                return new Subtitles("", translationSubtitle, subtitles.isInteractive, "", subtitles.hiddenIndexes);
            case READ_SPEAK:
                if (subtitles.isInteractive || subtitlesEnabled) {
                    return new Subtitles(subtitles.original, translationSubtitle, subtitles.isInteractive, "", new ArrayList<>());
                }
                return new Subtitles("", translationSubtitle, subtitles.isInteractive, "", new ArrayList<>());
            case LISTEN_SPEAK:
                return new Subtitles(subtitles.original, translationSubtitle, subtitles.isInteractive, subtitles.audioTrack, subtitles.hiddenIndexes);

            default:
                return new Subtitles("", translationSubtitle, subtitles.isInteractive, "", new ArrayList<>());
        }
    }

    /**
     * Unlike setSubtitles, the settings setters and setMode notify even when the value has not
     * changed.
     */
    public void setActorSubtitlesEnabledSetting(boolean enabled) {
        subtitlesEnabled = enabled;
        callback.onVisibleSubtitlesUpdate(getVisibleSubtitles());
    }

    public void setTranslationSubtitlesEnabledSetting(boolean enabled) {
        translationSubtitlesEnabled = enabled;
        callback.onVisibleSubtitlesUpdate(getVisibleSubtitles());
    }

    public boolean isSubtitlesEnabled() {
        return subtitlesEnabled;
    }

    public boolean isTranslationSubtitlesEnabled() {
        return translationSubtitlesEnabled;
    }

    public void setMode(PracticeMode mode) {
        practiceMode = mode;
        callback.onVisibleSubtitlesUpdate(getVisibleSubtitles());
    }
}
