/*
 * Lists the navigation the episodes module can ask for: going back, and opening the episode info,
 * paywall, winback offer, course details and award screens. EpisodesRouter implements it with
 * Intents.
 */
package com.alralia.alralia.modules.episodes.router;

import com.alralia.alralia.modules.myprogress.model.AchievementItem;
import com.alralia.alralia.networking.model.episodes.CourseData;
import com.alralia.alralia.services.analytics.mixpanel.model.Source;

public interface EpisodesRouterInput {
    void goBack();
    void openEpisodeInfo(int episodeId);
    void openPaywall(Source source, String episodeName);
    void openWinbackOffer(Source source, String episodeName);
    void openMoreAboutCourseActivity(CourseData data);
    void openLoscarAward(AchievementItem achievementItem);
}
