/*
 * Declares the commands this interactor accepts: initialization, moving to the next word,
 * favorites, closing, word and symbol selection by index, word and symbol audio playback, and
 * opening a symbol video.
 */
package com.alralia.alralia.modules.pronunciationdetails.interactor

interface PronunciationDetailsInteractorInput {
    fun initialize()

    fun requestNextWord()
    fun addToFavorites()
    fun removeFromFavorites()
    fun close()

    fun setCurrentWordIndex(index: Int)
    fun setCurrentWordByTextClick(index: Int)
    fun setCurrentSymbolIndex(position: Int)

    fun playSymbolAudio()
    fun stopSymbolAudio()

    fun playCurrentWordSound()
    fun stopCurrentWordSound()

    fun openSymbolWatchVideo()
}
