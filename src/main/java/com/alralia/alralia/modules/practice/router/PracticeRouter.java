/*
 * Opens the screens that follow or interrupt a practice episode: it finishes the practice
 * activity, launches the reward or favorites-add screen, and shows the issue-report dialog. The
 * reward and favorites screens are started through launchers that the caller supplies, so their
 * results go back to whatever callbacks those launchers were registered with. The activity is
 * reached only through a weak reference, and the launch and dialog methods return early when it is
 * gone. All data reaches the target screens as intent extras; the router keeps nothing between
 * calls.
 */
package com.alralia.alralia.modules.practice.router;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivity;
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource;
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment;
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind;
import com.alralia.alralia.modules.feedback.model.IssueReportSource;
import com.alralia.alralia.modules.practice.activity.PracticeActivity;
import com.alralia.alralia.modules.reward.activity.RewardActivity;

import java.lang.ref.WeakReference;

public class PracticeRouter implements PracticeRouterInput {

    /**
     * Held weakly, so the router does not keep the activity from being garbage-collected, and
     * get() returns null once it has been.
     */
    private final WeakReference<PracticeActivity> activity;

    public PracticeRouter(WeakReference<PracticeActivity> activity) {
        this.activity = activity;
    }

    @Override
    public void finishEpisode() {
        activity.get().finish();
    }

    @Override
    public void goToReward(ActivityResultLauncher<Intent> rewardLauncher, int episodeId, String episodeName,
                           int episodeQuality, boolean isOscarMode, boolean improveEpisodesPronunciation,
                           int episodesCount, int completedEpisodesCount, String courseName,
                           int pronunciationScore, int smoothnessScore, int intonationScore) {
        // When the activity is gone, the method returns without building an intent or touching the
        // launcher.
        Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }

        // The extra keys are string literals that the receiving screen reads, so renaming one
        // means changing the reader too.
        Intent intent = new Intent(activity, RewardActivity.class);
        intent.putExtra("EPISODE_ID_EXTRA", episodeId);
        intent.putExtra("EPISODE_NAME_EXTRA", episodeName);
        intent.putExtra("QUALITY_EXTRA", episodeQuality);
        intent.putExtra("IS_OSCAR_MODE_EXTRA", isOscarMode);
        intent.putExtra("IMPROVE_EPISODES_PRONUNCIATION_EXTRA", improveEpisodesPronunciation);
        // The parameters arrive as (episodesCount, completedEpisodesCount), but the completed
        // count is written first, under the FINISHED key, and the total goes under
        // EPISODES_COUNT_EXTRA.
        intent.putExtra("FINISHED_EPISODES_COUNT_EXTRA", completedEpisodesCount);
        intent.putExtra("EPISODES_COUNT_EXTRA", episodesCount);
        intent.putExtra("COURSE_TITLE_EXTRA", courseName);
        intent.putExtra("PRONUNCIATION_SCORE_EXTRA", pronunciationScore);
        intent.putExtra("SMOOTHNESS_EXTRA", smoothnessScore);
        intent.putExtra("INTONATION_EXTRA", intonationScore);
        // The reward screen's result is delivered to the callback the caller registered with this
        // launcher, not to the router.
        rewardLauncher.launch(intent);
    }

    @Override
    public void openIssueReportModal(int episodeId) {
        Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }

        // Only the report kind, the EPISODES source and the episode id are given; every other
        // argument is null.
        FeedbackFragment fragment = FeedbackFragment.Companion.newInstance(FeedbackDialogKind.REPORT, null, null, null,
                IssueReportSource.EPISODES, episodeId, null, null, null, null);
        // The tag identifies this dialog within the activity's fragment manager.
        fragment.show(this.activity.get().getSupportFragmentManager(), "FeedbackFragment");
    }

    @Override
    public void openFavoritesScreen(ActivityResultLauncher<Intent> favoritesAddLauncher,
                                    int phraseId, String phraseText, String phraseTranslation,
                                    FavoritesWordsAddedSource source, int episodeId, String courseName) {
        Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, FavoritesAddActivity.class);
        intent.putExtra("PHRASE_ID_EXTRA", phraseId);
        intent.putExtra("PHRASE_TEXT_EXTRA", phraseText);
        intent.putExtra("PHRASE_TRANSLATION_EXTRA", phraseTranslation);
        intent.putExtra("WORDS_ADDED_SOURCE_EXTRA", source);
        intent.putExtra("EPISODE_ID_EXTRA", episodeId);
        intent.putExtra("COURSE_NAME_EXTRA", courseName);
        // As with the reward screen, the outcome of the favorites screen returns through the
        // launcher's registered callback.
        favoritesAddLauncher.launch(intent);
    }
}
