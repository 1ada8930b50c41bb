/*
 * Navigation contract for the phrase pack list, implemented by PhrasePackListRouter. It has one
 * method per destination screen plus close, so callers depend on this interface and not on Android
 * activities.
 */
package com.alralia.alralia.modules.phrasepacklist.router

import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface PhrasePackListRouterInput {

    fun close()

    fun openPhrasePack(packId: Int)

    fun openAchievement(achievement: AchievementItem)

    fun openStreakDayCompleted(streakProgress: StreakProgress)

    fun openPaywall()

    fun openContentFilterPicker(
        launcher: ActivityResultLauncher<ContentFilterRequest>,
        request: ContentFilterRequest
    )
}
