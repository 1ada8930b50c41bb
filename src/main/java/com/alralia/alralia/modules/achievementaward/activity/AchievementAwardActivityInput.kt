/*
 * Defines the display and navigation calls the award screen accepts, so callers can drive it
 * through this interface; logo and result each take either a resource id or data.
 */
package com.alralia.alralia.modules.achievementaward.activity

import com.alralia.alralia.modules.myprogress.model.AchievementKind

interface AchievementAwardActivityInput {
    fun displayTitle(isNewAchievement: Boolean)
    fun displayLogo(resId: Int)
    fun displayLogo(image: String)
    fun displayKind(kind: AchievementKind)
    fun displayLevel(level: Int)
    fun displayCourseLogo(image: String)
    fun displayResult(kind: AchievementKind, totalAmount: Int)
    fun displayResult(resId: Int)
    fun shareAchievement(shareImage: String)
    fun close()
}
