/*
 * Builds the words practice screen's presenter, router and interactor, then hands the interactor
 * and router back to the screen. The presenter and router hold the screen weakly, while the
 * interactor receives app-wide analytics and local storage from the Application, together with
 * launch parameters read from the screen's intent. Configuration has to run once the intent is
 * available. The application object must be this app's Application class, or the casts throw.
 */
package com.alralia.alralia.modules.wordspractice

import com.alralia.alralia.Application
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordspractice.activity.WordsPracticeActivity
import com.alralia.alralia.modules.wordspractice.interactor.WordsPracticeInteractor
import com.alralia.alralia.modules.wordspractice.networking.WordsPracticeNetworking
import com.alralia.alralia.modules.wordspractice.presenter.WordsPracticePresenter
import com.alralia.alralia.modules.wordspractice.router.WordsPracticeRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.grammar.GrammarService
import com.alralia.alralia.services.recognizer.Recognizer
import com.alralia.alralia.services.remoteconfig.RemoteConfigService
import java.lang.ref.WeakReference

object WordsPracticeConfigurator {

    fun configure(activity: WordsPracticeActivity) {
        val presenter = WordsPracticePresenter(WeakReference(activity))
        val router = WordsPracticeRouter(WeakReference(activity))
        val interactor = WordsPracticeInteractor(
            presenter = presenter,
            mixpanelAnalytics = (activity.application as Application).mixpanelAnalytics,
            internalAnalyticsV2 = InternalAnalyticsV2(WeakReference(activity)),
            wordsPracticeNetworking = WordsPracticeNetworking(NetworkApi.service),
            localStorage = (activity.application as Application).localStorage,
            recognizer = Recognizer(activity, true),
            grammarService = GrammarService(),
            remoteConfigService = RemoteConfigService(),
            practiceKind = getPracticeKind(activity),
            packId = getPackId(activity),
            words = getWords(activity),
            difficulty = getDifficulty(activity),
            wordsCount = getWordsCount(activity),
            journeyItemId = getJourneyItemId(activity),
            journeyWordsType = getJourneyWordsType(activity),
            source = getSource(activity)
        )
        // The presenter is not handed to the screen; only the interactor holds it.
        activity.configure(interactor, router)
    }

    /**
     * This has no default: a missing or wrongly typed extra makes the cast throw. WordsListRouter
     * always sets it.
     */
    private fun getPracticeKind(activity: WordsPracticeActivity): WordsPracticeKind =
        activity.intent.getSerializableExtra("PRACTICE_KIND_EXTRA") as WordsPracticeKind

    /**
     * Defaults to 0 when the extra is absent.
     */
    private fun getPackId(activity: WordsPracticeActivity) =
        activity.intent.getIntExtra("PACK_ID_EXTRA", 0)

    /**
     * A missing array becomes an empty list. WordsListRouter never sets this extra, so launches
     * from the words list always get an empty list here.
     */
    private fun getWords(activity: WordsPracticeActivity) =
        activity.intent.getIntArrayExtra("WORDS_TO_LEARN_EXTRA")?.toList() ?: listOf()

    private fun getDifficulty(activity: WordsPracticeActivity) =
        activity.intent.getStringExtra("DIFFICULTY_EXTRA") ?: ""

    private fun getWordsCount(activity: WordsPracticeActivity) =
        activity.intent.getIntExtra("WORDS_COUNT_EXTRA", 0)

    /**
     * Absent journey extras yield 0 here and an empty string below. A launch from the words list
     * produces exactly these defaults.
     */
    private fun getJourneyItemId(activity: WordsPracticeActivity) =
        activity.intent.getIntExtra("JOURNEY_ITEM_ID_EXTRA", 0)

    private fun getJourneyWordsType(activity: WordsPracticeActivity) =
        activity.intent.getStringExtra("JOURNEY_WORDS_TYPE_EXTRA") ?: ""

    /**
     * As with the practice kind, a missing source makes the cast throw.
     */
    private fun getSource(activity: WordsPracticeActivity) =
        activity.intent.getSerializableExtra("ACTIVITY_SOURCE_EXTRA") as Source
}
