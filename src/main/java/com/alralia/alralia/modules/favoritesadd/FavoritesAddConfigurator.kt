/*
 * Wires the add-to-favorites screen: the router and presenter get weak references to the activity,
 * and the interactor is built from the presenter, the shared network service, the application's
 * local storage and analytics, and the values read from the launching intent's extras. The
 * finished interactor and router are handed back to the activity through its configure method,
 * which is the only way it receives them. Missing string extras become empty strings, missing
 * numeric ids become -1, and a missing English level stays null.
 */
package com.alralia.alralia.modules.favoritesadd

import com.alralia.alralia.Application

import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivity
import com.alralia.alralia.modules.favoritesadd.interactor.FavoritesAddInteractor
import com.alralia.alralia.modules.favoritesadd.interactor.FavoritesAddInteractorInput
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.favoritesadd.networking.FavoritesAddNetworking
import com.alralia.alralia.modules.favoritesadd.presenter.FavoritesAddPresenter
import com.alralia.alralia.modules.favoritesadd.presenter.FavoritesAddPresenterInput
import com.alralia.alralia.modules.favoritesadd.router.FavoritesAddRouter
import com.alralia.alralia.modules.favoritesadd.router.FavoritesAddRouterInput
import com.alralia.alralia.networking.NetworkApi

import java.lang.ref.WeakReference

object FavoritesAddConfigurator {

    fun configure(activity: FavoritesAddActivity) {
        val router: FavoritesAddRouterInput = FavoritesAddRouter(WeakReference(activity))

        val presenter: FavoritesAddPresenterInput = FavoritesAddPresenter(WeakReference(activity))

        // The cast requires the activity's application to be this app's Application class; any
        // other type makes it throw ClassCastException.
        val appInstance = activity.application as Application
        // Arguments are positional and must follow the interactor constructor's order; several Int
        // ids and String texts sit side by side, so swapping two of them would still compile.
        val interactor: FavoritesAddInteractorInput = FavoritesAddInteractor(
            presenter,
            FavoritesAddNetworking(
                NetworkApi.service
            ),
            appInstance.localStorage,
            appInstance.mixpanelAnalytics,
            getPhraseText(activity),
            getPhraseTranslation(activity),
            getPhraseId(activity),
            getEnglishLevel(activity),
            getWordsAddedSource(activity),
            getTopicId(activity),
            getSpeakerName(activity),
            getPackId(activity),
            getEpisodeId(activity),
            getCourseName(activity),
            getTipId(activity)
        )

        activity.configure(interactor, router)
    }

    private fun getPhraseText(activity: FavoritesAddActivity): String {
        return activity.intent.getStringExtra("PHRASE_TEXT_EXTRA") ?: ""
    }

    private fun getPhraseTranslation(activity: FavoritesAddActivity): String {
        return activity.intent.getStringExtra("PHRASE_TRANSLATION_EXTRA") ?: ""
    }

    /**
     * Unlike the other ids, a missing phrase id falls back to 0 rather than -1.
     */
    private fun getPhraseId(activity: FavoritesAddActivity): Int =
        activity.intent.getIntExtra("PHRASE_ID_EXTRA", 0)

    private fun getEnglishLevel(activity: FavoritesAddActivity): String? =
        activity.intent.getStringExtra("ENGLISH_LEVEL_EXTRA")

    private fun getWordsAddedSource(activity: FavoritesAddActivity): FavoritesWordsAddedSource =
        activity.intent.getSerializableExtra("WORDS_ADDED_SOURCE_EXTRA") as FavoritesWordsAddedSource

    /**
     * -1 is the value the interactor receives when the launching screen did not pass a topic id.
     */
    private fun getTopicId(activity: FavoritesAddActivity): Int =
        activity.intent.getIntExtra("TOPIC_ID_EXTRA", -1)

    private fun getSpeakerName(activity: FavoritesAddActivity): String =
        activity.intent.getStringExtra("SPEAKER_NAME_EXTRA") ?: ""

    private fun getPackId(activity: FavoritesAddActivity): Int =
        activity.intent.getIntExtra("PACK_ID_EXTRA", -1)

    private fun getEpisodeId(activity: FavoritesAddActivity): Int =
        activity.intent.getIntExtra("EPISODE_ID_EXTRA", -1)

    private fun getCourseName(activity: FavoritesAddActivity): String =
        activity.intent.getStringExtra("COURSE_NAME_EXTRA") ?: ""

    private fun getTipId(activity: FavoritesAddActivity): Int =
        activity.intent.getIntExtra("TIP_ID_EXTRA", -1)
}
