/*
 * Builds per-word pronunciation details for a phrase, ties each word and transcription symbol to
 * character ranges in the phrase and its transcription, and marks each symbol with a recognition
 * state. `initialize` must run first, because it fills the shared `pronunciationDetailsData` list
 * that every other method reads through the current word and symbol indices. Network calls run on
 * `Dispatchers.IO` inside the `MainScope`, and the code switches back to Main before calling the
 * presenter. The user's selections flow back in through the setters, which drive the presenter and
 * send analytics events.
 */
package com.alralia.alralia.modules.pronunciationdetails.interactor

import com.alralia.alralia.extensions.cleaned
import com.alralia.alralia.modules.pronunciationdetails.model.PronunciationDetailsItem
import com.alralia.alralia.modules.pronunciationdetails.model.TranscriptionElementItem
import com.alralia.alralia.modules.pronunciationdetails.networking.PronunciationDetailsNetworkingInput
import com.alralia.alralia.modules.pronunciationdetails.presenter.PronunciationDetailsPresenterInput
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.pronunciation.PronunciationServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines started with `launch` belong to the delegated `MainScope`, so each network block
 * names `Dispatchers.IO` explicitly.
 */
class PronunciationDetailsInteractor(
    private val presenter: PronunciationDetailsPresenterInput,
    private val networking: PronunciationDetailsNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val phraseText: String,
    private val phraseId: Int,
    private val phraseTranscription: String,
    private val pronunciationResults: List<Float>,
    private val sensitivity: Int,
    private val transcriptionElements: List<TranscriptionElement>
) : PronunciationDetailsInteractorInput, CoroutineScope by MainScope() {

    /**
     * Holds one item per word in phrase order; presenter positions are indices into this list.
     */
    private val pronunciationDetailsData = mutableListOf<PronunciationDetailsItem>()

    /**
     * A value of -1 means nothing is selected. The getters below use `getOrNull`, so any
     * out-of-range index yields null.
     */
    private var currentWordIndex = -1
    private var currentSymbolIndex = -1

    private val currentWord: PronunciationDetailsItem?
        get() = pronunciationDetailsData.getOrNull(currentWordIndex)

    /**
     * The symbol index is relative to the current word and is not reset when the word changes.
     */
    private val currentSymbol: TranscriptionElementItem?
        get() = currentWord?.transcriptionElements?.getOrNull(currentSymbolIndex)

    override fun initialize() {
        mixpanelAnalytics.PRONUNCIATION_DETAILS_VIEW(phraseText)

        // Punctuation is stripped so the word count can match the transcription. For example, "Hi,
        // there!" becomes ["Hi", "there"]. A double space yields an empty word, so the counts will
        // differ.
        val cleanedPhrase = phraseText.trim().replace("[.,:;?!]".toRegex(), "")
        val words = cleanedPhrase.split(" ")
        val transcription = phraseTranscription.trim().split(" ")

        // If the word count and the transcription count differ, words cannot be paired by
        // position, so the screen closes.
        if (words.size != transcription.size) {
            close()
            return
        }

        transcription.forEachIndexed { index, wordTranscription ->
            var wordLeft = wordTranscription.replace(".", "")
            val transcriptionElementItems = mutableListOf<TranscriptionElementItem>()
            // Split the word's transcription into known symbols, taking the first matching prefix each time
            while (wordLeft.isNotEmpty()) {
                // The first match in list order wins. If "t" is listed before "tʃ", then "tʃ"
                // splits into "t" followed by whatever matches "ʃ". An unknown character ends the
                // loop and drops the rest of the word.
                val symbol = transcriptionElements.firstOrNull { wordLeft.startsWith(prefix = it.symb, ignoreCase = true) } ?: break
                transcriptionElementItems.add(TranscriptionElementItem.createFromModel(symbol))
                wordLeft = wordLeft.substring(symbol.symb.length)
            }
            pronunciationDetailsData.add(PronunciationDetailsItem(words[index], wordTranscription, transcriptionElementItems))
        }

        if (pronunciationDetailsData.isNullOrEmpty()) {
            close()
            return
        }

        // Each search starts where the previous match ended, so repeated words map to successive
        // occurrences. In "to be or not to be", the second "to" is found at 13. A word that is not
        // found keeps its default range and does not move the start.
        var startIndex = 0
        pronunciationDetailsData.forEach {
            val index = phraseText.indexOf(it.word, startIndex = startIndex)
            if (index != -1) {
                it.wordStartIndex = index
                it.wordEndIndex = index + it.word.length
                startIndex = it.wordEndIndex
            }
        }

        startIndex = 0
        pronunciationDetailsData.forEach {
            // This works the same way on the transcription, using each word's transcription
            // including its dots.
            val index = phraseTranscription.indexOf(it.transcription, startIndex = startIndex)
            if (index != -1) {
                it.transcriptionStartIndex = index
                it.transcriptionEndIndex = index + it.transcription.length
                startIndex = it.transcriptionEndIndex

                var transcriptionStartIndex = 0
                it.transcriptionElements.forEach { element ->
                    val transcriptionIndex = it.transcription.indexOf(element.symb, startIndex = transcriptionStartIndex)
                    if (transcriptionIndex != -1) {
                        element.startIndex = it.transcriptionStartIndex + transcriptionIndex
                        element.endIndex = it.transcriptionStartIndex + transcriptionIndex + element.symb.length
                        transcriptionStartIndex = transcriptionIndex + element.symb.length
                    }
                }
            }
        }

        val recognitionResult =
            PronunciationServiceType.processRecognitionResult(transcription = phraseTranscription.cleaned, sensitivity = sensitivity, results = pronunciationResults)
        pronunciationDetailsData.forEach { pronunciationDetailsItem ->
            pronunciationDetailsItem.transcriptionElements.forEach {
                // The checks run in the order incorrect, error, correct, and a later match
                // overwrites an earlier one. So correct wins when a symbol is listed in several
                // sets.
                if (it.isIn(recognitionResult.incorrectIndices)) {
                    it.recognitionState = TranscriptionElementItem.RecognitionState.INCORRECT
                }
                if (it.isIn(recognitionResult.errorIndices)) {
                    it.recognitionState = TranscriptionElementItem.RecognitionState.ERROR
                }
                if (it.isIn(recognitionResult.correctIndices)) {
                    it.recognitionState = TranscriptionElementItem.RecognitionState.CORRECT
                }
            }
        }

        // The list items are updated on the IO thread and only presented after the switch to Main.
        launch (Dispatchers.IO) {
            if (phraseText.isNotEmpty() && phraseId != -1) {
                // If the response is null, the phrase and words are never presented, but the
                // loader is still hidden.
                networking.sentenceToWords(sentence = phraseText, phraseId = phraseId)?.let { response ->
                    response.data.forEachIndexed { index, data ->
                        pronunciationDetailsData.getOrNull(index)?.let {
                            it.wordId = data.id
                            it.favoriteId = data.favoriteId
                            it.availableInFavorites = data.favorites
                        }
                    }
                    withContext(Dispatchers.Main) {
                        presenter.presentPhraseText(phraseText = phraseText)
                        presenter.presentWords(words = this@PronunciationDetailsInteractor.pronunciationDetailsData)
                    }
                }
            } else {
                close()
                return@launch
            }
            withContext(Dispatchers.Main) {
                presenter.presentLoaderState(visible = false)
            }
        }
    }

    override fun setCurrentWordIndex(index: Int) {
        // The previous word is read before the index changes so the scroll event can name both
        // words.
        val previousWord = currentWord?.word
        currentWordIndex = index
        // For an out-of-range index nothing is selected, but progress and the highlight are still
        // presented.
        currentWord?.let { currentWord ->
            presenter.presentPhraseTextSelectedWord(startIndex = currentWord.wordStartIndex, endIndex = currentWord.wordEndIndex)
            presenter.presentSymbols(symbols = currentWord.transcriptionElements)
        }
        // Progress is 1-based, so index 0 gives 1. The next button is highlighted only on the last
        // word.
        presenter.presentScrollProgress(progress = currentWordIndex + 1)
        presenter.presentNextButtonHighlight(highlighted = currentWordIndex == pronunciationDetailsData.size - 1)

        val currentWord = currentWord?.word

        // The first selection, coming from -1, has no previous word and is not logged.
        if (previousWord != null && previousWord.isNotEmpty() && currentWord != null && currentWord.isNotEmpty()) {
            mixpanelAnalytics.PRONUNCIATION_DETAILS_SCROLL_WORD(phraseText, previousWord, currentWord)
        }
    }

    override fun setCurrentWordByTextClick(index: Int) {
        // -1 means the click did not land on a word.
        if (index != -1) {
            presenter.presentWordByIndex(index= index)
        }
    }

    override fun requestNextWord() {
        // On the last word, "next" closes the screen instead of advancing.
        if (currentWordIndex == pronunciationDetailsData.size - 1) {
            close()
        } else {
            presenter.presentNextWord()
        }
    }

    override fun playCurrentWordSound() {
        currentWord?.let { currentWord ->
            presenter.presentTextToSpeech(currentWord.word)
            mixpanelAnalytics.PRONUNCIATION_DETAILS_NATIVE_LISTENED_WORD(phraseText, currentWord.word)
        }
    }

    override fun stopCurrentWordSound() {
        presenter.presentTextToSpeechStop()
    }

    override fun setCurrentSymbolIndex(position: Int) {
        // Reselecting the same position gives "", which suppresses the scroll event. Otherwise the
        // previous symbol is read from the current word at the old index.
        val previousSymbolSymb = if (currentSymbolIndex != position) {
            currentSymbol?.symb
        } else {
            ""
        }
        currentSymbolIndex = position
        currentSymbol?.let { currentSymbol ->
            if (currentSymbol.watchVideoId != 0 && (currentSymbol.watchImageCover.isNotEmpty() || currentSymbol.watchVideoCover.isNotEmpty())) {
                presenter.presentSymbolWatchButton(imageCover = currentSymbol.watchImageCover, videoCover = currentSymbol.watchVideoCover)
            } else {
                presenter.hideSymbolWatchButton()
            }

            val currentSymbolSymb = currentSymbol.symb

            if (previousSymbolSymb.isNullOrEmpty().not()) {
                if (currentSymbolSymb.isNotEmpty()) {
                    mixpanelAnalytics.PRONUNCIATION_DETAILS_SCROLL_SYMBOL(
                        phraseText,
                        currentWord?.word ?: "",
                        previousSymbolSymb!!,
                        currentSymbolSymb
                    )
                }
            }
        }
    }

    override fun playSymbolAudio() {
        currentSymbol?.let { currentSymbol ->
            if (currentSymbol.audio.isNotEmpty()) {
                presenter.presentSymbolSoundButtonStop()
                presenter.presentSymbolAudioPlay(audio = currentSymbol.audio)
                mixpanelAnalytics.PRONUNCIATION_DETAILS_NATIVE_LISTENED_SYMBOL(phraseText, currentWord?.word ?: "", currentSymbol.symb)
            }
        }
    }

    override fun stopSymbolAudio() {
        presenter.presentSymbolAudioStop()
        presenter.presentSymbolSoundButtonPlay()
    }

    override fun openSymbolWatchVideo() {
        currentSymbol?.let { currentSymbol ->
            if (currentSymbol.watchVideoId != 0) {
                presenter.presentSymbolWatchVideo(watchVideoId = currentSymbol.watchVideoId)
            }
        }
    }

    override fun addToFavorites() {
        launch (Dispatchers.IO) {
            // The index and word are read when the coroutine starts, so the response updates that
            // word and that position. Without a `wordId`, which only `sentenceToWords` sets,
            // nothing is sent.
            val index = currentWordIndex
            val word = currentWord?: return@launch
            val wordId = word.wordId?: return@launch
            networking.addWordToFavorites(id = wordId)?.let { response ->
                if (response.ok) {
                    word.favoriteId = response.favoriteId
                    withContext(Dispatchers.Main) {
                        presenter.presentFavoritesButton(position = index, isAdded = true)
                    }
                }
            }
        }
    }

    override fun removeFromFavorites() {
        launch (Dispatchers.IO) {
            val index = currentWordIndex
            val word = currentWord?: return@launch
            // `favoriteId` comes from `sentenceToWords` or a successful add; if it is null there
            // is nothing to delete.
            val favoriteId = word.favoriteId?: return@launch
            networking.deleteFavorite(favoriteId = favoriteId)?.let { response ->
                if (response.ok) {
                    // Clearing the id lets a later add and remove cycle work on fresh ids.
                    word.favoriteId = null
                    withContext(Dispatchers.Main) {
                        presenter.presentFavoritesButton(position = index, isAdded = false)
                    }
                }
            }
        }
    }

    override fun close() {
        presenter.close()
    }
}
