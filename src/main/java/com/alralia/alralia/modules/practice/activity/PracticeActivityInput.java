/*
 * Lists the calls the practice screen accepts: showing video, subtitles, aligned text and
 * progress, controlling audio playback and waves, toggling menus, wizards and tooltips, and
 * opening the reward, favorites and issue-report screens. The practice presenter forwards each of
 * its calls here, mostly one to one, after checking that its weak reference to the screen is still
 * set.
 */
package com.alralia.alralia.modules.practice.activity;

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource;
import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.modules.practice.model.PracticeState;
import com.alralia.alralia.modules.practice.services.SubtitlesService;
import com.alralia.alralia.networking.model.practice.WordIndex;

import java.util.List;
import java.util.Map;

public interface PracticeActivityInput {
    void displayVideo(String videoUrl);
    void displayFirstEpisodeLocalVideo();
    void displayAlignedText(int alignedIndex);
    void displayActivityResult(int quality);
    void displayCurrentProgress(int progress);
    void displayCurrentState(PracticeState state, PracticeMode mode);
    void displaySubtitles(SubtitlesService.Subtitles subtitles);
    void displaySegmentProgress(float progress);
    void displayRecognitionPhrase(List<WordIndex> recognizedWords, List<WordIndex> hiddenWords);
    void displaySpeakAnimation(boolean show);
    void displayRateState(boolean isSlow);
    void playAudio(int trackId);
    void displayAudioWave(int trackId);
    void pauseAudio();
    void displayAudioProgress(int time);
    void displayHiddenWords(List<WordIndex> words);
    void displayCloseMenu(boolean show);
    void displaySettingMenu(boolean show, boolean translationsEnabled, boolean subtitlesEnabled, boolean showTranslationsSetting);
    void displayModesSetting(boolean show);
    void destroy();
    void displayShuffleMode(boolean isShuffleOn);
    /**
     * The presenter passes the episode name in the title slot and a countdown heading string in
     * the subtitle slot.
     */
    void displayCounter(String title, String subtitle);
    /**
     * Takes eleven positional parameters, which the presenter passes in exactly this order.
     * Several of them are adjacent ints, so changing the order here means changing it in both
     * interfaces.
     */
    void displayRewardActivity(int episodeId, String episodeName, int episodeQuality, boolean isOscarMode, boolean improveEpisodesPronunciation, int episodesCount, int completedEpisodesCount, String courseName, int pronunciationScore, int smoothnessScore, int intonationScore);
    void leaveEpisode();
    /**
     * Receives audio URLs keyed by each segment's position in the full segment list, so the keys
     * can have gaps, for example {0, 3}.
     */
    void prepareAudioTracks(Map<Integer, String> audioTracks);
    void seekVideoTo(int time);
    void congratulate();
    void backToEpisodeInfo();
    void repeatEpisode();
    void displayModeLabel(PracticeMode mode);
    void displayMode(PracticeMode modeType);
    void displayFavoritesButton(boolean show);
    void displayFavoritesScreen(int phraseId, String phraseText, String phraseTranslation, FavoritesWordsAddedSource source, int episodeId, String courseName);
    void displaySubtitlesSettingsWizard();
    void displayPressToSpeakWizard(boolean show);
    void displayPracticeModeTooltip();
    void displayTooFastWizard(boolean show);
    /**
     * Takes a boxed Boolean; the presenter passes a primitive boolean, which is autoboxed.
     */
    void setTextToSpeechEnabled(Boolean enabled);
    void textToSpeech(String recognition);
    void displayIssueReportModal(int phraseId);
}
