/*
 * Wires up the words list screen by building a router and a presenter that both hold the activity
 * weakly. It then builds an interactor from the presenter, network access, the application's local
 * storage and analytics, and the pack settings read from the launch intent. The activity receives
 * the interactor and router last. So configure needs the activity's intent to be set, and its
 * application must be the app's Application subclass or the cast fails.
 */
package com.alralia.alralia.modules.wordslist

import com.alralia.alralia.Application
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordslist.activity.WordsListActivity
import com.alralia.alralia.modules.wordslist.interactor.WordsListInteractor
import com.alralia.alralia.modules.wordslist.interactor.WordsListInteractorInput
import com.alralia.alralia.modules.wordslist.networking.WordsListNetworking
import com.alralia.alralia.modules.wordslist.presenter.WordsListPresenter
import com.alralia.alralia.modules.wordslist.presenter.WordsListPresenterInput
import com.alralia.alralia.modules.wordslist.router.WordsListRouter
import com.alralia.alralia.modules.wordslist.router.WordsListRouterInput
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object WordsListConfigurator {
    fun configure(activity: WordsListActivity) {
        val router: WordsListRouterInput = WordsListRouter(WeakReference(activity))
        val presenter: WordsListPresenterInput = WordsListPresenter(WeakReference(activity))

        val application = activity.application as Application
        val interactor: WordsListInteractorInput = WordsListInteractor(presenter, WordsListNetworking(NetworkApi.service),
            application.localStorage, application.mixpanelAnalytics, getWordsPracticeKind(activity), getPackId(activity), getPackTitle(activity), getPackIcon(activity), getDifficulty(activity), getWordsCount(activity))

        activity.configure(interactor, router)
    }

    private fun getWordsPracticeKind(activity: WordsListActivity): WordsPracticeKind {
        // There is no default here: a missing or wrongly typed extra makes this cast throw instead
        // of falling back.
        return activity.intent.getSerializableExtra("PRACTICE_KIND_EXTRA") as WordsPracticeKind
    }

    private fun getPackId(activity: WordsListActivity): Int {
        // Missing numeric extras, here and for the words count, fall back to 0, and missing string
        // extras below become empty strings.
        return activity.intent.getIntExtra("PACK_ID_EXTRA", 0)
    }

    private fun getPackTitle(activity: WordsListActivity): String {
        return activity.intent.getStringExtra("PACK_TITLE_EXTRA") ?: ""
    }

    private fun getPackIcon(activity: WordsListActivity): String {
        return activity.intent.getStringExtra("PACK_ICON_EXTRA") ?: ""
    }

    private fun getDifficulty(activity: WordsListActivity): String {
        return activity.intent.getStringExtra("DIFFICULTY_EXTRA") ?: ""

    }

    private fun getWordsCount(activity: WordsListActivity): Int {
        return activity.intent.getIntExtra("WORDS_COUNT_EXTRA", 0)
    }
}
