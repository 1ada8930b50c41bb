/*
 * Callbacks by which the episodes module's logic drives the screen: showing course data, the oscar
 * modal and list padding, and navigating to episode info, the paywall, a winback offer, course
 * details or an award. EpisodesActivity implements it, forwarding the navigation calls to its
 * router.
 */
package com.alralia.alralia.modules.episodes.activity;

import com.alralia.alralia.modules.myprogress.model.AchievementItem;
import com.alralia.alralia.networking.model.episodes.CourseData;
import com.alralia.alralia.services.analytics.mixpanel.model.Source;

public interface EpisodesActivityInput {

  void displayInitialData(CourseData courseData);

  void closeActivity();

  void displayEpisodeInfo(int episodeId);

  void displayOscarModal(boolean oscarModeUnlocked, int episodesOscarModeCountTotal, int episodesCountTotal, boolean hasOscar, boolean isWidget);

  void setEpisodeListPadding(int heightPx);

  void displayPaywall(Source source, String firstEpisodeName);

  void displayWinbackOffer(Source source, String firstEpisodeName);

  void openMoreAboutCourseActivity(CourseData courseData);

  void displayLoscarAward(AchievementItem achievementItem);
}
