/*
 * Lists what the practice logic can ask the presenter to show or do. PracticePresenter implements
 * each call by forwarding it to the screen, mostly under a display-prefixed name. Only
 * prepareAudioTracks and presentCounter reshape their input before forwarding: the first builds a
 * position-keyed map, the second a resource-based heading.
 */
package com.alralia.alralia.modules.practice.presenter;

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource;
import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.modules.practice.model.PracticeState;
import com.alralia.alralia.modules.practice.services.SubtitlesService;
import com.alralia.alralia.networking.model.practice.SegmentData;
import com.alralia.alralia.networking.model.practice.WordIndex;

import java.util.List;

public interface PracticePresenterInput {
    void presentVideo(String videoUrl);
    void presentFirstEpisodeLocalVideo();
    void presentAlignedText(int alignedIndex);
    void presentActivityResult(int quality);
    void presentCurrentProgress(int currentProgress);
    void presentCurrentState(PracticeState state, PracticeMode mode);
    void presentCurrentMode(PracticeMode mode);
    void presentCurrentModeLabel(PracticeMode mode);
    void presentSubtitles(SubtitlesService.Subtitles currentSubtitles);
    void presentSegmentProgress(float segmentProgress);
    void presentRecognitionPhrase(List<WordIndex> recognizedWords, List<WordIndex> hiddenWords);
    void presentSpeakAnimation(boolean show);
    void presentPressToSpeakWizard(boolean show);
    void presentRateState(boolean isSlow);
    void playAudio(int trackId);
    void presentAudioWave(int trackId);
    void pauseAudio();
    void presentAudioProgress(int time);
    void presentHiddenWords(List<WordIndex> words);
    void presentCloseMenu(boolean show);
    void presentSettingMenu(boolean show, boolean translationsEnabled, boolean subtitlesEnabled, boolean showTranslationsSetting);
    void presentModesSetting(boolean show);
    /**
     * Forwarded to the screen's destroy when the screen is still referenced.
     */
    void destroy();
    void presentShuffleMode(boolean isShuffleOn);
    /**
     * isOscar selects which countdown heading string is shown with the episode name.
     */
    void presentCounter(String episodeName, boolean isOscar);
    /**
     * Same eleven-parameter order as the screen's displayRewardActivity, which receives the values
     * unchanged.
     */
    void presentRewardActivity(int episodeId, String episodeName, int episodeQuality, boolean isOscarMode, boolean improveEpisodesPronunciation, int episodesCount, int completedEpisodesCount, String courseName, int pronunciationScore, int smoothnessScore, int intonationScore);
    void leaveEpisode();
    /**
     * Takes the full segment list despite the parameter name. The presenter turns it into a map of
     * audio URLs keyed by segment index.
     */
    void prepareAudioTracks(List<SegmentData> audioTracks);
    void seekVideoTo(int time);
    void congratulate();
    void backToEpisodeInfo();
    /**
     * Implemented by calling the screen's repeatEpisode.
     */
    void presentRepeat();
    void presentFavoritesScreen(int phraseId, String phraseText, String phraseTranslation, FavoritesWordsAddedSource source, int episodeId, String courseName);
    void presentSubtitlesSettingsWizard();
    void presentFavoritesButton(boolean show);
    void presentPracticeModeTooltip();
    void presentTextToSpeech(String recognition);
    /**
     * A primitive here; the screen's setTextToSpeechEnabled takes a boxed Boolean.
     */
    void presentTextToSpeechEnabled(boolean enabled);
    void presentTooFastWizard(boolean show);
    void presentIssueReportModal(int phraseId);

}
