/*
 * Drives the words screen by loading words data on the IO dispatcher, storing the returned counts,
 * difficulty offsets and vocabulary-test flags, and pushing them to the presenter on the main
 * thread. onResume refreshes this data and checks for new achievements, and it can also run the
 * feedback or widget prompt that requestFeedback queued earlier. User actions either route to
 * presenter screens, gated by practice availability, pack availability or subscription, or save a
 * setting through networking and then run a smaller refresh. Fields that come from the server are
 * assigned inside Main-dispatched blocks, so presenter calls see one consistent set of values.
 */
package com.alralia.alralia.modules.words.interactor

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.modules.myprogress.model.AchievementState
import com.alralia.alralia.modules.words.model.WordsCategoryItem
import com.alralia.alralia.modules.words.model.WordsCategoryPackItem
import com.alralia.alralia.modules.words.model.WordsCountItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.words.networking.WordsNetworkingInput
import com.alralia.alralia.modules.words.presenter.WordsPresenterInput
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.networking.model.feedbacks.UnspeakableItemFeedbackRequestData
import com.alralia.alralia.networking.model.words.WordsOffsetItem
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.internal_v2.model.PracticeRateSource
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WordsInteractor constructor(
    internal val presenter: WordsPresenterInput,
    private val localStorage: LocalStorageInput,
    private val networking: WordsNetworkingInput,
    private val paywallService: PaywallServiceInput,
    internal val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input
) : WordsInteractorInput, CoroutineScope by MainScope() {

    /**
     * One user object is created per interactor, and its id keys every local-storage flag read or
     * written here.
     */
    private val user: UserInput = User()

    private var isInitialized = false
    private var wordsOffsets: List<WordsOffsetItem> = listOf()
    /**
     * Defaults to 2, the only words-count option open without a subscription, until the first
     * fetch replaces it.
     */
    internal var unspeakableWordsCount = 2
    private var practiceAvailable = false
    private var secondsNextPractice = 0L
    private var totalCompleted = 0
    private var totalTodayCompleted = 0
    private var totalInProgress = 0
    private var totalTodayInProgress = 0
    internal var isVocabularyTestStarted = false
    private var isVocabularyTestCompleted = false
    /**
     * Holds the running full fetch so that updateData can cancel it before starting a new one.
     */
    private var initializationJob: Job? = null
    private var canShowWidgetPicker = false
    /**
     * Set by requestDifficulty and cleared by the next onResume, so that resume skips one refresh
     * and one achievements check.
     */
    private var doNotUpdateOnResume = false
    /**
     * Set by requestFeedback and cleared in onResume, so the prompt appears once after each
     * request.
     */
    private var feedbackRequested = false
    /**
     * Passed along with the rating in sendFiveStarRateResult and may stay null.
     */
    private var feedbackWords: List<Int>? = null

    override fun onResume() {
        mixpanelAnalytics.WORDS_VIEW()

        if (doNotUpdateOnResume) {
            doNotUpdateOnResume = false
        } else {
            updateData()
            checkNewAchievements()
        }

        if (feedbackRequested) {
            feedbackRequested = false

            // With the modulo test below, practice counts 1, 16 and 31 qualify because (16 - 1) %
            // 15 == 0. A count of 0 gives -1 % 15 == -1 in Kotlin, so it never qualifies.
            val wordsPracticeCount = localStorage.getWordsPracticeCount(user.id)

            // The widget modal is offered on every 15th practice, once per practice count
            val showWidgetModal = ((wordsPracticeCount - 1) % 15 == 0) &&
                    !localStorage.getDailyWordsWidgetModalShown(user.id, wordsPracticeCount)

            // The widget modal replaces the feedback prompt for this resume. The shown flag is
            // stored before presenting, so the same count never brings the modal up again.
            if (canShowWidgetPicker && showWidgetModal) {
                localStorage.setDailyWordsWidgetModalShown(user.id, wordsPracticeCount, true)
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
        // The first request shows the first-feedback modal and records it. Every later request
        // shows the five-star rating modal.
        if (localStorage.getFirstWordsFeedbackShown(user.id)) {
            presenter.presentFiveStarRateModal()
        } else {
            localStorage.setFirstWordsFeedbackShown(user.id, true)
            presenter.presentFirstWordsFeedbackModal()
        }
    }

    private fun updateData() {
        if (!isInitialized) {
            // The loader appears only before the first successful load. Later refreshes update the
            // screen without it.
            presenter.presentLoaderState(true)
        }

        // Only the latest fetch may write state. If getWordsData returns null, all fields keep
        // their old values and the loader is hidden.
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            val data = networking.getWordsData() ?: return@launch withContext(Dispatchers.Main) {
                presenter.presentLoaderState(visible = false)
            }

            // Levels start at 1 in list order, so the third item gets level 3. Missing image URLs
            // become empty strings.
            val achievements = data.achievements.mapIndexed { index, item ->
                AchievementItem(
                    kind = AchievementKind.UNSPEAKABLE,
                    state = AchievementState.parse(item.state),
                    image = item.image ?: "",
                    bigImage = item.bigImage ?: "",
                    shareImage = item.shareImage ?: "",
                    completedAmount = item.completedAmount,
                    inProgressAmount = item.inProgressAmount,
                    totalAmount = item.totalAmount,
                    level = index + 1
                )
            }

            val paywallInfo = paywallService.currentPaywallInfo
            // Missing paywall info counts as not subscribed.
            val isSubscribed = paywallInfo?.isSubscribed == true

            val categories = data.categories.map { item ->
                WordsCategoryItem(
                    model = item,
                    isSubscribed = isSubscribed
                )
            }

            withContext(Dispatchers.Main) {
                // These fields are written on Main before presentMyWordsScreen reads them.
                isInitialized = true
                wordsOffsets = data.offsets
                unspeakableWordsCount = data.unspeakableWordsCount
                practiceAvailable = data.practiceAvailable
                secondsNextPractice = data.secondsNextPractice
                totalCompleted = data.totalCompleted
                totalTodayCompleted = data.totalTodayCompleted
                totalInProgress = data.totalInProgress
                totalTodayInProgress = data.totalTodayInProgress
                isVocabularyTestStarted = data.isVocabularyTestStarted
                isVocabularyTestCompleted = data.isVocabularyTestCompleted

                presenter.presentAchievements(achievements)
                presentMyWordsScreen()
                presenter.presentFavoritesButton(data.wordsFavCount)
                presenter.presentWordsCategories(categories)

                // A user who has not started the vocabulary test sees the invitation. The tooltips
                // are shown only after the test has started.
                if (!isVocabularyTestStarted) {
                    presenter.presentVocabularyTestInvitation(visible = true)
                } else {
                    showTooltips()
                }

                presenter.presentLoaderState(visible = false)
            }
        }
    }

    /**
     * Each tooltip flag is saved before its tooltip is presented, so each tooltip appears at most
     * once per user. The in-progress and learned tooltips also need a count above zero. The
     * coroutine runs on Main and returns its Job.
     */
    internal fun showTooltips() = launch(Dispatchers.Main) {
        val showStartButtonTooltip = !localStorage.getWordsStartButtonTooltipShown(user.id)
        if (showStartButtonTooltip) {
            localStorage.setWordsStartButtonTooltipShown(user.id, true)
        }

        val showInProgressTooltips =
            totalInProgress > 0 && !localStorage.getWordsInProgressTooltipsShown(user.id)
        if (showInProgressTooltips) {
            localStorage.setWordsInProgressTooltipsShown(user.id, true)
        }

        val showLearnedTooltip =
            totalCompleted > 0 && !localStorage.getWordsLearnedTooltipsShown(user.id)
        if (showLearnedTooltip) {
            localStorage.setWordsLearnedTooltipsShown(user.id, true)
        }

        if (showStartButtonTooltip) {
            presenter.presentStartButtonTooltip()
        }

        if (showInProgressTooltips) {
            presenter.presentInProgressTooltips()
        }

        if (showLearnedTooltip) {
            presenter.presentLearnedTooltip()
        }
    }

    internal fun presentMyWordsScreen() {
        // indexOfFirst gives -1 when no offset is current, so the position is 0. If the third
        // offset is current, index 2 becomes position 3.
        val difficultyLevelPosition = wordsOffsets.indexOfFirst { it.isCurrent } + 1
        // secondsNextPractice is read as epoch seconds and converted to milliseconds remaining. A
        // time 60 s ahead gives about 60000. A past time, or 0, gives a negative value.
        val timeForNextPractice = secondsNextPractice * 1000 - System.currentTimeMillis()

        presenter.presentLearnedCount(totalCompleted, totalTodayCompleted)
        presenter.presentInProgressCount(totalInProgress, totalTodayInProgress)
        presenter.presentDifficulty(currentDifficulty = difficultyLevelPosition, count = wordsOffsets.size)
        presenter.presentWordsCount(wordsCount = unspeakableWordsCount)
        presenter.presentStartButton(practiceAvailable, timeForNextPractice)
    }

    private fun checkNewAchievements() {
        launch(Dispatchers.IO) {
            // A null result ends the check quietly, with no streak or achievement shown.
            val result = networking.getAchievementsProgress() ?: return@launch

            val achievements = result.completed.map { item -> AchievementItem(item) }

            withContext(Dispatchers.Main) {
                // The streak is presented before any achievement that was completed in the same
                // check.
                result.currentStreak?.let { presenter.presentStreakDayCompleted(it) }

                achievements.forEach { item ->
                    presenter.presentAchievement(achievement = item, isNew = true)

                    // Word-count achievements log an award event with the current difficulty and
                    // words count. Other kinds log a view event with their kind and level.
                    if (item.kind == AchievementKind.UNSPEAKABLE) {
                        mixpanelAnalytics.WORDS_AWARD_EARNED(
                            getDifficultyForAnalytics(),
                            unspeakableWordsCount,
                            item.currentAmount
                        )
                    } else {
                        mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(
                            Source.WORDS,
                            item.kind,
                            item.level
                        )
                    }
                }
            }
        }
    }

    override fun requestProfile() {
        presenter.presentProfile()
    }

    override fun requestFavoritesList() {
        presenter.presentFavoritesList()
    }

    override fun openAchievement(item: AchievementItem) {
        // Achievements in any other state are ignored when tapped.
        if (item.state == AchievementState.COMPLETED) {
            presenter.presentAchievement(achievement = item, isNew = false)
            mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(
                Source.WORDS,
                item.kind,
                item.level
            )
        }
    }

    override fun wordsTimerFinished() {
        // Only the start button is updated, with zero time left. No data is fetched again.
        practiceAvailable = true
        presenter.presentStartButton(practiceAvailable, 0)
    }

    override fun requestWordsCountModal() {
        val paywallInfo = paywallService.currentPaywallInfo
        val isSubscribed = paywallInfo?.isSubscribed == true

        // The options are 2, 4, 8, 12 and 16. Without a subscription only 2 is available. If the
        // current count is 4, that option is marked selected but unavailable.
        val wordsCountItems = listOf(2, 4, 8, 12, 16).map { count ->
            WordsCountItem(
                count = count,
                selected = count == unspeakableWordsCount,
                available = count == 2 || isSubscribed
            )
        }

        presenter.presentWordsCountModal(wordsCountItems)
    }

    override fun requestWordsCount(selectedWordsCount: WordsCountItem) {
        // Picking the current count does nothing: no save, no paywall.
        if (selectedWordsCount.count == unspeakableWordsCount) return

        if (selectedWordsCount.available) {
            launch(Dispatchers.IO) {
                val success = networking.saveDailyWordsCount(selectedWordsCount.count)

                if (success) {
                    // The refresh runs before the event is logged, so the words count carries the new
                    // count once the refresh succeeds. The event is logged from the IO dispatcher.
                    updateWordsProgress()

                    mixpanelAnalytics.WORDS_CHANGE_DAILY(
                        getDifficultyForAnalytics(),
                        unspeakableWordsCount
                    )
                }
            }
        } else {
            // Unavailable counts open the paywall instead of being saved.
            presenter.presentPaywall()
        }
    }

    /**
     * This refresh touches only offsets, the words count and the completed and in-progress totals.
     * Practice availability, the timer, the test flags, categories and achievements keep their
     * values. A null response changes nothing.
     */
    private suspend fun updateWordsProgress() {
        val result = networking.getWordsUpdateData() ?: return

        withContext(Dispatchers.Main) {
            wordsOffsets = result.offsets
            unspeakableWordsCount = result.unspeakableWordsCount
            totalCompleted = result.totalCompleted
            totalTodayCompleted = result.totalTodayCompleted
            totalInProgress = result.totalInProgress
            totalTodayInProgress = result.totalTodayInProgress

            presentMyWordsScreen()
        }
    }

    override fun requestDifficultySelector() {
        val items = wordsOffsets.map { WordsDifficultyItem(it) }
        presenter.presentDifficultySelector(items)
    }

    override fun requestDifficulty(selectedId: Int) {
        // This is set before the early return, so the next resume skips its refresh even when
        // nothing was saved.
        doNotUpdateOnResume = true

        val currentDifficultyOffset = wordsOffsets.firstOrNull { it.isCurrent }
        // With no current offset the id falls back to 0.
        val currentDifficultyId = currentDifficultyOffset?.id ?: 0

        // An id of 0 is never saved, and neither is the id that is already current.
        if (selectedId == currentDifficultyId || selectedId == 0) return

        launch(Dispatchers.IO) {
            val success = networking.saveWordsDifficulty(id = selectedId)

            if (success) {
                updateWordsProgress()
                // updateWordsProgress suspends until its Main block finishes, so the event reports
                // the newly saved difficulty.
                mixpanelAnalytics.WORDS_CHANGE_DIFFICULTY(getDifficultyForAnalytics())
            }
        }
    }

    override fun requestWordsPack(packItem: WordsCategoryPackItem) {
        // An unavailable pack opens the paywall and logs no view event.
        if (packItem.isAvailable) {
            mixpanelAnalytics.WORDS_VIEW_PACK(packItem.title)
            presenter.presentWordsList(
                practiceKind = WordsPracticeKind.PACKS,
                packId = packItem.id,
                packTitle = packItem.title,
                packCover = packItem.cover,
                difficulty = getDifficultyForAnalytics(),
                wordsCount = unspeakableWordsCount
            )
        } else {
            presenter.presentPaywall()
        }
    }

    override fun requestLearnedWordsList() {
        mixpanelAnalytics.WORDS_VIEW_LEARNED()
        // Lists that are not pack lists pass pack id 0 and an empty title and cover.
        presenter.presentWordsList(
            practiceKind = WordsPracticeKind.COMPLETED,
            packId = 0,
            packTitle = "",
            packCover = "",
            difficulty = getDifficultyForAnalytics(),
            wordsCount = unspeakableWordsCount
        )
    }

    override fun requestInProgressWordsList() {
        mixpanelAnalytics.WORDS_VIEW_IN_PROGRESS_LIST()
        presenter.presentWordsList(
            practiceKind = WordsPracticeKind.IN_PROGRESS,
            packId = 0,
            packTitle = "",
            packCover = "",
            difficulty = getDifficultyForAnalytics(),
            wordsCount = unspeakableWordsCount
        )
    }

    override fun requestWordsToLearn() {
        if (practiceAvailable) {
            // The test opens instead of practice in two cases: it has not started and the user has
            // both learned and in-progress words, or it has started but is not finished. For
            // example, not started with 3 learned and 0 in progress goes straight to practice.
            if ((!isVocabularyTestStarted && totalCompleted > 0 && totalInProgress > 0) ||
                (isVocabularyTestStarted && !isVocabularyTestCompleted)
            ) {
                requestVocabularyTest(true)
            } else {
                presenter.presentWordsToLearn(useWordFromWidget = false)
            }
        } else {
            // When practice is unavailable, the paywall is shown instead of the test or practice.
            presenter.presentPaywall()
        }
    }

    /**
     * Same gate as requestWordsToLearn but without the vocabulary-test detour, so it can follow
     * the test without sending the user back to it.
     */
    override fun requestWordsToLearnAfterTest() {
        if (practiceAvailable) {
            presenter.presentWordsToLearn(useWordFromWidget = false)
        } else {
            presenter.presentPaywall()
        }
    }

    override fun requestAlreadyLearnedWordsPractice() {
        // An empty selection with the completed kind practices words already learned.
        presenter.presentWordsPractice(
            practiceKind = WordsPracticeKind.COMPLETED,
            selectedWords = listOf(),
            difficulty = getDifficultyForAnalytics(),
            wordsCount = unspeakableWordsCount
        )
    }

    override fun requestSelectedWordsPractice(selectedWords: List<Int>, launchedFromWidget: Boolean) {
        // A widget launch while practice is unavailable only shows a words-added notification.
        // Launches from the app always open practice.
        if (launchedFromWidget && !practiceAvailable) {
            presenter.presentWordsAddedNotification()
        } else {
            presenter.presentWordsPractice(
                practiceKind = WordsPracticeKind.DEFAULT,
                selectedWords = selectedWords,
                difficulty = getDifficultyForAnalytics(),
                wordsCount = unspeakableWordsCount
            )
        }
    }

    /**
     * Returns an empty string when no offset is current.
     */
    internal fun getDifficultyForAnalytics() = wordsOffsets.firstOrNull { it.isCurrent }?.getAnalyticsDifficulty() ?: ""

    override fun requestFeedback(words: List<Int>?) {
        // Nothing is presented here. The prompt waits for the next onResume.
        feedbackRequested = true
        feedbackWords = words
    }

    override fun sendFiveStarRateResult(result: Int) {
        // The feedback send and the rating event are launched separately, so their order is not
        // fixed and a failed send does not stop the event.
        launch(Dispatchers.IO) {
            val feedback = UnspeakableItemFeedbackRequestData(
                null,
                feedbackWords,
                result,
                "10.5.0",
                "Lola Speak"
            )

            networking.sendUnspeakableItemFeedback(feedback)
        }

        trackPracticeRateEvent(result)
    }

    override fun sendFiveStarRateSkip() {
        // A skip is recorded as a rating event with a null rate.
        trackPracticeRateEvent(null)
    }

    private fun trackPracticeRateEvent(rate: Int?) {
        launch(Dispatchers.IO) {
            internalAnalyticsV2.practiceRate(
                source = PracticeRateSource.WORDS,
                rate = rate,
                journeyItemId = null,
                journeyPracticeType = null
            )
        }
    }

    override fun requestVocabularyTest(startPracticeAfter: Boolean) {
        // A test that was started and not finished is flagged for deletion, so the new run does
        // not build on it.
        val canShowResults = isVocabularyTestStarted && !isVocabularyTestCompleted
        presenter.presentVocabularyTest(
            startPracticeAfter = startPracticeAfter,
            deletePrevious = canShowResults
        )
    }

    override fun closeVocabularyTestInvitation() {
        presenter.presentVocabularyTestInvitation(visible = false)
    }

    override fun trackDailyWordsWidgetModalResult(result: Boolean) {
        // true logs the widget-add event and false logs the skip event.
        if (result) {
            mixpanelAnalytics.WIDGET_ADD(Source.WORDS)
        } else {
            mixpanelAnalytics.WIDGET_SKIP(Source.WORDS)
        }
    }
}
