/*
 * Forwards each presentation request to the favorites-add activity, turning every present call
 * into the matching display call with the same arguments. The activity is held through a
 * WeakReference, so the presenter does not keep the screen alive; once the activity is gone, every
 * call does nothing. No state is kept here, so calls reach the activity in the order they are made
 * and on the caller's thread.
 */
package com.alralia.alralia.modules.favoritesadd.presenter

import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivityInput
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordItem
import com.alralia.alralia.modules.favoritesadd.model.SelectableWordItem
import java.lang.ref.WeakReference

class FavoritesAddPresenter(private val activity: WeakReference<FavoritesAddActivityInput>) : FavoritesAddPresenterInput {
    override fun close() {
        // get() returns null after the activity has been collected, and the safe call then skips
        // the forward without error.
        activity.get()?.close()
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentPlay(text: String) {
        activity.get()?.displayPlay(text)
    }

    override fun presentStop() {
        activity.get()?.displayStop()
    }

    override fun presentPhraseCard(isAdded: Boolean, text: String, translation: String, showTranslation: Boolean) {
        activity.get()?.displayPhraseCard(isAdded, text, translation, showTranslation)
    }

    override fun presentAddRemoveButtons(isAdded: Boolean) {
        activity.get()?.displayAddRemoveButtons(isAdded)
    }

    override fun presentPhraseScreen() {
        activity.get()?.displayPhraseScreen()
    }

    override fun presentWordsScreen() {
        activity.get()?.displayWordsScreen()
    }

    override fun presentWords(words: List<FavoritesWordItem>, showTranslation: Boolean) {
        activity.get()?.displayWords(words, showTranslation)
    }

    override fun presentPhraseText(phraseText: String, selectableWordItems: List<SelectableWordItem>) {
        activity.get()?.displayPhraseText(phraseText, selectableWordItems)
    }

    /**
     * position is passed through untouched; nothing here checks it against a list.
     */
    override fun presentWordCard(position: Int, isAdded: Boolean) {
        activity.get()?.displayWordCard(position, isAdded)
    }

    override fun presentPlayButtons() {
        activity.get()?.displayPlayButtons()
    }

    override fun presentPhraseStopButton() {
        activity.get()?.displayPhraseStopButton()
    }

    override fun presentWordStopButton(position: Int) {
        activity.get()?.displayWordStopButton(position)
    }

    override fun presentWordByIndex(position: Int) {
        activity.get()?.displayWordByIndex(position)
    }
}
