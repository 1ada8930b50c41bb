/*
 * Builds the chat-practice screen's object graph. It creates the router and presenter around weak
 * references to the activity, then instantiates the recognizer, pronunciation, linking,
 * intonation, grammar and remote-config services and the networking layer. These pass into the
 * interactor along with application-wide local storage, proxy and analytics. Chat parameters are
 * read from the launching intent through private extension helpers, and configure finishes by
 * handing the interactor and router back to the activity.
 */
package com.alralia.alralia.modules.chatpractice

import com.alralia.alralia.Application
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.chatpractice.interactor.ChatPracticeInteractor
import com.alralia.alralia.modules.chatpractice.networking.ChatPracticeNetworking
import com.alralia.alralia.modules.chatpractice.presenter.ChatPracticePresenter
import com.alralia.alralia.modules.chatpractice.router.ChatPracticeRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal.InternalAnalytics
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.grammar.GrammarService
import com.alralia.alralia.services.intonation.IntonationService
import com.alralia.alralia.services.linking.LinkingService
import com.alralia.alralia.services.pronunciation.PronunciationService
import com.alralia.alralia.services.recognizer.Recognizer
import com.alralia.alralia.services.remoteconfig.RemoteConfigService
import java.lang.ref.WeakReference

object ChatPracticeConfigurator {
    fun configure(activity: ChatPracticeActivity) {
        val router = ChatPracticeRouter(WeakReference(activity))
        // The presenter and router each hold only a weak reference, so the objects built here do
        // not keep the activity alive.
        val presenter = ChatPracticePresenter(WeakReference(activity))
        // This cast throws ClassCastException if the running application object is not this app's
        // Application class.
        val application = activity.application as Application
        val recognizer = Recognizer(activity, true)
        val pronunciationService = PronunciationService(false)
        val linkingService = LinkingService()
        val intonationService = IntonationService()
        val grammarService = GrammarService()
        val remoteConfigService = RemoteConfigService()
        val chatPracticeNetworking = ChatPracticeNetworking(NetworkApi.service)

        val interactor = ChatPracticeInteractor(
            presenter = presenter,
            localStorage = application.localStorage,
            chatPracticeNetworking = chatPracticeNetworking,
            recognizer = recognizer,
            pronunciationService = pronunciationService,
            linkingService = linkingService,
            intonationService = intonationService,
            grammarService = grammarService,
            remoteConfigService = remoteConfigService,
            proxy = application.proxy,
            mixpanelAnalytics = application.mixpanelAnalytics,
            internalAnalytics = InternalAnalytics(WeakReference(activity)),
            internalAnalyticsV2 = InternalAnalyticsV2(WeakReference(activity)),
            chatId = activity.getChatId(),
            chatDifficulty = activity.getChatDifficulty(),
            challengeId = activity.getChallengeId(),
            isFreeSpeaking = activity.getIsFreeSpeaking(),
            source = activity.getSource()
        )

        activity.configure(interactor, router)
    }

    /**
     * A missing extra yields chat id 0 rather than failing.
     */
    private fun ChatPracticeActivity.getChatId() = intent.getIntExtra("CHAT_ID_EXTRA", 0)

    /**
     * A missing difficulty becomes an empty string, so the interactor never receives null.
     */
    private fun ChatPracticeActivity.getChatDifficulty() = intent.getStringExtra("CHAT_DIFFICULTY_EXTRA") ?: ""

    /**
     * The hasExtra check separates an absent challenge from an id of 0. An absent extra gives
     * null, while an extra holding 0 stays 0.
     */
    private fun ChatPracticeActivity.getChallengeId() =
            if (intent.hasExtra("CHALLENGE_ID_EXTRA")) intent.getIntExtra("CHALLENGE_ID_EXTRA", 0) else null

    private fun ChatPracticeActivity.getIsFreeSpeaking() =
        intent.getBooleanExtra("IS_FREE_SPEAKING_EXTRA", false)

    /**
     * The cast throws if the extra is absent, because null cannot be cast to the non-null Source
     * type. Any intent that opens this screen must therefore supply the extra.
     */
    private fun ChatPracticeActivity.getSource() =
        intent.getSerializableExtra("ACTIVITY_SOURCE_EXTRA") as Source
}
