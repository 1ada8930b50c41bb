/*
 * Lists the calls a presenter must offer to show this module's state: scroll progress, word
 * navigation, text-to-speech, phrase text and its selected word, transcription symbols with their
 * audio and watch video, the loader and favorites. The implementation shown forwards each one to
 * an activity.
 */
package com.alralia.alralia.modules.pronunciationdetails.presenter

import com.alralia.alralia.modules.pronunciationdetails.model.PronunciationDetailsItem
import com.alralia.alralia.modules.pronunciationdetails.model.TranscriptionElementItem

interface PronunciationDetailsPresenterInput {
    fun close()
    fun presentScrollProgress(progress: Int)
    fun presentNextWord()
    fun presentWordByIndex(index: Int)
    fun presentNextButtonHighlight(highlighted: Boolean)
    fun presentTextToSpeech(word: String)
    fun presentTextToSpeechStop()
    fun presentPhraseText(phraseText: String)
    fun presentWords(words: List<PronunciationDetailsItem>)
    /**
     * No range is declared for startIndex and endIndex here, so implementations receive them
     * exactly as given.
     */
    fun presentPhraseTextSelectedWord(startIndex: Int, endIndex: Int)
    fun presentSymbols(symbols: List<TranscriptionElementItem>)
    fun presentSymbolSoundButtonPlay()
    fun presentSymbolSoundButtonStop()
    fun presentSymbolAudioPlay(audio: String)
    fun presentSymbolAudioStop()
    fun presentSymbolWatchButton(imageCover: String, videoCover: String)
    fun hideSymbolWatchButton()
    fun presentSymbolWatchVideo(watchVideoId: Int)
    fun presentLoaderState(visible: Boolean)
    fun presentFavoritesButton(position: Int, isAdded: Boolean)
}
