/*
 * Lists the calls that move results onto the phrase pack list screen. PhrasePackListPresenter
 * implements each one by forwarding it to the activity's matching display method, so a method
 * added here must also be implemented there.
 */
package com.alralia.alralia.modules.phrasepacklist.presenter

import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.phrasepacklist.model.PhrasePackListItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface PhrasePackListPresenterInput {
    fun close()
    fun presentPhrasePack(packId: Int)
    /**
     * Takes the full list rather than single changes.
     */
    fun presentPhrasePacks(packs: List<PhrasePackListItem>)
    fun presentAchievement(achievement: AchievementItem)
    fun presentStreakDayCompleted(streakProgress: StreakProgress)
    fun presentPaywall()
    fun presentContentFilterPicker(contentFilterRequest: ContentFilterRequest)
    fun presentContentFilter(contentFilter: ContentFilter)
}
