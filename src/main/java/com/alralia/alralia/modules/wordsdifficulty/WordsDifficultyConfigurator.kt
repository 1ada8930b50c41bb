/*
 * Wires the words-difficulty screen. It builds a router and a presenter that hold the activity
 * only through WeakReference, so neither keeps it from being garbage-collected. It passes the
 * presenter, the analytics object from the app's Application and the items from the launch intent
 * into an interactor, then hands the interactor and router back to the activity.
 */
package com.alralia.alralia.modules.wordsdifficulty

import com.alralia.alralia.Application
import com.alralia.alralia.modules.wordsdifficulty.activity.WordsDifficultyActivity
import com.alralia.alralia.modules.wordsdifficulty.interactor.WordsDifficultyInteractor
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.modules.wordsdifficulty.presenter.WordsDifficultyPresenter
import com.alralia.alralia.modules.wordsdifficulty.router.WordsDifficultyRouter
import java.lang.ref.WeakReference

object WordsDifficultyConfigurator {
    fun configure(activity: WordsDifficultyActivity) {
        val router = WordsDifficultyRouter(WeakReference(activity))
        val presenter = WordsDifficultyPresenter(WeakReference(activity)
        )
        activity.configure(
            WordsDifficultyInteractor(
                presenter,
                (activity.application as Application).mixpanelAnalytics,
                getWordsDifficultyItems(activity)
            ), router
        )
    }

    private fun getWordsDifficultyItems(activity: WordsDifficultyActivity): List<WordsDifficultyItem> {
        // A missing extra returns null, which orEmpty turns into an empty list.
        return activity.intent.getParcelableArrayListExtra<WordsDifficultyItem>(WordsDifficultyActivity.WORDS_DIFFICULTY_ITEMS_EXTRA)
            .orEmpty()
    }
}
