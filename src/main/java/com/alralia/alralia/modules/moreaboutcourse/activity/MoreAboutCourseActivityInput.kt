/*
 * Declares the calls the more-about-course screen accepts: closing it and filling its title image,
 * description, benefits, English level and stats sections.
 */
package com.alralia.alralia.modules.moreaboutcourse.activity

import com.alralia.alralia.modules.moreaboutcourse.model.StatsItem
import com.alralia.alralia.networking.model.episodes.Benefit

interface MoreAboutCourseActivityInput {
    fun close()
    fun setTitleImage(courseTitleImageUrl: String)
    fun setCourseDescription(description: String)
    fun setBenefitsData(benefits: List<Benefit>)
    fun setEnglishLevel(englishLevel: String, englishLevelImageUrl: String)
    fun showCourseStats(statsItems: List<StatsItem>)
}
