/*
 * Declares the commands that drive the onboarding screen: loading a video from a raw resource or
 * URI, showing progress, subtitles and recognized words, switching the practice state, seeking,
 * muting, the permission prompt and tooltip, and stopping. OnboardingActivity implements it.
 */
package com.alralia.alralia.modules.onboarding.activity;

import android.net.Uri;

import com.alralia.alralia.modules.practice.model.PracticeState;
import com.alralia.alralia.modules.practice.services.SubtitlesService;
import com.alralia.alralia.networking.model.practice.WordIndex;

import java.util.List;

public interface OnboardingActivityInput {
    void displayVideo(int resource);

    void displayVideo(Uri path);

    void displayCurrentProgress(int progress);

    void congratulate();

    void hideRewindForwardButton();

    void displayFirstLaunchScreen();

    void displayPermissionsRequest();

    void displayPressToSpeakTooltip(boolean show);

    void displaySubtitles(SubtitlesService.Subtitles subtitles);

    void displayCurrentState(PracticeState state);

    /**
     * OnboardingActivity passes this value straight to ArcProgress.setProgress.
     */
    void displaySegmentProgress(float percentage);

    void seekVideoTo(int value);

    void displayRecognitionPhrase(List<WordIndex> wordIndex);

    void displaySpeakAnimation(boolean started);

    void mute();

    void unMute();

    void stop();

    void toggleWatchingReviewLabel(boolean show);

    void displayLowSDKVersion();
}
