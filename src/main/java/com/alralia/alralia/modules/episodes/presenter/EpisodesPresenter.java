/*
 * Forwards the episodes interactor's results to the screen, turning each present call into the
 * matching display or open call on the activity. The activity is held only weakly, so each method
 * first checks that it still exists and otherwise drops the call without error. presentOscarModal
 * is the one method with logic of its own: after showing the modal it chooses the list's bottom
 * padding.
 */
package com.alralia.alralia.modules.episodes.presenter;

import com.alralia.alralia.modules.episodes.activity.EpisodesActivityInput;
import com.alralia.alralia.modules.myprogress.model.AchievementItem;
import com.alralia.alralia.networking.model.episodes.CourseData;
import com.alralia.alralia.services.analytics.mixpanel.model.Source;

import java.lang.ref.WeakReference;

public class EpisodesPresenter implements EpisodesPresenterInput {

    /**
     * Weak so the presenter never keeps a finished activity alive; get() returns null once the
     * activity has been collected.
     */
    private final WeakReference<EpisodesActivityInput> activity;

    public EpisodesPresenter(final WeakReference<EpisodesActivityInput> activity) {
        this.activity = activity;
    }

    @Override
    public void presentInitialData(CourseData data) {
        // Return quietly rather than throw when the screen is gone, for example when it was
        // destroyed while data was still loading.
        if(activity.get() == null) {
            return;
        }

        activity.get().displayInitialData(data);
    }

    @Override
    public void closeActivity() {
        if(activity.get() == null) {
            return;
        }

        activity.get().closeActivity();
    }

    @Override
    public void presentEpisodeInfo(int episodeId) {
        if(activity.get() == null) {
            return;
        }

        activity.get().displayEpisodeInfo(episodeId);
    }

    @Override
    public void presentOscarModal(boolean oscarModeUnlocked, int episodesOscarModeCountTotal, int episodesCountTotal, boolean hasOscar, boolean isWidget) {
        if(activity.get() == null) {
            return;
        }

        activity.get().displayOscarModal(oscarModeUnlocked, episodesOscarModeCountTotal, episodesCountTotal, hasOscar, isWidget);

        // The list gets 105 of bottom padding whenever the modal may be showing, so it does not
        // cover the last episodes. Example: oscarModeUnlocked false, episodesOscarModeCountTotal 0,
        // hasOscar false gives 0; episodesOscarModeCountTotal 2 with the rest false still gives
        // 105. isWidget and episodesCountTotal do not affect padding.
        if(hasOscar || episodesOscarModeCountTotal > 0 || oscarModeUnlocked) {
            activity.get().setEpisodeListPadding(105);
        } else {
            activity.get().setEpisodeListPadding(0);
        }
    }

    @Override
    public void presentPaywall(Source source, String episodeName) {
        if(activity.get() == null) {
            return;
        }

        activity.get().displayPaywall(source, episodeName);
    }

    @Override
    public void presentWinbackOffer(Source source, String episodeName) {
        if(activity.get() == null) {
            return;
        }

        activity.get().displayWinbackOffer(source, episodeName);
    }

    @Override
    public void presentMoreAboutCourseActivity(CourseData data) {
        if(activity.get() == null) {
            return;
        }

        activity.get().openMoreAboutCourseActivity(data);
    }

    @Override
    public void presentLoscarAward(AchievementItem achievementItem) {
        if(activity.get() == null) {
            return;
        }

        activity.get().displayLoscarAward(achievementItem);
    }
}
