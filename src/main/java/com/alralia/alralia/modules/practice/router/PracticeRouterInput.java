/*
 * Lists the navigation requests a practice screen can make, which PracticeRouter implements.
 * Callers pass their own result launchers so the screens those launchers start report back to
 * them.
 */
package com.alralia.alralia.modules.practice.router;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource;

public interface PracticeRouterInput {

    void finishEpisode();

    /**
     * episodesCount is the total and completedEpisodesCount the finished part; both are forwarded
     * unchanged.
     */
    void goToReward(ActivityResultLauncher<Intent> rewardLauncher, int episodeId, String episodeName,
                    int episodeQuality, boolean isOscarMode, boolean improveEpisodesPronunciation,
                    int episodesCount, int completedEpisodesCount, String courseName,
                    int pronunciationScore, int smoothnessScore, int intonationScore);

    void openIssueReportModal(int episodeId);

    void openFavoritesScreen(ActivityResultLauncher<Intent> favoritesAddLauncher,
                             int phraseId, String phraseText, String phraseTranslation,
                             FavoritesWordsAddedSource source, int episodeId, String courseName);
}
