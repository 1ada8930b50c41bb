/*
 * Declares the calls the my-progress screen makes into its interactor: setup and resume hooks,
 * icon and favorites refreshes, streak sharing, closing, and opening an achievement, an
 * achievement list or settings.
 */
package com.alralia.alralia.modules.myprogress.interactor

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind

interface MyProgressInteractorInput {
    fun onResume()
    fun requestCurrentIconUpdate()
    fun requestFavoritesList()
    fun requestChangeIcon()
    fun requestShareStreak()
    fun requestClose()
    fun initialize()
    fun openAchievement(item: AchievementItem)
    fun openAchievementList(kind: AchievementKind)
    fun openSettings()
}
