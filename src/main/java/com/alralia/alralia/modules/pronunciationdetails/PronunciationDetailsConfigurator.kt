/*
 * Wires the pronunciation details screen for its activity. The router and presenter hold the
 * activity weakly. The interactor gets the presenter, a networking layer on NetworkApi.service,
 * the app's Mixpanel analytics and six values unpacked from the launching Intent. The activity
 * then receives the interactor and router. The extra keys match those
 * PronunciationRouter.openPronunciationDetails writes, and a missing extra falls back to an empty
 * string, -1 or an empty list rather than failing.
 */
package com.alralia.alralia.modules.pronunciationdetails

import com.alralia.alralia.Application
import com.alralia.alralia.modules.pronunciationdetails.activity.PronunciationDetailsActivity
import com.alralia.alralia.modules.pronunciationdetails.interactor.PronunciationDetailsInteractor
import com.alralia.alralia.modules.pronunciationdetails.networking.PronunciationDetailsNetworking
import com.alralia.alralia.modules.pronunciationdetails.presenter.PronunciationDetailsPresenter
import com.alralia.alralia.modules.pronunciationdetails.router.PronunciationDetailsRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement

import java.lang.ref.WeakReference

object PronunciationDetailsConfigurator {
    fun configure(activity: PronunciationDetailsActivity) {
        val router = PronunciationDetailsRouter(WeakReference(activity))
        val presenter = PronunciationDetailsPresenter(WeakReference(activity))
        // The cast requires the activity's application to be this app's Application class;
        // otherwise it throws ClassCastException before the interactor is built.
        val app = activity.application as Application
        val interactor = PronunciationDetailsInteractor(
            presenter,
            PronunciationDetailsNetworking(NetworkApi.service),
            app.mixpanelAnalytics,
            getPhraseText(activity),
            getPhraseId(activity),
            getPhraseTranscription(activity),
            getPronunciationResults(activity),
            getSensitivity(activity),
            getTranscriptionElements(activity)
        )

        activity.configure(interactor, router)
    }

    private fun getPhraseText(activity: PronunciationDetailsActivity): String {
        return activity.intent.getStringExtra("PHRASE_TEXT_EXTRA") ?: ""
    }

    private fun getPhraseId(activity: PronunciationDetailsActivity): Int {
        // -1 stands for a missing id; sensitivity uses the same default.
        return activity.intent.getIntExtra("PHRASE_ID_EXTRA", -1)
    }

    private fun getPhraseTranscription(activity: PronunciationDetailsActivity): String {
        return activity.intent.getStringExtra("TRANSCRIPTION_EXTRA") ?: ""
    }

    private fun getPronunciationResults(activity: PronunciationDetailsActivity): List<Float> {
        // Reverses the router's toFloatArray; with no extra the list is empty.
        return activity.intent.getFloatArrayExtra("PRONUNCIATION_RESULTS_EXTRA")?.toList() ?: emptyList()
    }

    private fun getSensitivity(activity: PronunciationDetailsActivity): Int {
        return activity.intent.getIntExtra("SENSITIVITY_EXTRA", -1)
    }

    private fun getTranscriptionElements(activity: PronunciationDetailsActivity): List<TranscriptionElement> {
        return activity.intent.getParcelableArrayListExtra<TranscriptionElement>("TRANSCRIPTION_ELEMENTS_EXTRA") ?: emptyList()
    }
}
