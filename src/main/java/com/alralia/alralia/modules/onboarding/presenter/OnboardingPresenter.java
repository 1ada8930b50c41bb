/*
 * Passes view updates from the onboarding flow to the activity, which it holds only through a weak
 * reference. Every method has the same shape: if the activity has been collected, the call is
 * dropped without effect; otherwise it is forwarded one to one, with present names mapped to
 * display names on the activity. The reference is the only state the presenter keeps.
 */
package com.alralia.alralia.modules.onboarding.presenter;

import android.net.Uri;

import com.alralia.alralia.modules.onboarding.activity.OnboardingActivityInput;
import com.alralia.alralia.modules.practice.model.PracticeState;
import com.alralia.alralia.modules.practice.services.SubtitlesService;
import com.alralia.alralia.networking.model.practice.WordIndex;

import java.lang.ref.WeakReference;
import java.util.List;

public class OnboardingPresenter implements OnboardingPresenterInput {

    /**
     * Weak so that this presenter does not keep the activity alive; get() returns null once the
     * activity is collected.
     */
    private final WeakReference<OnboardingActivityInput> activity;

    public OnboardingPresenter(WeakReference<OnboardingActivityInput> activity) {
        this.activity = activity;
    }

    @Override
    public void presentVideo(int videoId) {
        // Once the activity is collected, this and every other call is a silent no-op, and nothing
        // is queued for a later activity.
        if (activity.get() == null) return;

        activity.get().displayVideo(videoId);
    }

    /**
     * Uri form of presentVideo, which forwards to the activity's Uri overload of displayVideo
     * instead of the int one.
     */
    @Override
    public void presentVideo(Uri uri) {
        if (activity.get() == null) return;

        activity.get().displayVideo(uri);
    }

    @Override
    public void presentCurrentProgress(int progress) {
        if (activity.get() == null) return;

        activity.get().displayCurrentProgress(progress);
    }

    @Override
    public void presentSubtitles(SubtitlesService.Subtitles subtitles) {
        if (activity.get() == null) return;

        activity.get().displaySubtitles(subtitles);
    }

    @Override
    public void presentCurrentState(PracticeState state) {
        if (activity.get() == null) return;

        activity.get().displayCurrentState(state);
    }

    @Override
    public void presentSegmentProgress(float progress) {
        if (activity.get() == null) return;

        // The float progress is passed through unchanged; any scaling is left to the activity.
        activity.get().displaySegmentProgress(progress);
    }

    @Override
    public void seekVideoTo(int milliseconds) {
        if (activity.get() == null) return;

        // Milliseconds are forwarded as given, with no clamping here.
        activity.get().seekVideoTo(milliseconds);
    }

    @Override
    public void presentRecognitionPhrase(List<WordIndex> hiddenWordsIndexes) {
        if (activity.get() == null) return;

        activity.get().displayRecognitionPhrase(hiddenWordsIndexes);
    }

    /**
     * The flag is passed straight through; the interface names the same parameter start.
     */
    @Override
    public void presentSpeakAnimation(boolean pulse) {
        if (activity.get() == null) return;

        activity.get().displaySpeakAnimation(pulse);
    }

    @Override
    public void stop() {
        if (activity.get() == null) return;

        activity.get().stop();
    }

    @Override
    public void mute() {
        if (activity.get() == null) return;

        activity.get().mute();
    }

    @Override
    public void unMute() {
        if (activity.get() == null) return;

        activity.get().unMute();
    }

    @Override
    public void toggleWatchingReviewLabel(boolean show) {
        if (activity.get() == null) return;

        activity.get().toggleWatchingReviewLabel(show);
    }

    @Override
    public void presentLowSDKVersion() {
        if (activity.get() == null) return;

        // Like the other calls, this only forwards; the presenter makes no version check of its
        // own.
        activity.get().displayLowSDKVersion();
    }

    @Override
    public void congratulate() {
        if (activity.get() == null) return;

        activity.get().congratulate();
    }

    @Override
    public void hideRewindForwardButton() {
        if (activity.get() == null) return;

        activity.get().hideRewindForwardButton();
    }

    @Override
    public void presentFirstLaunchScreen() {
        if (activity.get() == null) return;

        activity.get().displayFirstLaunchScreen();
    }

    @Override
    public void presentPermissionsRequest() {
        if (activity.get() == null) return;

        activity.get().displayPermissionsRequest();
    }

    /**
     * show is forwarded unchanged, so the activity both shows and hides the tooltip through this
     * one call.
     */
    @Override
    public void presentPressToSpeakTooltip(boolean show) {
        if (activity.get() == null) return;

        activity.get().displayPressToSpeakTooltip(show);
    }
}
