/*
 * Declares the commands a screen accepts for showing pronunciation details: loader visibility,
 * symbol and word lists, phrase text and selection, playback and video buttons, favorites state,
 * navigation, scrolling and text-to-speech. Callers push each piece of state through its own
 * method, and the interface holds no state of its own.
 */
package com.alralia.alralia.modules.pronunciationdetails.activity

import com.alralia.alralia.modules.pronunciationdetails.model.PronunciationDetailsItem
import com.alralia.alralia.modules.pronunciationdetails.model.TranscriptionElementItem

interface PronunciationDetailsActivityInput {
    fun displayLoaderState(visible: Boolean)
    fun displaySymbols(symbols: List<TranscriptionElementItem>)
    fun displayWords(words: List<PronunciationDetailsItem>)
    fun displayPhraseText(phraseText: String)
    fun displayNextButtonHighlight(highlighted: Boolean)
    fun displaySymbolWatchButton(imageCover: String, videoCover: String)
    fun hideSymbolWatchButton()
    fun displaySymbolAudioPlay(audio: String)
    fun displaySymbolAudioStop()
    fun displaySymbolWatchVideo(watchVideoId: Int)
    /**
     * Play and stop come as separate calls here, as they do for symbol audio and for
     * text-to-speech.
     */
    fun displaySymbolSoundButtonPlay()
    fun displaySymbolSoundButtonStop()
    fun displayFavoritesButton(position: Int, isAdded: Boolean)
    fun displayNextWord()
    fun displayPhraseTextSelectedWord(startIndex: Int, endIndex: Int)
    fun displayWordByIndex(index: Int)
    fun displayScrollProgress(progress: Int)
    fun close()
    fun textToSpeech(word: String)
    fun stopTextToSpeech()
}
