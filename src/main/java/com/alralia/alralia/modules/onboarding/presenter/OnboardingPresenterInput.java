/*
 * Contract the onboarding flow uses to drive its screen. Each call asks for one view update, such
 * as video, subtitles, progress, state or a prompt. OnboardingPresenter implements it by
 * forwarding each call to the activity.
 */
package com.alralia.alralia.modules.onboarding.presenter;

import android.net.Uri;

import com.alralia.alralia.modules.practice.model.PracticeState;
import com.alralia.alralia.modules.practice.services.SubtitlesService;
import com.alralia.alralia.networking.model.practice.WordIndex;

import java.util.List;

public interface OnboardingPresenterInput {

    void presentVideo(int videoId);
    /**
     * Overload of presentVideo for a video given as a Uri rather than an int id.
     */
    void presentVideo(Uri filePath);
    void presentCurrentProgress(int progress);
    void presentSubtitles(SubtitlesService.Subtitles subtitles);
    void presentCurrentState(PracticeState state);
    void presentSegmentProgress(float progress);
    void seekVideoTo(int milliseconds);
    void presentRecognitionPhrase(List<WordIndex> indexes);
    void presentSpeakAnimation(boolean start);
    void stop();
    void mute();
    void unMute();
    void toggleWatchingReviewLabel(boolean show);
    void presentLowSDKVersion();
    void congratulate();
    void hideRewindForwardButton();
    void presentFirstLaunchScreen();
    void presentPermissionsRequest();
    void presentPressToSpeakTooltip(boolean show);
}
