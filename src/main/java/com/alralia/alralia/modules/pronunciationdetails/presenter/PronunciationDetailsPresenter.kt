/*
 * Forwards each presentation request to the activity held through a weak reference, making one
 * call per method and passing the arguments through unchanged. Because the reference is weak, the
 * activity can be garbage-collected while this presenter still exists. Every method then does
 * nothing, so calls made after the activity is gone are silently dropped rather than failing. No
 * state is kept beyond that reference, and no order of calls is enforced.
 */
package com.alralia.alralia.modules.pronunciationdetails.presenter

import com.alralia.alralia.modules.pronunciationdetails.activity.PronunciationDetailsActivityInput
import com.alralia.alralia.modules.pronunciationdetails.model.PronunciationDetailsItem
import com.alralia.alralia.modules.pronunciationdetails.model.TranscriptionElementItem
import java.lang.ref.WeakReference

/**
 * Holding the activity only weakly means this presenter does not by itself keep the activity
 * reachable.
 */
class PronunciationDetailsPresenter(private val activity: WeakReference<PronunciationDetailsActivityInput>) :
    PronunciationDetailsPresenterInput {
    override fun close() {
        // get() is read again on every call instead of being cached, so each call checks whether
        // the activity is still alive at that moment.
        activity.get()?.close()
    }

    override fun presentScrollProgress(progress: Int) {
        activity.get()?.displayScrollProgress(progress)
    }

    override fun presentNextWord() {
        activity.get()?.displayNextWord()
    }

    override fun presentWordByIndex(index: Int) {
        activity.get()?.displayWordByIndex(index)
    }

    override fun presentNextButtonHighlight(highlighted: Boolean) {
        activity.get()?.displayNextButtonHighlight(highlighted)
    }

    override fun presentTextToSpeech(word: String) {
        activity.get()?.textToSpeech(word)
    }

    override fun presentTextToSpeechStop() {
        activity.get()?.stopTextToSpeech()
    }

    override fun presentPhraseText(phraseText: String) {
        activity.get()?.displayPhraseText(phraseText)
    }

    override fun presentWords(words: List<PronunciationDetailsItem>) {
        activity.get()?.displayWords(words)
    }

    /**
     * Both indices pass through without range checks, and the activity alone decides how they mark
     * the selected word in the phrase text.
     */
    override fun presentPhraseTextSelectedWord(startIndex: Int, endIndex: Int) {
        activity.get()?.displayPhraseTextSelectedWord(startIndex, endIndex)
    }

    override fun presentSymbols(symbols: List<TranscriptionElementItem>) {
        activity.get()?.displaySymbols(symbols)
    }

    override fun presentSymbolSoundButtonPlay() {
        activity.get()?.displaySymbolSoundButtonPlay()
    }

    override fun presentSymbolSoundButtonStop() {
        activity.get()?.displaySymbolSoundButtonStop()
    }

    override fun presentSymbolAudioPlay(audio: String) {
        activity.get()?.displaySymbolAudioPlay(audio)
    }

    override fun presentSymbolAudioStop() {
        activity.get()?.displaySymbolAudioStop()
    }

    /**
     * Both cover strings are forwarded as given, and hideSymbolWatchButton is the separate call
     * that undoes this.
     */
    override fun presentSymbolWatchButton(imageCover: String, videoCover: String) {
        activity.get()?.displaySymbolWatchButton(imageCover, videoCover)
    }

    override fun hideSymbolWatchButton() {
        activity.get()?.hideSymbolWatchButton()
    }

    override fun presentSymbolWatchVideo(watchVideoId: Int) {
        activity.get()?.displaySymbolWatchVideo(watchVideoId)
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    /**
     * Position and isAdded pass straight through with no bounds check against any displayed list.
     */
    override fun presentFavoritesButton(position: Int, isAdded: Boolean) {
        activity.get()?.displayFavoritesButton(position, isAdded)
    }
}
