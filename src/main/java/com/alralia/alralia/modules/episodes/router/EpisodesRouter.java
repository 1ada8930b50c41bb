/*
 * Carries out the episodes screen's navigation: finishing it, or starting another activity with an
 * Intent whose extras carry that screen's arguments. Each open method builds the Intent from the
 * weakly held EpisodesActivity and starts it from that same activity, so the current screen stays
 * in the back stack.
 */
package com.alralia.alralia.modules.episodes.router;

import android.content.Intent;

import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity;
import com.alralia.alralia.modules.episodeinfo.activity.EpisodeInfoActivity;
import com.alralia.alralia.modules.episodes.activity.EpisodesActivity;
import com.alralia.alralia.modules.moreaboutcourse.activity.MoreAboutCourseActivity;
import com.alralia.alralia.modules.myprogress.model.AchievementItem;
import com.alralia.alralia.modules.paywall.activity.PaywallActivity;
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity;
import com.alralia.alralia.networking.model.episodes.CourseData;
import com.alralia.alralia.services.analytics.mixpanel.model.Source;

import java.lang.ref.WeakReference;

public class EpisodesRouter implements EpisodesRouterInput {

    /**
     * Typed to the concrete activity, because finish and startActivity need a real Android
     * activity rather than the screen's input interface.
     */
    private final WeakReference<EpisodesActivity> activity;

    public EpisodesRouter(WeakReference<EpisodesActivity> activity) {
        this.activity = activity;
    }

    @Override
    public void goBack() {
        activity.get().finish();
    }

    @Override
    public void openEpisodeInfo(int episodeId) {
        Intent intent = new Intent(activity.get(), EpisodeInfoActivity.class);
        // The extra keys are plain strings, so they must match exactly what the target activity
        // reads.
        intent.putExtra("episodeId", episodeId);
        // Source is fixed here, no matter which caller asked for the episode.
        intent.putExtra("source", Source.EPISODE_LIST);

        activity.get().startActivity(intent);
    }

    @Override
    public void openPaywall(Source source, String episodeName) {
        Intent intent = new Intent(activity.get(), PaywallActivity.class);
        // Paywall and winback offer use these same two keys, so both screens receive the source
        // and episode name the same way.
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", source);
        intent.putExtra("EPISODE_NAME_EXTRA", episodeName);

        activity.get().startActivity(intent);
    }

    @Override
    public void openWinbackOffer(Source source, String episodeName) {
        Intent intent = new Intent(activity.get(), WinbackOfferActivity.class);
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", source);
        intent.putExtra("EPISODE_NAME_EXTRA", episodeName);
        // Always false when opened from this screen.
        intent.putExtra("IS_FIRST_OFFER_EXTRA", false);

        activity.get().startActivity(intent);
    }

    @Override
    public void openMoreAboutCourseActivity(CourseData data) {
        Intent intent = new Intent(activity.get(), MoreAboutCourseActivity.class);
        intent.putExtra("COURSE_DATA_EXTRA", data);

        activity.get().startActivity(intent);
    }

    @Override
    public void openLoscarAward(AchievementItem achievementItem) {
        Intent intent = new Intent(activity.get(), AchievementAwardActivity.class);
        intent.putExtra("ACHIEVEMENT_ITEM_EXTRA", achievementItem);
        // Passed as false, so the award screen is not told that the achievement is new.
        intent.putExtra("IS_NEW_ACHIEVEMENT_EXTRA", false);

        activity.get().startActivity(intent);
    }
}
