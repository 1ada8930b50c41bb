/*
 * Loads the course list and the user's achievement progress each time the screen resumes, and
 * passes the results to the presenter. Both network calls run on the IO dispatcher, and their
 * results are handed to the presenter on the main thread. A missing course response closes the
 * module, while a missing achievement response is ignored. Coroutines run in a MainScope that the
 * class takes on by delegation.
 */
package com.alralia.alralia.modules.courselist.interactor

import com.alralia.alralia.modules.courselist.networking.CourseListNetworkingInput
import com.alralia.alralia.modules.courselist.presenter.CourseListPresenterInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.speak.Course
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CourseListInteractor(
    private val presenter: CourseListPresenterInput,
    private val networking: CourseListNetworkingInput,
    private val mixpanelAnalytics : MixpanelAnalyticsInput)
    : CourseListInteractorInput, CoroutineScope by MainScope()
{
    /**
     * Keeps the latest course fetch, so a new resume cancels a fetch that is still running before
     * it starts another.
     */
    private var initializationJob: Job? = null
    private fun initialize(){
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            val response = networking.getCourses()
            if (response != null) {
                withContext(Dispatchers.Main) {
                    presenter.presentCourseList(response.courses)
                }
            }else{
                // A null response is the only failure signal here, and it closes the module.
                withContext(Dispatchers.Main) { close() }
            }
        }
    }

    /**
     * The view event is logged first; the course fetch and the achievement check then run at the
     * same time.
     */
    override fun onResume() {
        mixpanelAnalytics.SPEAK_EXPERIENCES_VIEW()
        initialize()
        checkNewAchievements()
    }

    /**
     * This job is not kept, so a second resume does not cancel a check that is still running.
     */
    private fun checkNewAchievements(){
        launch(Dispatchers.IO) {
            val data = networking.getAchievementsProgress()?:return@launch
            val achievements = data.completed.map { AchievementItem(it) }
            withContext(Dispatchers.Main){
                // A streak is shown only when the response has one, and always before the
                // achievements.
                data.currentStreak?.let {
                    presenter.presentStreakDayCompleted(it)
                }
                achievements.forEach {
                    presenter.presentAchievement(it)
                    // Each completed achievement is shown and logged on its own, with the course
                    // list as the source.
                    mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(Source.COURSE_LIST, it.kind, it.level)
                }
            }
        }
    }

    /* --------------------------------------------------------------------------------------------- */
    /* #MARK: - CourseListInteractorInput */
    /* --------------------------------------------------------------------------------------------- */

    override fun requestCourse(course: Course) {
        // Only the course id goes to the presenter.
        presenter.presentCourse(course.id)
    }

    override fun close() {
        presenter.close()
    }
}
