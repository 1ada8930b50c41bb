/*
 * Holds the two onboarding phases, intro then review, each carrying an episode item that is set
 * with setData and read with getData. Enum constants are single shared instances, so this data is
 * app-wide state. fullDuration and getTimeOffset read both INTRO and REVIEW data, so setData must
 * run on both before either is called.
 */
package com.alralia.alralia.modules.onboarding.model;

import com.alralia.alralia.R;

import java.util.HashMap;

public enum Onboarding {

    INTRO,
    REVIEW;

    private OnboardingEpisodeItem episodeItem;

    public void setData(OnboardingEpisodeItem episodeItem) {
        this.episodeItem = episodeItem;
    }

    public OnboardingEpisodeItem getData() { return this.episodeItem; }

    public int fullDuration() {
        // Durations are in seconds. For example, 12.5 and 30.25 sum to 42.75, which gives 42750 ms
        // after the cast truncates toward zero.
        return (int)((INTRO.getData().duration + REVIEW.getData().duration) * 1000);
    }

    public int getTimeOffset() {
        switch (this) {
            case INTRO: return 0;
            // Review starts where intro ends, so its offset is the intro duration in ms.
            case REVIEW: return (int)(INTRO.getData().duration * 1000);
            default: return 0;
        }
    }

    public int getVideoResId() {
        switch (this) {
            case INTRO: return R.raw.onboarding_intro;
            case REVIEW: return R.raw.onboarding_review;
            default:return 0;
        }
    }

    /**
     * Shifts every phrase index back by indexOffset, e.g. 15 with offset 12 becomes 3. Indices
     * below the offset become negative.
     */
    public static HashMap<Integer, String> introMapToReview(HashMap<Integer, String> phrasesByIndex, int indexOffset) {
        HashMap<Integer, String> englishForReview = new HashMap<>();

        for (int key : phrasesByIndex.keySet()) {
            int newKey = key - indexOffset;
            englishForReview.put(newKey, phrasesByIndex.get(key));
        }

        return englishForReview;
    }
}
