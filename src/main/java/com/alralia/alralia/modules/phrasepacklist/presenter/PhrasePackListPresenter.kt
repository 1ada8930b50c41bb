/*
 * Forwards each presentation call to the activity, which is held through a WeakReference so the
 * presenter does not keep the screen alive. Every method reads the reference again at call time,
 * and once the activity has been collected the call is silently dropped. No data is transformed:
 * each argument reaches the matching display method unchanged.
 */
package com.alralia.alralia.modules.phrasepacklist.presenter

import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.phrasepacklist.activity.PhrasePackListActivityInput
import com.alralia.alralia.modules.phrasepacklist.model.PhrasePackListItem
import com.alralia.alralia.networking.model.streak.StreakProgress
import java.lang.ref.WeakReference

class PhrasePackListPresenter(private val activity: WeakReference<PhrasePackListActivityInput>) :
    PhrasePackListPresenterInput {

    /**
     * Closing goes through the same weak lookup, so it does nothing if the activity is already
     * gone.
     */
    override fun close() {
        activity.get()?.close()
    }

    override fun presentPhrasePack(packId: Int) {
        activity.get()?.displayPhrasePack(packId)
    }

    /**
     * The whole list is passed on each time, in the order received.
     */
    override fun presentPhrasePacks(packs: List<PhrasePackListItem>) {
        activity.get()?.displayPhrasePacks(packs)
    }

    override fun presentAchievement(achievement: AchievementItem) {
        activity.get()?.displayAchievement(achievement)
    }

    override fun presentStreakDayCompleted(streakProgress: StreakProgress) {
        activity.get()?.displayStreakDayCompleted(streakProgress)
    }

    override fun presentPaywall() {
        activity.get()?.displayPaywall()
    }

    override fun presentContentFilterPicker(contentFilterRequest: ContentFilterRequest) {
        activity.get()?.displayContentFilterPicker(contentFilterRequest)
    }

    /**
     * Like the picker request above, the filter passes through unchanged.
     */
    override fun presentContentFilter(contentFilter: ContentFilter) {
        activity.get()?.displayContentFilter(contentFilter)
    }
}
