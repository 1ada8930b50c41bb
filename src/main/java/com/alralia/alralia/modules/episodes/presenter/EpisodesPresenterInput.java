/*
 * Defines the calls the episodes interactor makes on its presenter, one per result to show: course
 * data, closing, episode info, award modal state, paywall, winback offer, course details and award
 * item. EpisodesPresenter relays each to the activity.
 */
package com.alralia.alralia.modules.episodes.presenter;

import com.alralia.alralia.modules.myprogress.model.AchievementItem;
import com.alralia.alralia.networking.model.episodes.CourseData;
import com.alralia.alralia.services.analytics.mixpanel.model.Source;

public interface EpisodesPresenterInput {
    void presentInitialData(final CourseData data);
    void closeActivity();
    void presentEpisodeInfo(int episodeId);
    void presentOscarModal(boolean oscarModeUnlocked, int episodesOscarModeCountTotal, int episodesCountTotal, boolean hasOscar, boolean isWidget);
    void presentPaywall(Source source, String episodeName);
    void presentMoreAboutCourseActivity(CourseData data);
    void presentLoscarAward(AchievementItem achievementItem);
    void presentWinbackOffer(Source source, String episodeName);
}
