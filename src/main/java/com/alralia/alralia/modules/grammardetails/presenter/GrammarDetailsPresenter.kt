/*
 * Passes loader visibility, grammar-details data and close requests straight to the activity,
 * which it holds only through a weak reference.
 */
package com.alralia.alralia.modules.grammardetails.presenter

import com.alralia.alralia.modules.grammardetails.activity.GrammarDetailsActivityInput
import com.alralia.alralia.modules.grammardetails.model.GrammarDetailsItem
import com.alralia.alralia.networking.model.practice.WordIndex
import java.lang.ref.WeakReference

class GrammarDetailsPresenter(
    private val activity: WeakReference<GrammarDetailsActivityInput>
) : GrammarDetailsPresenterInput {

    /**
     * Each method reaches the activity with get()?., so once the activity has been
     * garbage-collected the call does nothing instead of throwing.
     */
    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentGrammarDetails(
        recognizedText: String,
        correctedText: String,
        mistakeIndices: List<WordIndex>,
        improvedIndices: List<WordIndex>,
        grammarDetailsItems: List<GrammarDetailsItem>
    ) {
        // The five values go through unchanged and in the same order.
        activity.get()?.displayGrammarDetails(
            recognizedText,
            correctedText,
            mistakeIndices,
            improvedIndices,
            grammarDetailsItems
        )
    }

    override fun close() {
        activity.get()?.close()
    }
}
