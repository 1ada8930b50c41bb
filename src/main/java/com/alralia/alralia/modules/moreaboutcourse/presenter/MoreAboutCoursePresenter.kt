/*
 * Turns interactor output into calls on the course details view. The presenter holds the view only
 * through a weak reference, so once the view has been garbage collected every call does nothing.
 * Most methods pass their arguments straight through. Only the statistics method derives new
 * values, building one labelled, coloured bar item for each of the four categories.
 */
package com.alralia.alralia.modules.moreaboutcourse.presenter

import com.alralia.alralia.R
import com.alralia.alralia.modules.moreaboutcourse.activity.MoreAboutCourseActivityInput
import com.alralia.alralia.modules.moreaboutcourse.model.StatsItem
import com.alralia.alralia.networking.model.episodes.Benefit
import java.lang.ref.WeakReference

class MoreAboutCoursePresenter(private val activity: WeakReference<MoreAboutCourseActivityInput>) : MoreAboutCoursePresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun presentTitleImage(courseTitleImageUrl: String) {
        activity.get()?.setTitleImage(courseTitleImageUrl)
    }

    override fun presentCourseDescription(description: String) {
        activity.get()?.setCourseDescription(description)
    }

    override fun presentBenefitsList(benefits: List<Benefit>) {
        activity.get()?.setBenefitsData(benefits)
    }

    override fun presentEnglishLevel(englishLevel: String, englishLevelImageUrl: String) {
        activity.get()?.setEnglishLevel(englishLevel, englishLevelImageUrl)
    }

    override fun presentStatistics(courseStatsPhrasalVerbs: Int,
                                   courseStatsAdvancedVocabulary: Int,
                                   courseStatsSlang: Int,
                                   courseStatsIdioms: Int) {
        // Each percentage is value / max * 100, truncated toward zero. For example, counts 30, 60,
        // 15, 0 give a max of 60 and percentages 50, 100, 25, 0. When all four counts are 0, 0 /
        // 0f is NaN, which toInt turns into 0, so every bar shows 0.
        val max = arrayOf(
                courseStatsPhrasalVerbs,
                courseStatsAdvancedVocabulary,
                courseStatsSlang,
                courseStatsIdioms
        ).max()
        // Each percentage is relative to the largest of the four values
        val data = listOf(
                StatsItem(R.string.screen_course_about_phrasal_verbs, R.drawable.background_progress_gradient_orange, courseStatsPhrasalVerbs, (courseStatsPhrasalVerbs / max.toFloat() * 100).toInt()),
                StatsItem(R.string.screen_course_about_advanced_vocabulary, R.drawable.background_progress_gradient_blue, courseStatsAdvancedVocabulary, (courseStatsAdvancedVocabulary / max.toFloat() * 100).toInt()),
                StatsItem(R.string.screen_course_about_slang, R.drawable.background_progress_gradient_green, courseStatsSlang, (courseStatsSlang / max.toFloat() * 100).toInt()),
                StatsItem(R.string.screen_course_about_idioms, R.drawable.background_progress_gradient_pink, courseStatsIdioms, (courseStatsIdioms / max.toFloat() * 100).toInt())
        )

        activity.get()?.showCourseStats(data)
    }
}
