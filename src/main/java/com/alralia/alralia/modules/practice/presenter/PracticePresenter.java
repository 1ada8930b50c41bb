/*
 * Turns practice-screen requests into calls on the screen interface, holding the screen only
 * through a weak reference. Every method first checks that reference and returns silently if the
 * screen has been collected. Otherwise it forwards its arguments one to one, sometimes under a
 * different method name. Two methods do real work before forwarding: prepareAudioTracks builds a
 * position-keyed map of audio URLs from the segment list, and presentCounter picks a countdown
 * heading from the screen's resources. No state is kept besides the reference, so calls can come
 * in any order.
 */
package com.alralia.alralia.modules.practice.presenter;

import android.app.Activity;

import com.alralia.alralia.R;
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource;
import com.alralia.alralia.modules.practice.activity.PracticeActivityInput;
import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.modules.practice.model.PracticeState;
import com.alralia.alralia.modules.practice.services.SubtitlesService;
import com.alralia.alralia.networking.model.practice.SegmentData;
import com.alralia.alralia.networking.model.practice.WordIndex;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PracticePresenter implements PracticePresenterInput {
    /**
     * Weak, so the presenter does not keep a finished screen in memory. Once the reference clears,
     * every call becomes a no-op.
     */
    private final WeakReference<PracticeActivityInput> activity;

    public PracticePresenter(WeakReference<PracticeActivityInput> viewInput) {
        this.activity = viewInput;
    }

    @Override
    public void presentVideo(String videoUrl) {
        // Returning on a cleared reference drops the call with no error, so calls made after the
        // screen is gone do nothing.
        if (activity.get() == null) return;
        activity.get().displayVideo(videoUrl);
    }

    @Override
    public void presentFirstEpisodeLocalVideo() {
        if (activity.get() == null) return;
        activity.get().displayFirstEpisodeLocalVideo();
    }

    @Override
    public void presentPressToSpeakWizard(boolean show) {
        if (activity.get() == null) return;
        activity.get().displayPressToSpeakWizard(show);
    }

    @Override
    public void presentSubtitlesSettingsWizard() {
        if (activity.get() == null) return;
        activity.get().displaySubtitlesSettingsWizard();
    }

    @Override
    public void presentAlignedText(int alignedIndex) {
        if (activity.get() == null) return;
        activity.get().displayAlignedText(alignedIndex);
    }

    /**
     * Forwards all six arguments in the same order to displayFavoritesScreen.
     */
    @Override
    public void presentFavoritesScreen(int phraseId, String phraseText, String phraseTranslation, FavoritesWordsAddedSource source, int episodeId, String courseName) {
        if (activity.get() == null) return;
        activity.get().displayFavoritesScreen(phraseId, phraseText, phraseTranslation, source, episodeId, courseName);
    }

    @Override
    public void presentFavoritesButton(boolean show) {
        if (activity.get() == null) return;
        activity.get().displayFavoritesButton(show);
    }

    @Override
    public void presentActivityResult(int quality) {
        if (activity.get() == null) return;
        activity.get().displayActivityResult(quality);
    }

    @Override
    public void presentPracticeModeTooltip() {
        if (activity.get() == null) return;
        activity.get().displayPracticeModeTooltip();
    }

    /**
     * Example: the segments [recognition with audio, plain, recognition without audio, recognition
     * with audio] give keys 0 and 3. An empty list sends an empty map.
     */
    @Override
    public void prepareAudioTracks(List<SegmentData> segmentsList) {
        if (activity.get() == null) return;
        // Keyed by segment position; only recognition segments with audio are included
        Map<Integer, String> audioTracks = new HashMap<>();
        int trackNumber = 0;
        for (SegmentData segmentData : segmentsList) {
            if (segmentData.getRecognition() && segmentData.getSubtitlesAudio() != null)
                audioTracks.put(trackNumber, segmentData.getSubtitlesAudio());
            // Incremented outside the if, so each key stays equal to the segment's index in
            // segmentsList.
            trackNumber += 1;
        }
        activity.get().prepareAudioTracks(audioTracks);
    }

    @Override
    public void presentCurrentProgress(int currentProgress) {
        if (activity.get() == null) return;
        activity.get().displayCurrentProgress(currentProgress);
    }

    /**
     * Forwards to displayMode; the separate label call below goes to displayModeLabel.
     */
    @Override
    public void presentCurrentMode(PracticeMode mode) {
        if (activity.get() == null) return;
        activity.get().displayMode(mode);
    }

    @Override
    public void presentCurrentModeLabel(PracticeMode mode) {
        if (activity.get() == null) return;
        activity.get().displayModeLabel(mode);
    }

    @Override
    public void presentSubtitles(SubtitlesService.Subtitles currentSubtitles) {
        if (activity.get() == null) return;
        activity.get().displaySubtitles(currentSubtitles);
    }

    @Override
    public void presentCurrentState(PracticeState state, PracticeMode mode) {
        if (activity.get() == null) return;
        activity.get().displayCurrentState(state, mode);
    }

    /**
     * Segment progress is a float, unlike the int overall progress above, and is forwarded
     * unchanged.
     */
    @Override
    public void presentSegmentProgress(float segmentProgress) {
        if (activity.get() == null) return;
        activity.get().displaySegmentProgress(segmentProgress);
    }

    /**
     * Playback commands such as this one, playAudio and pauseAudio have the same names on the
     * screen interface and are forwarded unchanged.
     */
    @Override
    public void seekVideoTo(int time) {
        if (activity.get() == null) return;
        activity.get().seekVideoTo(time);
    }

    @Override
    public void presentRecognitionPhrase(List<WordIndex> recognizedWords, List<WordIndex> hiddenWords) {
        if (activity.get() == null) return;
        activity.get().displayRecognitionPhrase(recognizedWords, hiddenWords);
    }

    @Override
    public void presentSpeakAnimation(boolean show) {
        if (activity.get() == null) return;
        activity.get().displaySpeakAnimation(show);
    }

    @Override
    public void presentRateState(boolean isSlow) {
        if (activity.get() == null) return;
        activity.get().displayRateState(isSlow);
    }

    @Override
    public void playAudio(int trackId) {
        if (activity.get() == null) return;
        activity.get().playAudio(trackId);
    }

    @Override
    public void presentAudioWave(int trackId) {
        if (activity.get() == null) return;
        activity.get().displayAudioWave(trackId);
    }

    @Override
    public void pauseAudio() {
        if (activity.get() == null) return;
        activity.get().pauseAudio();
    }

    @Override
    public void presentAudioProgress(int time) {
        if (activity.get() == null) return;
        activity.get().displayAudioProgress(time);
    }

    @Override
    public void presentHiddenWords(List<WordIndex> words) {
        if (activity.get() == null) return;
        activity.get().displayHiddenWords(words);
    }

    @Override
    public void presentCloseMenu(boolean show) {
        if (activity.get() == null) return;
        activity.get().displayCloseMenu(show);
    }

    @Override
    public void presentSettingMenu(boolean show, boolean translationsEnabled, boolean subtitlesEnabled, boolean showTranslationsSetting) {
        if (activity.get() == null) return;
        activity.get().displaySettingMenu(show, translationsEnabled, subtitlesEnabled, showTranslationsSetting);
    }


    /**
     * Navigation calls such as this one and backToEpisodeInfo go straight to the screen.
     */
    @Override
    public void leaveEpisode() {
        if (activity.get() == null) return;
        activity.get().leaveEpisode();
    }

    @Override
    public void presentModesSetting(boolean show) {
        if (activity.get() == null) return;
        activity.get().displayModesSetting(show);
    }

    /**
     * Forwards to the screen's own destroy; the presenter itself has nothing to release.
     */
    @Override
    public void destroy() {
        if (activity.get() == null) return;
        activity.get().destroy();
    }

    @Override
    public void presentShuffleMode(boolean isShuffleOn) {
        if (activity.get() == null) return;
        activity.get().displayShuffleMode(isShuffleOn);
    }

    @Override
    public void congratulate() {
        if (activity.get() == null) return;
        activity.get().congratulate();
    }

    @Override
    public void backToEpisodeInfo() {
        if (activity.get() == null) return;
        activity.get().backToEpisodeInfo();
    }

    /**
     * All eleven values pass straight through in declaration order. Keep both interfaces'
     * parameter orders in step, because swapping adjacent ints would compile without error.
     */
    @Override
    public void presentRewardActivity(int episodeId, String episodeName, int episodeQuality, boolean isOscarMode, boolean improveEpisodesPronunciation, int episodesCount, int completedEpisodesCount, String courseName, int pronunciationScore, int smoothnessScore, int intonationScore) {
        if (activity.get() == null) return;
        activity.get().displayRewardActivity(episodeId, episodeName, episodeQuality, isOscarMode, improveEpisodesPronunciation, episodesCount, completedEpisodesCount, courseName, pronunciationScore, smoothnessScore, intonationScore);
    }

    /**
     * isOscar selects the oscar countdown heading; otherwise the training heading is used.
     */
    @Override
    public void presentCounter(String episodeName, boolean isOscar) {
        if (activity.get() == null) return;
        // Requires the screen object to be an Activity, because it is cast to one to read string
        // resources. Any other PracticeActivityInput implementation throws ClassCastException
        // here.
        String counterTitle = isOscar ? ((Activity) activity.get()).getResources().getString(R.string.screen_episodes_countdown_oscar_title) : ((Activity) activity.get()).getResources().getString(R.string.screen_episodes_countdown_training_title);
        // The episode name goes in the title slot and the chosen heading in the subtitle slot of
        // displayCounter.
        activity.get().displayCounter(episodeName, counterTitle);
    }

    /**
     * Forwards to repeatEpisode.
     */
    @Override
    public void presentRepeat() {
        if (activity.get() == null) return;
        activity.get().repeatEpisode();
    }

    @Override
    public void presentTextToSpeech(String recognition) {
        if (activity.get() == null) return;
        activity.get().textToSpeech(recognition);
    }

    /**
     * Forwards to setTextToSpeechEnabled, autoboxing the boolean to the screen's Boolean
     * parameter.
     */
    @Override
    public void presentTextToSpeechEnabled(boolean enabled) {
        if (activity.get() == null) return;
        activity.get().setTextToSpeechEnabled(enabled);
    }

    @Override
    public void presentTooFastWizard(boolean show) {
        if (activity.get() == null) return;
        activity.get().displayTooFastWizard(show);
    }

    @Override
    public void presentIssueReportModal(int phraseId) {
        if (activity.get() == null) return;
        activity.get().displayIssueReportModal(phraseId);
    }
}
