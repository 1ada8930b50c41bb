/*
 * Declares the output side of the award screen: the calls that push the title, imagery,
 * achievement details and result text toward the view, plus closing and sharing.
 * AchievementAwardPresenter implements it.
 */
package com.alralia.alralia.modules.achievementaward.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementKind

interface AchievementAwardPresenterInput {
    fun close()
    fun presentTitle(isNewAchievement: Boolean)
    fun presentLogo(image: String)
    fun presentLogo(resId: Int)
    fun presentKind(kind: AchievementKind)
    fun presentLevel(level: Int)
    fun presentCourseLogo(image: String)
    fun presentResult(kind: AchievementKind, totalAmount: Int)
    fun presentResult(resId: Int)
    fun shareAchievement(shareImage: String)
}
