/*
 * Lists the requests the episodes screen sends to its interactor: load episodes, close, open
 * episode info, paywall, course details or award, and show course details if needed, then run a
 * completion.
 */
package com.alralia.alralia.modules.episodes.interactor;

import com.alralia.alralia.networking.model.episodes.CourseData;
import com.alralia.alralia.services.analytics.mixpanel.model.Source;

public interface EpisodesInteractorInput {
    void getEpisodes();
    void requestCloseActivity();
    void requestOpenEpisodeInfo(int episodeId);
    void requestPaywall(Source source, String episodeName);
    void requestMoreAboutCourseActivity(CourseData data);
    void requestLoscarAward();
    void showMoreAboutCourseIfNeeded(CourseData data, Runnable completion);
}
