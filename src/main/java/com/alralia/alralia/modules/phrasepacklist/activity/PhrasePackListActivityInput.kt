/*
 * Callbacks the phrase pack list's presentation layer uses to drive the screen. Some update what
 * is shown, such as the packs and the active filter. Others ask the screen to close or to move to
 * a pack, an achievement, a streak result, the paywall or the filter picker.
 */
package com.alralia.alralia.modules.phrasepacklist.activity

import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.phrasepacklist.model.PhrasePackListItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface PhrasePackListActivityInput
{
    fun close()
    fun displayPhrasePack(packId: Int)
    fun displayPhrasePacks(packs: List<PhrasePackListItem>)
    fun displayAchievement(achievement: AchievementItem)
    fun displayStreakDayCompleted(streakProgress: StreakProgress)
    fun displayPaywall()
    fun displayContentFilterPicker(contentFilterRequest: ContentFilterRequest)
    fun displayContentFilter(contentFilter: ContentFilter)
}
