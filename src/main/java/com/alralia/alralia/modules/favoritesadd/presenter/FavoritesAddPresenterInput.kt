/*
 * Lists what the favorites-add logic can ask the screen to show: the loader, phrase and word
 * cards, add or remove buttons, play and stop states, and switches between the phrase and words
 * screens.
 */
package com.alralia.alralia.modules.favoritesadd.presenter

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordItem
import com.alralia.alralia.modules.favoritesadd.model.SelectableWordItem

interface FavoritesAddPresenterInput {
    fun close()
    fun presentPlay(text: String)
    fun presentStop()
    fun presentPhraseCard(
        isAdded: Boolean,
        text: String,
        translation: String,
        showTranslation: Boolean,
    )
    fun presentAddRemoveButtons(isAdded: Boolean)
    fun presentPhraseScreen()
    fun presentWordsScreen()
    fun presentWords(words: List<FavoritesWordItem>, showTranslation: Boolean)
    fun presentLoaderState(visible: Boolean)
    fun presentPhraseText(phraseText: String, selectableWordItems: List<SelectableWordItem>)
    /**
     * Methods that take a position identify one word by an integer index, which
     * FavoritesAddPresenter passes to the screen unchanged.
     */
    fun presentWordCard(position: Int, isAdded: Boolean)
    fun presentPlayButtons()
    fun presentPhraseStopButton()
    fun presentWordStopButton(position: Int)
    fun presentWordByIndex(position: Int)
}
