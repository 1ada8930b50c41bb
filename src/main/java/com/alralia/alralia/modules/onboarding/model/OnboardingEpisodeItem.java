/*
 * Working copy of an episode, built from OnboardingEpisode, with its segments converted to
 * OnboardingSegmentItem, which parses segment times during construction. Progress fields such as
 * finished, quality and tipsPassed are not copied and start at their defaults, with quality at -1.
 * getPhrasesOffset finds a segment's position in the timeline from its wizard id.
 */
package com.alralia.alralia.modules.onboarding.model;

import java.util.ArrayList;
import java.util.List;

public class OnboardingEpisodeItem {

    public String video;
    public String id;
    public String name;
    public String backgroundImage;
    public String courseId;
    public float duration;
    public List<OnboardingSegmentItem> timeline = new ArrayList<>();
    public String originalSoundTrack;
    public String description;
    public boolean finished = false;
    public int quality = -1;
    public boolean tipsPassed = false;
    public boolean hasRecordingFiles = false;
    public String episodeCoverImage_80_124;
    public String nextEpisodeImage;
    public String originalSoundtrackWithoutNative;
    public int tipsCount;
    public int tipsWithProgress;
    public boolean pronunciationPassed = false;
    public int pronunciationScore = 0;
    public boolean readAndSpeakOnly = false;

    public OnboardingEpisodeItem(OnboardingEpisode episode) {
        this.video = episode.video;
        this.id = episode.id;
        this.name = episode.name;
        this.backgroundImage = episode.backgroundImage;
        this.courseId = episode.courseId;
        this.duration = episode.duration;
        // createList returns an empty list for a null timeline and throws IllegalArgumentException
        // if any segment time is missing or malformed.
        this.timeline = OnboardingSegmentItem.createList(episode.timeline);
        this.originalSoundTrack = episode.originalSoundTrack;
        this.description = episode.description;
        this.episodeCoverImage_80_124 = episode.episodeCoverImage_80_124;
        this.nextEpisodeImage = episode.nextEpisodeImage;
        this.originalSoundtrackWithoutNative = episode.originalSoundtrackWithoutNative;
        this.tipsCount = episode.tipsCount;
        this.tipsWithProgress = episode.tipsWithProgress;
        this.pronunciationPassed = episode.pronunciationPassed;
        this.pronunciationScore = episode.pronunciationScore;
        this.readAndSpeakOnly = episode.readAndSpeakOnly;
    }

    public int getPhrasesOffset(String wizardId) {
        OnboardingSegmentItem item = null;
        for (OnboardingSegmentItem seg: timeline) {
            // Every segment's wizardID must be non-null, since equals is called on it.
            if (seg.wizardID.equals(wizardId)) {
                item = seg;
                break;
            }
        }
        // Returns the index of the first match. With no match the result is 0, the same as a match
        // on the first segment.
        return item != null ? timeline.indexOf(item) : 0;
    }
}
