/*
 * Declares what the course details interactor can ask of its presenter: show the title image,
 * description, benefits, English level with an image URL and the four raw statistics counts, or
 * close the screen.
 */
package com.alralia.alralia.modules.moreaboutcourse.presenter

import com.alralia.alralia.networking.model.episodes.Benefit

interface MoreAboutCoursePresenterInput {

    fun close()

    fun presentTitleImage(courseTitleImageUrl: String)

    fun presentCourseDescription(description: String)

    fun presentBenefitsList(benefits: List<Benefit>)

    fun presentEnglishLevel(englishLevel: String, englishLevelImageUrl: String)

    fun presentStatistics(courseStatsPhrasalVerbs: Int, courseStatsAdvancedVocabulary: Int, courseStatsSlang: Int, courseStatsIdioms: Int)
}
