/*
 * Runs a words list screen. On initialize it fetches the words for the chosen practice kind on the
 * IO dispatcher, then switches back to Main to store them in wordsItems and hand them to the
 * presenter; it may also show a widget or feedback modal. Playback, sort and practice requests
 * from the view update that list or localStorage and call back into the presenter. requestFeedback
 * must run before initialize for the post-practice modal to appear, and the pack id and word ids
 * it stores are later sent by sendFiveStarRateResult.
 */
package com.alralia.alralia.modules.wordslist.interactor

import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordslist.model.WordListItem
import com.alralia.alralia.modules.wordslist.networking.WordsListNetworkingInput
import com.alralia.alralia.modules.wordslist.presenter.WordsListPresenterInput
import com.alralia.alralia.networking.model.feedbacks.UnspeakableItemFeedbackRequestData
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WordsListInteractor(
    private val presenter: WordsListPresenterInput,
    private val networking: WordsListNetworkingInput,
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val wordsPracticeKind: WordsPracticeKind,
    private val packId: Int,
    private val packTitle: String,
    private val packIcon: String,
    private val difficulty: String,
    private val wordsCount: Int
) : CoroutineScope by MainScope(), WordsListInteractorInput {

    /**
     * Constructed here rather than injected; its id is the key for every per-user flag read or
     * written in localStorage.
     */
    private val user: UserInput = User()

    /**
     * Held so that a new fetch, for example after requestSort, cancels one still in flight before
     * that one presents stale items.
     */
    private var fetchItemsJob: Job? = null

    /**
     * Reassigned only on the main thread; the playback methods replace it with copied items, so
     * rows already given to the presenter keep their old flags.
     */
    private var wordsItems = emptyList<WordListItem>()

    private var canShowWidgetPicker = false
    /**
     * Set by requestFeedback and consumed by initialize, which resets it, so the modal logic runs
     * once per request.
     */
    private var feedbackRequested = false
    private var feedbackPackId: Int? = null
    private var feedbackWords: List<Int>? = null

    override fun initialize() {
        presenter.presentShowTranslations(localStorage.currentLanguage != "en")
        fetchItems()
        if (feedbackRequested) {
            feedbackRequested = false
            val count = localStorage.getWordsPracticeCount(user.id)
            // The widget modal is offered on every 15th practice, once per milestone
            val currentMilestone = (count - 1) % 15 == 0
            val alreadyShown =
                currentMilestone && localStorage.getDailyWordsWidgetModalShown(user.id, count)

            // The widget modal takes priority, and feedback is the fallback, so each initialize
            // shows at most one of the two.
            if (canShowWidgetPicker && currentMilestone && !alreadyShown) {
                localStorage.setDailyWordsWidgetModalShown(user.id, count, true)
                presenter.presentDailyWordsWidgetModal()
            } else {
                showFeedback()
            }
        }
    }

    override fun setCanShowWidgetPicker(canShowWidgetPicker: Boolean) {
        this.canShowWidgetPicker = canShowWidgetPicker
    }

    override fun showFeedback() {
        // The first call for a user records the flag and shows the first-words feedback modal;
        // every later call shows the five-star modal.
        val feedbackShown = localStorage.getFirstWordsFeedbackShown(user.id)
        if (feedbackShown) {
            presenter.presentFiveStarRateModal()
        } else {
            localStorage.setFirstWordsFeedbackShown(user.id, true)
            presenter.presentFirstWordsFeedbackModal(packId)
        }
    }

    override fun trackDailyWordsWidgetModalResult(result: Boolean) {
        if (result) {
            mixpanelAnalytics.WIDGET_ADD(Source.WORDS)
        } else {
            mixpanelAnalytics.WIDGET_SKIP(Source.WORDS)
        }
    }

    private fun fetchItems() {
        fetchItemsJob?.cancel()
        fetchItemsJob = launch(Dispatchers.IO) {
            val sortKind = localStorage.getCurrentWordsSortKind()
            // Null responses and any other practice kind give an empty list, so the screen shows
            // no rows instead of failing.
            val items = when (wordsPracticeKind) {
                WordsPracticeKind.COMPLETED -> networking.getCompletedWords(sortKind)?.completed?.map {
                    WordListItem(it)
                } ?: listOf()
                WordsPracticeKind.IN_PROGRESS -> networking.getInProgressWords(sortKind)?.inProgress?.map {
                    WordListItem(it)
                } ?: listOf()
                WordsPracticeKind.PACKS -> networking.getWordsPack(
                    packId,
                    sortKind
                )?.data?.map {
                    WordListItem(it)
                } ?: listOf()
                else -> listOf()
            }
            // Only the first row gets the top line; on an empty list the safe call skips this.
            items.firstOrNull()?.showTopLine = true
            withContext(Dispatchers.Main) {
                wordsItems = items
                // Stops any audio first, since the rows being played may be replaced.
                presenter.presentStop()
                presenter.presentWordItems(
                    wordsPracticeKind,
                    packTitle,
                    packIcon,
                    wordsItems
                )
                presenter.presentLoaderState(false)
                // The review-button tooltip is shown once per user, and only when there are
                // in-progress words to review.
                if (wordsPracticeKind == WordsPracticeKind.IN_PROGRESS && wordsItems.isNotEmpty()) {
                    val reviewButtonTooltipShown =
                        localStorage.getWordsListReviewButtonTooltipShown(user.id)
                    if (!reviewButtonTooltipShown) {
                        localStorage.setWordsListReviewButtonTooltipShown(user.id, true)
                        presenter.presentWordsListReviewButtonTooltip()
                    }
                }
            }
        }
    }

    override fun close() {
        presenter.close()
    }

    override fun requestPlay(position: Int) {
        wordsItems = wordsItems.map { it.copy() }
        val playingItemIndex = wordsItems.indexOfFirst { it.isPlaying }
        if (playingItemIndex != -1) {
            wordsItems.getOrNull(playingItemIndex)?.isPlaying = false
        }
        // An out-of-range position gives null and nothing plays; an item with an empty voiceOver
        // is not marked as playing.
        wordsItems.getOrNull(position)?.let {
            if (it.voiceOver.isNotEmpty()) {
                it.isPlaying = true
                presenter.presentPlay(it.voiceOver)
            }
        }
        // Tapping row 2 while row 0 plays clears row 0, sets row 2 and sends a single update.
        if (playingItemIndex != -1 || wordsItems.getOrNull(position) != null) {
            presenter.presentItemUpdate(wordsItems)
        }
    }

    override fun requestStop() {
        // Clears the playing flag in the list before telling the presenter to stop the audio.
        requestAudioFinished()
        presenter.presentStop()
    }

    override fun requestAudioFinished() {
        wordsItems = wordsItems.map { it.copy() }
        val playingItemIndex = wordsItems.indexOfFirst { it.isPlaying }
        if (playingItemIndex != -1) {
            wordsItems.getOrNull(playingItemIndex)?.isPlaying = false
            presenter.presentItemUpdate(wordsItems)
        }
    }

    override fun requestSortModal() {
        val sortKind = localStorage.getCurrentWordsSortKind()
        // An item is marked selected only when it equals the stored sort kind.
        val items = listOf(
            SortKindItem(SortKind.WORD_AZ, sortKind == SortKind.WORD_AZ),
            SortKindItem(SortKind.WORD_ZA, sortKind == SortKind.WORD_ZA),
            SortKindItem(SortKind.CREATED_DESC, sortKind == SortKind.CREATED_DESC),
            SortKindItem(SortKind.CREATED_ASC, sortKind == SortKind.CREATED_ASC)
        )
        presenter.presentSortModal(items)
    }

    override fun requestSort(sortKind: SortKind) {
        // Saved first because fetchItems reads the sort kind back from localStorage.
        localStorage.setCurrentWordsSortKind(sortKind)
        fetchItems()
    }

    override fun requestWordsPractice() {
        presenter.presentWordsPractice(wordsPracticeKind, packId, difficulty, wordsCount)
    }

    /**
     * Nothing is shown here; initialize acts on these values the next time it runs.
     */
    override fun requestFeedback(packId: Int?, words: List<Int>?) {
        feedbackRequested = true
        feedbackPackId = packId
        feedbackWords = words
    }

    override fun sendFiveStarRateResult(result: Int) {
        // The result of the request is not checked; the pack id and words are whatever the last
        // requestFeedback stored, and may be null.
        launch(Dispatchers.IO) {
            val requestData = UnspeakableItemFeedbackRequestData(
                feedbackPackId,
                feedbackWords,
                result,
                "10.5.0",
                "Lola Speak"
            )
            networking.sendUnspeakableItemFeedback(requestData)
        }
    }

}
