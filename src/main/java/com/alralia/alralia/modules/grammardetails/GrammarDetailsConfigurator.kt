/*
 * Wires up the grammar details screen. It builds the router and presenter around weak references
 * to the activity, takes shared analytics and local storage from the application, and reads the
 * texts and word-index lists from the launching intent. It then hands the finished interactor and
 * router back to the activity.
 */
package com.alralia.alralia.modules.grammardetails

import com.alralia.alralia.Application
import com.alralia.alralia.modules.grammardetails.activity.GrammarDetailsActivity
import com.alralia.alralia.modules.grammardetails.interactor.GrammarDetailsInteractor
import com.alralia.alralia.modules.grammardetails.presenter.GrammarDetailsPresenter
import com.alralia.alralia.modules.grammardetails.router.GrammarDetailsRouter
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.grammardetails.GrammarDetailsService
import java.lang.ref.WeakReference

object GrammarDetailsConfigurator {

    fun configure(activity: GrammarDetailsActivity) {
        val router = GrammarDetailsRouter(WeakReference(activity))

        val presenter = GrammarDetailsPresenter(WeakReference(activity))

        val application = activity.application as Application
        val analytics = application.mixpanelAnalytics
        val service = GrammarDetailsService()
        val localStorage = application.localStorage

        val recognizedText = getRecognizedText(activity)
        val correctedText = getCorrectedText(activity)
        val mistakeIndices = getMistakeIndices(activity)
        val improvedIndices = getImprovedIndices(activity)

        val interactor = GrammarDetailsInteractor(
            presenter = presenter,
            mixpanelAnalytics = analytics,
            grammarDetailsService = service,
            localStorage = localStorage,
            recognizedText = recognizedText,
            correctedText = correctedText,
            mistakeIndices = mistakeIndices,
            improvedIndices = improvedIndices
        )

        // Injection comes last, so the activity receives only fully built collaborators. Since the
        // presenter holds the activity only weakly, the activity's own references keep this module
        // alive.
        activity.configure(interactor, router)
    }

    @Suppress("DEPRECATION")
    private fun getRecognizedText(activity: GrammarDetailsActivity): String {
        // A missing extra becomes an empty string, so the interactor always receives non-null
        // text.
        return activity.intent.getStringExtra(GrammarDetailsActivity.RECOGNIZED_TEXT_EXTRA)
            ?: ""
    }

    @Suppress("DEPRECATION")
    private fun getCorrectedText(activity: GrammarDetailsActivity): String {
        return activity.intent.getStringExtra(GrammarDetailsActivity.CORRECTED_TEXT_EXTRA)
            ?: ""
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private fun getMistakeIndices(activity: GrammarDetailsActivity): List<WordIndex> {
        // A missing list extra becomes an empty list rather than null, so the interactor never has
        // to handle a null list of indices.
        return activity.intent.getParcelableArrayListExtra(GrammarDetailsActivity.MISTAKE_INDICES_EXTRA)
            ?: emptyList()
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private fun getImprovedIndices(activity: GrammarDetailsActivity): List<WordIndex> {
        return activity.intent.getParcelableArrayListExtra(GrammarDetailsActivity.IMPROVED_INDICES_EXTRA)
            ?: emptyList()
    }
}
