/*
 * Drives a screen for adding a phrase and its single words to favorites. initialize collapses
 * whitespace in the phrase and fetches the server's word breakdown on the IO dispatcher. From it,
 * it builds the favoritable word list, a token mapping and the character ranges for highlighting,
 * then presents everything on the main thread. Later requests (play, add, remove, kind switch,
 * word switch, text click) all read the same state: currentItemKind, currentWordIndex,
 * phraseFavoriteId and the favoriteId stored in each wordsData entry. Until the fetch completes,
 * those lists are empty, so word lookups return null and word requests do nothing.
 */
package com.alralia.alralia.modules.favoritesadd.interactor

import android.os.Handler
import android.os.Looper

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordItem
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.favoritesadd.model.SelectableWordItem
import com.alralia.alralia.modules.favoritesadd.networking.FavoritesAddNetworkingInput
import com.alralia.alralia.modules.favoritesadd.presenter.FavoritesAddPresenterInput
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.networking.model.favorites.SentenceToWordsResponseItem
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * Coroutines launched here use the MainScope this class delegates to; network work switches to
 * Dispatchers.IO and each result is handed back with withContext(Dispatchers.Main). The topic,
 * pack, episode, course and tip values feed only the analytics properties in sendWordsAddedEvent.
 */
class FavoritesAddInteractor(
    private val presenter: FavoritesAddPresenterInput,
    private val networking: FavoritesAddNetworkingInput,
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,

    private var phraseText: String,
    private val phraseTranslation: String,
    private val phraseId: Int,
    private val englishLevel: String?,

    private val wordsAddedSource: FavoritesWordsAddedSource,

    private val topicId: Int,
    private val speakerName: String,

    private val packId: Int,

    private val episodeId: Int,
    private val courseName: String,

    private val tipId: Int,

    ) : FavoritesAddInteractorInput, CoroutineScope by MainScope() {

    /**
     * A null value means the phrase is not in favorites; every phrase add/remove button state is
     * derived from this.
     */
    private var phraseFavoriteId: Int? = null

    /**
     * Decides whether play, add and remove act on the whole phrase or on the current word.
     */
    private var currentItemKind: FavoritesItemKind = FavoritesItemKind.PHRASE

    /**
     * Server entries in phrase order; add and remove write favoriteId back into these objects, so
     * they are the source of truth for each word's added state.
     */
    private var wordsData: List<SentenceToWordsResponseItem> = listOf()
    /**
     * Holds only entries whose favorites flag is true, so currentWordIndex indexes this list and
     * indexInData points back into wordsData.
     */
    private var wordItems: List<FavoritesWordItem> = listOf()
    /**
     * Built parallel to wordsData (entry i of one matches entry i of the other), holding each
     * entry's character range in phraseText and its highlight state.
     */
    private val selectableWordItems = mutableListOf<SelectableWordItem>()

    private var currentWordIndex: Int = 0

    /**
     * For each wordsData entry, the half-open range of space-separated token positions it covers
     * in phraseText.
     */
    private var wordsDataToOriginalPhraseWordsMapping: List<WordIndex> = listOf()

    override fun initialize() {
        // Without text or an id there is nothing to break down, so the screen closes at once.
        if (phraseText.isEmpty() || phraseId == 0) {
            close()
            return
        }

        // Collapses runs of whitespace to one space so that splitting on " " gives the tokens, and
        // the one-space assumption in the offset loop below holds; "take  off" becomes "take off".
        phraseText = phraseText.replace("\\s+".toRegex(), " ")

        // A null response closes the screen on the main thread instead of presenting empty data.
        launch(Dispatchers.IO) {
            val response = networking.sentenceToWords(
                sentence = phraseText,
                phraseId = phraseId,
                englishLevel = englishLevel,
            ) ?: return@launch withContext(Dispatchers.Main) { close() }

            phraseFavoriteId = response.phraseFavoriteID
            wordsData = response.data

            // Entries [a (favorites), b (not), c (favorites)] give two items with indexInData 0
            // and 2; b stays in wordsData but gets no card.
            wordItems = wordsData.mapIndexedNotNull { index, wordData ->
                if (wordData.favorites) {
                    FavoritesWordItem(
                        text = wordData.word,
                        translation = wordData.translation ?: "",
                        description = wordData.description?.joinToString(separator = "\n") ?: "",
                        isAdded = wordData.favoriteId != null,
                        indexInData = index,
                    )
                } else {
                    null
                }
            }

            // Tokens of the normalized phrase, indexed by the ranges in
            // wordsDataToOriginalPhraseWordsMapping.
            val originalPhraseWords = phraseText.split(" ").filter { it.isNotEmpty() }

            run {
                var start = 0
                // Assumes the entries follow the phrase's word order. Entries "take off" and "now"
                // give [0,2) and [2,3), because each range starts where the previous one ended.
                wordsDataToOriginalPhraseWordsMapping = wordsData.map { wordData ->
                    val wordsSplit = wordData.word.split(" ").filter { it.isNotEmpty() }
                    val end = start + wordsSplit.size
                    val mapping = WordIndex(start = start, end = end)
                    start = end

                    mapping
                }
            }

            // Any exception here is swallowed, so the screen is still presented with whatever
            // ranges were built.
            try {
                var start = 0
                wordsDataToOriginalPhraseWordsMapping.forEachIndexed { index, mapping ->
                    val wordData = wordsData.getOrNull(index)

                    // end is the exclusive end character offset of this entry in phraseText:
                    // start, plus its word lengths, plus one space between each pair of words. For
                    // "take off now" with entries "take off" and "now": 0+7+2-1 = 8, then next
                    // start is 9 and 9+3+1-1 = 12. If the server's words cover more tokens than
                    // the phrase has, subList throws and the list stops at the entries built so
                    // far.
                    val end = start + originalPhraseWords.subList(mapping.start, mapping.end)
                        .sumOf { it.length } + mapping.end - mapping.start - 1
                    // Entries that cannot be favorited are DISABLED, so they are never picked as
                    // the initial selection.
                    selectableWordItems.add(
                        SelectableWordItem(
                            if (wordData != null && wordData.favorites) SelectableWordItem.State.NORMAL else SelectableWordItem.State.DISABLED,
                            start,
                            end,
                        )
                    )
                    start = end + 1 // For space symbol
                }
            } catch (e: Exception) {
            }

            // Selects the first favoritable entry, which is the same word that currentWordIndex 0
            // points to in wordItems.
            selectableWordItems.find { it.state != SelectableWordItem.State.DISABLED }?.let {
                it.state = SelectableWordItem.State.SELECTED
            }

            withContext(Dispatchers.Main) {
                bindPhraseScreen(phraseFavoriteId != null)

                presenter.presentWords(
                    words = wordItems,
                    showTranslation = localStorage.currentLanguage != "en",
                )
                presenter.presentPhraseText(phraseText = phraseText, selectableWordItems = selectableWordItems)
                presenter.presentLoaderState(visible = false)
            }
        }
    }

    private fun bindPhraseScreen(isAdded: Boolean) {
        presenter.presentPhraseCard(
            isAdded = isAdded,
            text = phraseText,
            translation = phraseTranslation,
            showTranslation = localStorage.currentLanguage != "en",
        )
        presenter.presentAddRemoveButtons(isAdded = isAdded)
    }

    /**
     * The add/remove buttons follow the result only if the user is still on the card that started
     * the request; otherwise only that card's own state changes.
     */
    private fun bindWordCard(index: Int, isAdded: Boolean) {
        presenter.presentWordCard(position = index, isAdded = isAdded)

        if (index == currentWordIndex) {
            presenter.presentAddRemoveButtons(isAdded = isAdded)
        }
    }

    override fun close() {
        presenter.close()
    }

    /**
     * Play buttons are reset first; the voiceover analytics event is sent only when the phrase or
     * word already has a favorite id.
     */
    override fun requestPlay() {
        presenter.presentPlayButtons()

        when (currentItemKind) {
            FavoritesItemKind.PHRASE -> {
                phraseFavoriteId?.let { mixpanelAnalytics.FAVORITES_VOICEOVER_TAPPED(it) }

                presenter.presentPlay(text = phraseText)
                presenter.presentPhraseStopButton()
            }
            FavoritesItemKind.WORD -> {
                // With no word loaded at this index, nothing is played.
                val wordItem = wordItems.getOrNull(currentWordIndex) ?: return
                val wordData = getCurrentWordDataItem()

                wordData?.favoriteId?.let { mixpanelAnalytics.FAVORITES_VOICEOVER_TAPPED(it) }

                presenter.presentPlay(text = wordItem.text)
                presenter.presentWordStopButton(position = currentWordIndex)
            }

            else -> {}
        }
    }

    /**
     * Play buttons are reset through the posted main-thread call in requestSpeechFinished, and
     * then playback is stopped.
     */
    override fun requestStop() {
        requestSpeechFinished()
        presenter.presentStop()
    }

    override fun requestSpeechFinished() {
        // Posting to the main looper means the presenter is updated on the main thread whichever
        // thread reports the end of speech.
        Handler(Looper.getMainLooper()).post {
            presenter.presentPlayButtons()
        }
    }

    /**
     * Switching tabs stops any playback, then shows the matching screen with buttons reflecting
     * that item's added state.
     */
    override fun requestItemsKind(kind: FavoritesItemKind) {
        currentItemKind = kind

        requestStop()

        when (currentItemKind) {
            FavoritesItemKind.PHRASE -> {
                presenter.presentPhraseScreen()
                presenter.presentAddRemoveButtons(isAdded = phraseFavoriteId != null)
            }
            FavoritesItemKind.WORD -> {
                presenter.presentWordsScreen()

                val currentWordDataItem = getCurrentWordDataItem()
                presenter.presentAddRemoveButtons(isAdded = currentWordDataItem?.favoriteId != null)
            }
            else -> {}
        }
    }

    /**
     * Converts the pager position to a wordsData entry through indexInData; a missing word maps to
     * -1, and getOrNull turns that into null.
     */
    private fun getCurrentWordDataItem(): SentenceToWordsResponseItem? {
        val wordItem = wordItems.getOrNull(currentWordIndex)
        val wordDataIndex = wordItem?.indexInData ?: -1
        return wordsData.getOrNull(wordDataIndex)
    }

    override fun requestAdd() {
        when (currentItemKind) {
            FavoritesItemKind.PHRASE -> {
                launch(Dispatchers.IO) {
                    val response = networking.addPhraseToFavorites(id = phraseId)
                    // A null response or ok=false counts as not added, and the phrase screen is
                    // rebound with isAdded false.
                    val isAdded = response != null && response.ok

                    if (isAdded) {
                        phraseFavoriteId = response?.favoriteId
                    }

                    withContext(Dispatchers.Main) {
                        bindPhraseScreen(isAdded = isAdded)
                    }
                }
            }
            FavoritesItemKind.WORD -> {
                launch(Dispatchers.IO) {
                    // The index is captured before the network call so the reply updates the card
                    // that was tapped, even if the user swipes meanwhile.
                    val wordIndex = this@FavoritesAddInteractor.currentWordIndex
                    val wordData = getCurrentWordDataItem() ?: return@launch

                    // The analytics event is sent before the request, so it fires whatever the
                    // request's outcome.
                    sendWordsAddedEvent(wordData.word)

                    val response = networking.addWordToFavorites(id = wordData.id)
                    val isAdded = response != null && response.ok

                    if (isAdded) {
                        wordData.favoriteId = response?.favoriteId
                    }

                    withContext(Dispatchers.Main) {
                        bindWordCard(index = wordIndex, isAdded = isAdded)
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Every event carries source and word; further keys depend on the source. For example, CHAT
     * adds topicID and speakerName, and JOURNEY_VIDEO sends tipId under the key videoID. A
     * JSONException drops the event without reporting it.
     */
    private fun sendWordsAddedEvent(word: String) {
        try {
            val properties = JSONObject().apply {
                put("source", wordsAddedSource)
                put("word", word)

                if (wordsAddedSource == FavoritesWordsAddedSource.SPEAK_EPISODE_PRONUNCIATION ||
                    wordsAddedSource == FavoritesWordsAddedSource.JOURNEY_EPISODE ||
                    wordsAddedSource == FavoritesWordsAddedSource.SPEAK_EPISODE ||
                    wordsAddedSource == FavoritesWordsAddedSource.SPEAK_EPISODE_TIP
                ) {
                    put("episodeID", episodeId)
                }

                if (wordsAddedSource == FavoritesWordsAddedSource.JOURNEY_TIP ||
                    wordsAddedSource == FavoritesWordsAddedSource.INBOX_TIP ||
                    wordsAddedSource == FavoritesWordsAddedSource.WATCH_TIP ||
                    wordsAddedSource == FavoritesWordsAddedSource.PRONUNCIATION_DETAILS_TIP
                ) {
                    put("tipID", tipId)
                }

                if (wordsAddedSource == FavoritesWordsAddedSource.JOURNEY_VIDEO) {
                    put("videoID", tipId)
                }

                if (wordsAddedSource == FavoritesWordsAddedSource.SPEAK_EPISODE) {
                    put("courseName", courseName)
                }

                if (wordsAddedSource == FavoritesWordsAddedSource.SPEAK_PRONUNCIATION) {
                    put("packID", packId)
                }

                if (wordsAddedSource == FavoritesWordsAddedSource.CHAT) {
                    put("topicID", topicId)
                    put("speakerName", speakerName)
                }
            }

            mixpanelAnalytics.FAVORITES_WORDS_ADDED(properties)
        } catch (e: JSONException) {
        }
    }

    override fun requestRemove() {
        when (currentItemKind) {
            FavoritesItemKind.PHRASE -> {
                // Removing the phrase is only attempted when it has a favorite id; otherwise
                // nothing happens.
                if (phraseFavoriteId != null) {
                    launch(Dispatchers.IO) {
                        val response = networking.deleteFavorite(favoriteId = phraseFavoriteId!!)
                        val isRemoved = response != null && response.ok

                        if (isRemoved) {
                            mixpanelAnalytics.FAVORITES_DELETE_WORD(phraseFavoriteId!!)

                            phraseFavoriteId = null
                        }

                        withContext(Dispatchers.Main) {
                            bindPhraseScreen(isAdded = !isRemoved)
                        }
                    }
                }
            }
            FavoritesItemKind.WORD -> {
                launch(Dispatchers.IO) {
                    val wordIndex = this@FavoritesAddInteractor.currentWordIndex
                    val wordData = getCurrentWordDataItem() ?: return@launch
                    // A word without a favoriteId is not in favorites, so there is nothing to
                    // delete.
                    val favoriteId = wordData.favoriteId ?: return@launch

                    // On a failed delete, the card is rebound as still added and favoriteId is
                    // kept.
                    val response = networking.deleteFavorite(favoriteId = favoriteId)
                    val isRemoved = response != null && response.ok

                    if (isRemoved) {
                        mixpanelAnalytics.FAVORITES_DELETE_WORD(wordData.favoriteId!!)

                        wordData.favoriteId = null
                    }

                    withContext(Dispatchers.Main) {
                        bindWordCard(index = wordIndex, isAdded = !isRemoved)
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Always updates the index and stops playback. Highlighting and buttons change only on the
     * words tab.
     */
    override fun setCurrentWordIndex(index: Int) {
        currentWordIndex = index

        requestStop()

        if (currentItemKind != FavoritesItemKind.WORD) return

        val wordData = getCurrentWordDataItem()
        presenter.presentAddRemoveButtons(isAdded = wordData?.favoriteId != null)

        // Clears the previous highlight so at most one entry is SELECTED.
        for (item in selectableWordItems) {
            if (item.state == SelectableWordItem.State.SELECTED) {
                item.state = SelectableWordItem.State.NORMAL
            }
        }

        // indexInData doubles as the index into selectableWordItems because the two lists are
        // parallel; pager position 1 with indexInData 2 highlights selectableWordItems[2].
        val wordDataIndex = wordItems.getOrNull(currentWordIndex)?.indexInData

        if (wordDataIndex != null && wordDataIndex != -1) {
            selectableWordItems.getOrNull(wordDataIndex)?.state = SelectableWordItem.State.SELECTED

            presenter.presentPhraseText(phraseText = phraseText, selectableWordItems = selectableWordItems)
        }
    }

    /**
     * index is a token position in the phrase. In "take off now", index 1 falls in the range [0,2)
     * of entry 0, and the pager moves to the word item whose indexInData is 0.
     */
    override fun setCurrentWordByTextClick(index: Int) {
        val wordDataIndex = wordsDataToOriginalPhraseWordsMapping.indexOfFirst {
            index >= it.start && index < it.end
        }

        // If no range matched, wordDataIndex is -1, and no item has that indexInData. Likewise, a
        // non-favoritable entry has no item. Either way wordIndex is -1 and the click is ignored.
        val wordIndex = wordItems.indexOfFirst { it.indexInData == wordDataIndex }

        if (wordIndex != -1) {
            presenter.presentWordByIndex(position = wordIndex)
        }
    }
}
