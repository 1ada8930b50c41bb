/*
 * Raw episode data with timeline segments plus per-locale description and subtitle maps. localize
 * rewrites this object in place for one locale and returns it, and OnboardingEpisodeItem copies it
 * into its working form.
 */
package com.alralia.alralia.modules.onboarding.model;

import java.util.List;
import java.util.Map;

public class OnboardingEpisode {

    public String video;
    public String id;
    public String name;
    public String backgroundImage;
    public String nativeVideo;
    public String courseId;
    public float duration;
    public List<OnboardingSegment> timeline;
    public String originalSoundTrack;
    public String originalSoundtrackWithoutNative;
    public String description;
    public Map<String, String> description_localized_strings;
    public Map<String, List<String>> timeline_localized_strings;
    public String videoCover;
    public Boolean availableForFree = false;
    public String todayImageCover;
    public String nextEpisodeImage;
    public String episodeCoverImage_80_124;
    public int tipsCount;
    public int tipsWithProgress;
    public boolean pronunciationPassed = false;
    public int pronunciationScore = 0;
    public boolean readAndSpeakOnly = false;

    public OnboardingEpisode() {}

    public OnboardingEpisode localize(String locale) {
        return localize(locale, false);
    }

    /**
     * description_localized_strings must be non-null. A locale with no entry keeps the current
     * description.
     */
    public OnboardingEpisode localize(String locale, boolean allData) {
        String description = description_localized_strings.get(locale);
        if (description != null) {
            this.description = description;
        }

        if (timeline_localized_strings == null) {
            return this;
        }

        List<String> subtitles = timeline_localized_strings.get(locale);
        // Subtitles are applied only when the locale list has exactly one entry per segment,
        // matched by position; any other size leaves every segment unchanged. With allData the
        // source text is replaced as well as the target text.
        if (subtitles != null && subtitles.size() == this.timeline.size()) {
            for (int i = 0; i < this.timeline.size(); i ++) {
                this.timeline.get(i).subtitlesTarget = subtitles.get(i);
                if (allData) {
                    this.timeline.get(i).subtitlesSource = subtitles.get(i);
                }
            }
        }

        return this;
    }
}
