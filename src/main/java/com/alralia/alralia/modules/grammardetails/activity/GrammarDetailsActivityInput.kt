/*
 * Declares the view operations that the grammar details logic drives: closing, toggling the
 * loader, and showing the recognized and corrected texts with their marked word indices and the
 * detail items.
 */
package com.alralia.alralia.modules.grammardetails.activity

import com.alralia.alralia.modules.grammardetails.model.GrammarDetailsItem
import com.alralia.alralia.networking.model.practice.WordIndex

interface GrammarDetailsActivityInput {

    fun close()

    fun displayLoaderState(visible: Boolean)

    fun displayGrammarDetails(
        recognizedText: String,
        correctedText: String,
        mistakeIndices: List<WordIndex>,
        improvedIndices: List<WordIndex>,
        grammarDetailsItems: List<GrammarDetailsItem>
    )

}
