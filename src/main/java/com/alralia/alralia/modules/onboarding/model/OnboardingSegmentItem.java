/*
 * Working form of one timeline segment. The constructor copies an OnboardingSegment, converts its
 * start and end time strings to milliseconds, and replaces null listenAndSpeak, hiddenWords and
 * subtitleAudio with empty strings. createList maps a whole timeline. getHiddenWordsIndexes finds
 * each word of a comma-separated list among the source subtitle's space-separated words and
 * returns character ranges for the matches.
 */
package com.alralia.alralia.modules.onboarding.model;

import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.networking.model.practice.WordIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OnboardingSegmentItem {

    public String id;
    public String startTime;
    public String endTime;
    public String subtitlesSource;
    public String subtitlesTarget;
    public String wizardID;
    public String listenAndSpeak;
    public boolean recognition;
    public String hiddenWords;
    public String subtitleAudio;

    public int startMilliseconds;
    public int endMilliseconds;

    public OnboardingSegmentItem(OnboardingSegment segment) {
        this.id = segment.id;
        this.startTime = segment.startTime;
        this.endTime = segment.endTime;
        this.recognition = segment.recognition;
        this.subtitlesSource = segment.subtitlesSource;
        this.subtitlesTarget = segment.subtitlesTarget;

        // startTime and endTime must be assigned above before these calls, because both parsers
        // read the fields. A missing or malformed time throws IllegalArgumentException out of the
        // constructor.
        this.startMilliseconds = getMillisecondsOfStartTime();
        this.endMilliseconds = getMillisecondsOfEndTime();

        this.wizardID = segment.wizardID;

        if (segment.listenAndSpeak != null) {
            this.listenAndSpeak = segment.listenAndSpeak;
        } else {
            this.listenAndSpeak = "";
        }

        if (segment.hiddenWords != null) {
            this.hiddenWords = segment.hiddenWords;
        } else {
            this.hiddenWords = "";
        }

        if (segment.subtitleAudio == null) {
            this.subtitleAudio = "";
        } else {
            this.subtitleAudio = segment.subtitleAudio;
        }
    }

    public static List<OnboardingSegmentItem> createList(List<OnboardingSegment> originalList) {
        // A null list yields a new empty list, so the result is never null.
        if (originalList == null) {
            return new ArrayList<>();
        }

        List<OnboardingSegmentItem> array = new ArrayList<>();
        for (OnboardingSegment segment: originalList) {
            array.add(new OnboardingSegmentItem(segment));
        }

        return array;
    }

    private int getMillisecondsOfStartTime() throws IllegalArgumentException {
        if (this.startTime == null || this.startTime.isEmpty()) {
            throw new IllegalArgumentException("Start time must not be null.");
        }

        // Expects hours:minutes:seconds with a comma or dot before the milliseconds. For example,
        // "00:01:05,250" gives 0 + 60000 + 5000 + 250 = 65250.
        String[] start = this.startTime.split(":");

        if (start.length != 3) {
            throw new IllegalArgumentException("Illegal format on start time.");
        }

        String[] msPart = start[2].split(",");

        // The comma split is tried first; if it does not give exactly two parts, the dot form is
        // tried.
        if (msPart.length != 2) {
            msPart = start[2].split("\\.");
        }

        if (msPart.length != 2) {
            throw new IllegalArgumentException("Illegal format on start time.");
        }

        int hours = Integer.parseInt(start[0]);
        int minutes = Integer.parseInt(start[1]);
        int seconds = Integer.parseInt(msPart[0]);
        // The fraction is read as a plain integer, so "05,5" counts as 5 ms, not 500. A
        // non-numeric part throws NumberFormatException.
        int ms = Integer.parseInt(msPart[1]);

        int hoursToMillis = hours * 60 * 60 * 1000;
        int minutesToMillis = minutes * 60 * 1000;
        int secondsToMillis = seconds * 1000;


        return hoursToMillis + minutesToMillis + secondsToMillis + ms;

    }

    private int getMillisecondsOfEndTime() throws IllegalArgumentException {
        // Same format and arithmetic as the start-time parser, applied to endTime.
        if (this.endTime == null || this.endTime.isEmpty()) {
            throw new IllegalArgumentException("End time must not be null.");
        }

        String[] end = this.endTime.split(":");

        if (end.length != 3) {
            throw new IllegalArgumentException("Illegal format on end time.");
        }

        String[] msPart = end[2].split(",");

        if (msPart.length != 2) {
            msPart = end[2].split("\\.");
        }

        if (msPart.length != 2) {
            throw new IllegalArgumentException("Illegal format on end time.");
        }

        int hours = Integer.parseInt(end[0]);
        int minutes = Integer.parseInt(end[1]);
        int seconds = Integer.parseInt(msPart[0]);
        int ms = Integer.parseInt(msPart[1]);

        int hoursToMillis = hours * 60 * 60 * 1000;
        int minutesToMillis = minutes * 60 * 1000;
        int secondsToMillis = seconds * 1000;


        return hoursToMillis + minutesToMillis + secondsToMillis + ms;
    }

    public List<WordIndex> getHiddenWordsIndexes(PracticeMode mode) {
        List<WordIndex> indexes = new ArrayList<>();

        String[] hiddenArray;
        // LISTEN_SPEAK mode reads the listenAndSpeak list and every other mode reads hiddenWords.
        // Both the list and the source are lowercased, and curly apostrophes become straight ones,
        // so they compare alike.
        if (mode == PracticeMode.LISTEN_SPEAK) {
            hiddenArray = listenAndSpeak.toLowerCase().replaceAll("’", "'").split(",");
        } else {
            hiddenArray = hiddenWords.toLowerCase().replaceAll("’", "'").split(",");
        }
        String[] segments = subtitlesSource.toLowerCase().replaceAll("’", "'").split(" ");

        for (String hiddenWord : hiddenArray) {
            // The whole word must match, with at most one non-word character allowed on either
            // side, so "tea." matches "tea" but "teapot" does not.
            Pattern p = Pattern.compile("(\\W|^)(" + Pattern.quote(hiddenWord.trim()) + ")(\\W|$)");
            // lastIndex is the character offset of the current word in subtitlesSource. It
            // restarts at 0 for each listed word, so a word that is listed twice or found twice
            // yields several ranges.
            int lastIndex = 0;

            for (int i = 0; i < segments.length; i++) {
                if (p.matcher(segments[i]).matches()) {
                    if (subtitlesSource.length() > segments[i].length() + lastIndex) {
                        int hiddenWordStartIndex = lastIndex;
                        int hiddenWordEndIndex = segments[i].length() + lastIndex + 1;
                        indexes.add(new WordIndex(hiddenWordStartIndex, hiddenWordEndIndex));
                    } else if (subtitlesSource.length() == segments[i].length() + lastIndex) {
                        int hiddenWordStartIndex = lastIndex;
                        int hiddenWordEndIndex = segments[i].length() + lastIndex;
                        indexes.add(new WordIndex(hiddenWordStartIndex, hiddenWordEndIndex));
                    }

                }

                // The first word adds only its length; each later word also adds one for the space
                // before it.
                if (i == 0) {
                    lastIndex = lastIndex + segments[i].length();
                } else {
                    lastIndex = lastIndex + segments[i].length() + 1; // segment + space
                }
            }
        }
        return indexes;
    }
}
