/*
 * Loads one course off the main thread and hands it to the presenter, then reports which Oscar
 * modal state applies. Later user actions read the same cached course: opening an episode, the
 * paywall, the course intro screen and the award. Requests that need the course return early or do
 * nothing until getEpisodes has stored a non-null course.
 */
package com.alralia.alralia.modules.episodes.interactor

import android.os.Handler
import android.os.Looper

import com.alralia.alralia.modules.episodes.networking.EpisodesNetworkingInput
import com.alralia.alralia.modules.episodes.presenter.EpisodesPresenterInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.networking.model.episodes.CourseData
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EpisodesInteractor(
    private val networking: EpisodesNetworkingInput,
    internal val presenter: EpisodesPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    private val paywallService: PaywallServiceInput,
    private val courseId: Int
) : EpisodesInteractorInput, CoroutineScope by MainScope() {

    private var initializationJob: Job? = null

    private val user: UserInput = User()

    private var course: CourseData? = null

    private var hasOscar: Boolean = false

    override fun getEpisodes() {
        initializationJob?.cancel()
        // Cancelling any earlier load first means only the latest request writes course and
        // presents. The fetch runs on IO and presenting switches back to Main. If the fetch
        // returns null, nothing is logged or presented.
        initializationJob = launch(Dispatchers.IO) {
            course = networking.getCourse(courseId)

            if (course != null) {
                mixpanelAnalytics.SPEAK_EXPERIENCES_EPISODE_LIST(courseId)

                withContext(Dispatchers.Main) {
                    presenter.presentInitialData(course)

                    showOscarModal()
                }
            }
        }
    }

    // Counts episodes with an Oscar quality of at least 80 and marks the matching modal as shown
    internal fun showOscarModal() {
        val oscarEpisodesCount = course?.episodes?.count { (it.progress?.oscarQuality ?: 0f) >= 80 } ?: 0
        // Progress means an episode passed at least one tip, or has a progress record while having
        // no tips at all. For example, progress present with tipsCount 0 counts even though
        // tipsPassed is 0.
        val hasProgress = course?.episodes?.any { (it.progress?.tipsPassed ?: 0) > 0 || (it.progress != null && it.tipsCount == 0) } ?: false

        // Each flag is read before being set to true, so the presenter learns whether this is the
        // first display. Only one flag is touched, and Oscar episodes take priority over plain
        // progress. With neither, hasBeenShown is true.
        val hasBeenShown = if (oscarEpisodesCount > 0) {
            val result = localStorage.getOscarProgressShown(user.id)
            localStorage.setOscarProgressShown(user.id, true)
            result
        } else if (hasProgress) {
            val result = localStorage.getOscarUnlockedShown(user.id)
            localStorage.setOscarUnlockedShown(user.id, true)
            result
        } else true

        presenter.presentOscarModal(hasProgress, oscarEpisodesCount, course!!.episodes.size, hasOscar, hasBeenShown)
    }

    override fun requestCloseActivity() {
        presenter.closeActivity()
    }

    override fun requestOpenEpisodeInfo(position: Int) {
        val course = course ?: return
        // getOrNull turns an out-of-range position into a no-op.
        val episodeData = course.episodes.getOrNull(position) ?: return
        presenter.presentEpisodeInfo(episodeData.id)
    }

    override fun requestPaywall(source: Source, episodeName: String) {
        // No paywall info or type NONE shows nothing, a winback offer gets its own screen, and any
        // other type gets the standard paywall.
        when (paywallService.currentPaywallInfo?.paywallType) {
            null, PaywallType.NONE -> return
            PaywallType.WINBACK_OFFER -> presenter.presentWinbackOffer(source, episodeName)
            else -> presenter.presentPaywall(source, episodeName)
        }
    }

    override fun showMoreAboutCourseIfNeeded(courseData: CourseData, callback: Runnable) {
        // The flag is keyed by user id and course id, and is set before opening, so the screen
        // appears once per user and course.
        if (!localStorage.getMoreAboutCourseShown(user.id, courseId.toString())) {
            localStorage.setMoreAboutCourseShown(user.id, courseId.toString(), true)

            // The callback fires 500 ms later on the main looper while the intro screen is
            // requested at once. Otherwise the callback runs synchronously.
            Handler(Looper.getMainLooper()).postDelayed(callback, 500)

            requestMoreAboutCourseActivity(courseData)
        } else {
            callback.run()
        }
    }

    override fun requestMoreAboutCourseActivity(courseData: CourseData) {
        presenter.presentMoreAboutCourseActivity(courseData)
    }

    override fun requestLoscarAward() {
        if (course != null) {
            // Missing images fall back to empty strings.
            val achievementItem = AchievementItem(
                kind = AchievementKind.LOSCAR_AWARDS,
                image = course!!.courseTitleImage_190_80 ?: "",
                shareImage = course!!.shareImage ?: "",
                courseId = course!!.id,
            )

            presenter.presentLoscarAward(achievementItem)

            mixpanelAnalytics.ACHIEVEMENTS_VIEW_LOSCAR(Source.EPISODE_LIST, course!!.title)
        }
    }
}
