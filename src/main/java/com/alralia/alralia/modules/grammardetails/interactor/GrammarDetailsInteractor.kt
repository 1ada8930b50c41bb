/*
 * Fetches grammar explanations for a recognized sentence and its correction, then passes them to
 * the presenter. initialize runs the service call on the IO dispatcher inside a scope backed by
 * MainScope. It wraps each result as a collapsed view item, then switches to the main thread to
 * present the texts, the mistake and improved word indices and the items, and turns the loader
 * off. requestToClose simply forwards to the presenter.
 */
package com.alralia.alralia.modules.grammardetails.interactor

import com.alralia.alralia.modules.grammardetails.model.GrammarDetailsItem
import com.alralia.alralia.modules.grammardetails.presenter.GrammarDetailsPresenterInput
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.grammardetails.GrammarDetailsServiceType
import com.alralia.alralia.services.localstorage.LocalStorageInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GrammarDetailsInteractor(
    val presenter: GrammarDetailsPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val grammarDetailsService: GrammarDetailsServiceType,
    private val localStorage: LocalStorageInput,
    val recognizedText: String,
    val correctedText: String,
    val mistakeIndices: List<WordIndex>,
    val improvedIndices: List<WordIndex>
) : GrammarDetailsInteractorInput, CoroutineScope by MainScope() {

    override fun initialize() {
        launch(Dispatchers.IO) {
            // Needs localStorage.currentLanguage to be set, since a null throws inside the
            // coroutine before anything is presented.
            val details = grammarDetailsService.getGrammarDetails(
                localStorage.currentLanguage!!,
                recognizedText,
                correctedText
            )?.map {
                GrammarDetailsItem(item = it, isExpanded = false)
            }.orEmpty()

            // The first item starts expanded
            details.firstOrNull()?.isExpanded = true

            withContext(Dispatchers.Main) {
                presenter.presentGrammarDetails(
                    recognizedText,
                    correctedText,
                    mistakeIndices,
                    improvedIndices,
                    details
                )

                presenter.presentLoaderState(false)
            }
        }
    }

    override fun requestToClose() {
        presenter.close()
    }
}
