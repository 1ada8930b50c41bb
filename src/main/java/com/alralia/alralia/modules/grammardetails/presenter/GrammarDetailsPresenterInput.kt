/*
 * Declares what the grammar-details presenter accepts: loader visibility, the recognized and
 * corrected texts with their mistake and improved word indices plus detail items, and a close
 * request.
 */
package com.alralia.alralia.modules.grammardetails.presenter

import com.alralia.alralia.modules.grammardetails.model.GrammarDetailsItem
import com.alralia.alralia.networking.model.practice.WordIndex

interface GrammarDetailsPresenterInput {
    fun presentLoaderState(visible: Boolean)
    fun presentGrammarDetails(
        recognizedText: String,
        correctedText: String,
        mistakeIndices: List<WordIndex>,
        improvedIndices: List<WordIndex>,
        grammarDetailsItems: List<GrammarDetailsItem>
    )
    fun close()
}
